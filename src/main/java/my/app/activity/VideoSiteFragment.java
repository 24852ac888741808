/*
 * Shows a grid of video sites, first from the copy saved in DownloadSettings and otherwise from
 * the network. Each onCreateView requests the site list over HTTP, and any successful response is
 * saved for later. The response is also shown only when nothing was saved before. SiteHandler
 * builds the grid adapter on message 611, and the adapter reads the fragment's sites field.
 * Analytics entry and exit follow the visibility hint.
 */
package my.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;

import unnamed.AppRegistry;
import unnamed.Channel;
import unnamed.DownloadSettings;
import unnamed.Logger;
import unnamed.ResIds;
import unnamed.SiteTask;
import unnamed.UrlBuilder;
import unnamed.VideoApi;
import unnamed.VideoSiteAdapter;

public class VideoSiteFragment extends Fragment {
	
	SiteHandler handler = new SiteHandler();
	/**
	 * True when no saved list existed at view creation; the callback then fills sites and posts
	 * 611.
	 */
	boolean needsLoad = false;
	private GridView siteGrid;
	private VideoSiteAdapter siteAdapter;
	private Context context;
	public ArrayList<Channel> sites;
	private String pageName = "TOPSITE";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(ResIds.fragment_video_site, container, false);
		try {
			DCChannelAgent.initConfig(context, AppRegistry.appConfig.appId, AppRegistry.appConfig.channelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		context = getActivity();
		siteGrid = (GridView)view.findViewById(ResIds.site_grid);
		sites = DownloadSettings.instance.loadChannels();
		// With a saved list, 611 goes through the message queue, so it is handled after
		// onCreateView returns and siteGrid is already bound.
		if(sites==null){
			needsLoad = true;
			sites = new ArrayList<Channel>();
		}else{
			needsLoad = false;
			handler.sendEmptyMessage(611);
		}
		VideoApi api = new VideoApi(context, new VideoApi.ResultCallback() {
			@Override
			public void onSuccess(List list, Object lid) {
				// With a saved list, the fresh result is saved for next time but not shown now.
				if(needsLoad){
					sites.addAll(list);
					handler.sendEmptyMessage(611);
				}
				//save sites
				DownloadSettings.instance.saveChannels(list);
			}
			@Override
			public void onError(int code) {
			}
		}, null);
		
		// As in the detail screen, VideoApi only carries the callback; FinalHttp sends m=site with
		// the common parameters.
		SiteTask task = new SiteTask(api.callback, api.args);
		FinalHttp http = new FinalHttp();
		UrlBuilder builder = AppRegistry.requestParams.withCommonParams();
		builder.query = "m=site";
		String url = builder.buildUrl(true);
		Logger.log("site: " + url);
		http.configTimeout(AppRegistry.appConfig.timeout);
		http.get(url, new SiteTask.ResponseHandler(task));
		
		return view;
	}
	public final class SiteHandler extends Handler{
		private VideoSiteFragment fragment = VideoSiteFragment.this;
		public void handleMessage(Message msg) {
			// 611: sites available, 110/111: failures
			if(msg.what==611){
				// The adapter is given the fragment itself and reads its sites field, so that list
				// must be filled before message 611.
				siteAdapter = new VideoSiteAdapter(fragment.context, fragment);
				fragment.siteGrid.setAdapter(siteAdapter);
			}else if(msg.what == 110){
				String mes = fragment.getResources().getString(ResIds.net_exception_msg);
				Toast.makeText(fragment.context, mes, Toast.LENGTH_LONG).show();
			}else if(msg.what == 111){
				String mes = fragment.getResources().getString(ResIds.net_error_msg);
				Toast.makeText(fragment.context, mes, Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		try {
			if(isVisibleToUser){
				DCChannelAgent.onResume(context);
				DCPage.onEntry(pageName);
			}else{
				DCChannelAgent.onPause(context);
				DCPage.onExit(pageName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
