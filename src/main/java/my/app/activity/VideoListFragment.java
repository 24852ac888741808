/*
 * Shows one category of videos in a pull-to-refresh list inside a support-library fragment. The
 * adapter is built once per view over the fragment's own videos list. That list is changed in
 * place, so notifying the adapter is enough to show new data. loadVideos fetches the current
 * category and posts 215 with the list, and VideoHandler replaces, appends to or reports on the
 * list by code. The loaded flag gates both new fetches and analytics reporting on visibility
 * changes.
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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;

import java.util.ArrayList;
import java.util.List;

import my.app.view.PullListView;

import unnamed.AdManager;
import unnamed.AppRegistry;
import unnamed.RelatedVideoAdapter;
import unnamed.ResIds;
import unnamed.SelectItemDialog;
import unnamed.VideoApi;
import unnamed.VideoInfo;
import unnamed.VideoListListener;

public class VideoListFragment extends Fragment {
	
	public VideoHandler handler = new VideoHandler();
	/**
	 * Set true by any message handled while a view exists, and false again on 110, 111 or
	 * setCategory. While it is true, loadVideos fetches nothing.
	 */
	private boolean loaded = false;
	private SelectItemDialog.Builder selectDialog;
	public PullListView videoList;
	private ProgressBar progressBar;
	private Context context;
	/**
	 * Never replaced, only cleared and refilled, because listAdapter was built over this same
	 * list.
	 */
	public ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
	/**
	 * Category passed to VideoApi; "0" until setCategory is called.
	 */
	public String category = "0";
	private RelatedVideoAdapter listAdapter;
	public String tailId = "0";
	/**
	 * Page name reported to analytics; it stays "UNKOWN" unless a caller assigns it.
	 */
	public String pageName = "UNKOWN";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(ResIds.fragment_video_list, container, false);
		// The host activity is the context for the dialog, adapter, toasts and analytics, and it
		// is assigned only here.
		context = getActivity();
		initSelectDialog();
		videoList = (PullListView)view.findViewById(ResIds.video_list);
		progressBar = (ProgressBar)view.findViewById(ResIds.progress_bar);
		listAdapter = new RelatedVideoAdapter(context, videos, selectDialog);
		videoList.setAdapter(listAdapter);
		VideoListListener refreshListener = new VideoListListener(this);
		videoList.setOnRefreshListener(refreshListener);
		// loaded is false until a load has been handled, so a new view fetches its list at once.
		if(!loaded)
			loadVideos();
		
		// Ad loading runs for every created view, whether or not a fetch was started.
		AdManager.loadAd(context, videoList.headerLayout);
		
		try {
			DCChannelAgent.initConfig(context, AppRegistry.appConfig.appId, AppRegistry.appConfig.channelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}
	/**
	 * The load argument is ignored, and setting a category always resets loaded to false.
	 */
	public final void setCategory(String cateId, boolean load){
		category = cateId;
		loaded = false;
	}
	public final void loadVideos(){
		// Calls are skipped once loaded is true, and loaded only returns to false on message
		// 110, message 111 or setCategory.
		if(!loaded)
			new VideoApi(context, new VideoApi.ResultCallback() {
				@Override
				public void onSuccess(List list, Object lid) {
					tailId = lid.toString();
					Message message = new Message();
					message.what = 215;
					message.obj = list;
					handler.sendMessage(message);
				}
				
				@Override
				public void onError(int code) {
					handler.sendEmptyMessage(111);
				}
			}, new Object[]{category, "0"}).listVideos();
	}
	/**
	 * Messages 216 and 217 are not posted in this class. Like 215, they must carry a
	 * List<VideoInfo> in obj.
	 */
	public final class VideoHandler extends Handler{
		private VideoListFragment fragment = VideoListFragment.this;
		public void handleMessage(Message msg) {
			// Without a created view the common work is skipped, but the branches below still run
			// and still update videos.
			if(fragment.videoList!=null){
				// Any message, including the failures, sets loaded to true before the branches
				// below, and 110 and 111 then set it back to false.
				fragment.loaded = true;
				fragment.videoList.stopRefresh();
				fragment.videoList.stopLoadMore();
				fragment.videoList.setVisibility(View.VISIBLE);
				fragment.progressBar.setVisibility(View.GONE);
				AdManager.loadAd(context, fragment.videoList.headerLayout);
			}
			// 215: list loaded, 216: more items appended, 217: list refreshed, 110/111: failures
			if(msg.what==215){
				List<VideoInfo> results = (List<VideoInfo>)msg.obj;
				// Messages 215 and 217 replace the list, while 216 appends. For example, 20 items
				// followed by a 215 with 10 leaves 10, but a 216 with 10 leaves 30.
				fragment.videos.clear();
				fragment.videos.addAll(results);
				if(fragment.listAdapter!=null)
				fragment.listAdapter.notifyDataSetChanged();
			}else if(msg.what==216){
				List<VideoInfo> results = (List<VideoInfo>)msg.obj;
				fragment.videos.addAll(results);
				if(fragment.listAdapter!=null)
				fragment.listAdapter.notifyDataSetChanged();
			}else if(msg.what == 217){
				List<VideoInfo> results = (List<VideoInfo>)msg.obj;
				fragment.videos.clear();
				fragment.videos.addAll(results);
				if(fragment.listAdapter!=null)
				fragment.listAdapter.notifyDataSetChanged();
			}
			else if(msg.what == 110){
				fragment.loaded = false;
				String mess = context.getResources().getString(ResIds.net_exception_msg);
				Toast.makeText(context, mess, Toast.LENGTH_LONG).show();
			}else if(msg.what == 111){
				fragment.loaded = false;
				String mess = context.getResources().getString(ResIds.net_error_msg);
				Toast.makeText(context, mess, Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * If building the dialog throws, selectDialog stays null, and the adapter is then built with
	 * null.
	 */
	private void initSelectDialog() {
		try {
			selectDialog = new SelectItemDialog.Builder(context);
			selectDialog.setListener(new SelectItemDialog.ItemSelectListener() {
				@Override
				public void onConfirm() {
					selectDialog.downloadSelected();
				}
				@Override
				public void onCancel() {
					selectDialog.dismissDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		try {
			if(loaded){
				if(isVisibleToUser){
					DCChannelAgent.onResume(context);
					DCPage.onEntry(pageName);
				}else{
					DCChannelAgent.onPause(context);
					DCPage.onExit(pageName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
