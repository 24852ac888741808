/*
 * Shows one video passed in the "video" extra: its title, counts and hint, a local HTML5 page in a
 * web view, and a list of related videos fetched over HTTP. loadRelatedVideos fills the text
 * views, loads the page, hides the scroll view and requests the related list. The callback stores
 * the results and posts 215 or 111 to DetailHandler, which shows the list or a toast. The same
 * handler is given to the web view, and on 512 it calls the page's setPlay with the video id.
 */
package my.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;

import java.util.ArrayList;
import java.util.List;

import my.app.view.CustomListView;
import my.app.view.HTML5WebView;

import net.tsz.afinal.FinalHttp;

import unnamed.AdManager;
import unnamed.AppRegistry;
import unnamed.Logger;
import unnamed.ResIds;
import unnamed.UrlBuilder;
import unnamed.VideoApi;
import unnamed.VideoCallback;
import unnamed.VideoDetailClickListener;
import unnamed.VideoGridAdapter;
import unnamed.VideoInfo;
import unnamed.VideoListTask;

public class VideoDetailActivity extends Activity{
	
	public VideoInfo video;
	/**
	 * Created along with the activity, so its messages are handled on the thread that created the
	 * activity.
	 */
	public DetailHandler vdHandler = new DetailHandler();
	public ArrayList<VideoInfo> videos;
	public TextView titleTv;
	public TextView viewcountTv;
	public TextView likecountTv;
	public TextView dislikecountTv;
	public Button 	downBtn;
	/**
	 * Used only in onDestroy; pause and resume report the page name "web" instead.
	 */
	private String pageName = "Video Detail";
	
	private LinearLayout hintLayout;
	private LinearLayout webContainer;
	private HTML5WebView webView;
	private CustomListView relatedList;
	private VideoGridAdapter relatedAdapter;
	private ScrollView scrollView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResIds.activity_video_detail);
		
		try {
			DCChannelAgent.initConfig(this, AppRegistry.appConfig.appId, AppRegistry.appConfig.channelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		VideoDetailClickListener listener = new VideoDetailClickListener(this);
		titleTv = (TextView)findViewById(ResIds.title_tv);
		viewcountTv = (TextView)findViewById(ResIds.viewcount_tv);
		likecountTv = (TextView)findViewById(ResIds.likecount_tv);
		dislikecountTv = (TextView)findViewById(ResIds.dislikecount_tv);
		webContainer = (LinearLayout)findViewById(ResIds.web_container);
		
		// Built on the application context and added to the container in code. It starts out
		// invisible.
		webView = new HTML5WebView(getApplicationContext());
		// Scripts on the page can reach the JsBridge instance under the name "control".
		webView.addJavascriptInterface(new JsBridge(), "control");
		webView.setHandler(vdHandler);
		webView.hideScrollBars();
		webView.setLayoutParams(new RelativeLayout.LayoutParams(
						      RelativeLayout.LayoutParams.MATCH_PARENT,
						      RelativeLayout.LayoutParams.MATCH_PARENT));
		webContainer.addView(webView);
		
		webView.setVisibility(View.INVISIBLE);
		
		relatedList = (CustomListView)findViewById(ResIds.related_list);
		scrollView = (ScrollView)findViewById(ResIds.scroll_view);
		
		hintLayout = (LinearLayout)findViewById(ResIds.hint_layout);
		downBtn = (Button)findViewById(ResIds.down_btn);
		downBtn.setOnClickListener(listener);
		
		// May be null if the extra is absent. In that case loadRelatedVideos does nothing, and the
		// views keep their layout defaults.
		video = (VideoInfo)(getIntent().getSerializableExtra("video"));
		
		loadRelatedVideos();
		// The header ad is loaded even when video is null.
		AdManager.loadAd(this, relatedList.headerLayout);
		
	}
	public void loadRelatedVideos(){
		if(video==null){}else{
			webView.loadUrl("file:///android_asset/m/video.html");
			// The scroll view stays hidden until message 215 makes it visible in showRelatedVideos.
			scrollView.setVisibility(View.GONE);
			titleTv.setText(video.getTitle());
			String viewsLabel = getResources().getString(ResIds.views_label);
			// The view count gets a localized label, so a count of 42 with the label "views" shows
			// "42 views". The like and dislike values are passed straight to setText.
			viewcountTv.setText(new StringBuilder().append(video.getViewCount()).append(" ").append(viewsLabel).toString());
			likecountTv.setText(video.getLikeCount());
			dislikecountTv.setText(video.getDislikeCount());
			
			// The hint is shown only for a checked video.
			hintLayout.setVisibility(video.isChecked() ? View.VISIBLE : View.GONE);
			
			// Only params[0], the video id, is set; the second slot stays null.
			Object[] params = new Object[2];
			params[0] = video.getId();
			VideoApi api = new VideoApi(this, new VideoApi.ResultCallback() {
				
				@Override
				public void onSuccess(List list, Object lid) {
					videos = (ArrayList<VideoInfo>)list;
					vdHandler.sendEmptyMessage(215);
				}
				
				@Override
				public void onError(int code) {
					vdHandler.sendEmptyMessage(111);
				}
			}, params);
			
			// VideoApi only carries the callback and arguments here. The request is made directly
			// with FinalHttp, with the id sent as vid and m=related as the query, and the response
			// goes to a VideoCallback wrapping the task.
			VideoListTask task = new VideoListTask(api.callback, api.args);
			FinalHttp http = new FinalHttp();
			UrlBuilder builder = AppRegistry.requestParams.withCommonParams().addParam("vid", task.params[0].toString());
			builder.query = "m=related";
			String url = builder.buildUrl(true);
			Logger.log("videoRelate: " + url);
			// The timeout comes from the shared app config.
			http.configTimeout(AppRegistry.appConfig.timeout);
			http.get(url, new VideoCallback(task));
			
		}
	}
	public final class DetailHandler extends Handler{
		
		private VideoDetailActivity activity=VideoDetailActivity.this;
		
		public void handleMessage(Message msg) {
			// 215: related videos loaded, 111: they failed to load, 512: playback can start
			if(msg.what==215){
				activity.showRelatedVideos();
			}else if(msg.what == 111){
				// On failure the scroll view is still shown, so the title and counts appear
				// without the related list.
				activity.scrollView.setVisibility(View.VISIBLE);
				Toast.makeText(activity, getResources().getString(ResIds.net_error_msg), Toast.LENGTH_LONG).show();
			}else if(msg.what == 511){
				
			}else if(msg.what ==512){
				if(video!=null){
					// The id is inserted as a quoted string argument; id abc gives
					// javascript:setPlay('abc').
					webView.loadUrl("javascript:setPlay('"+ video.getId() +"')");
				}
				
			}else if(msg.what == 513){
				
			}
		}
	}
	/**
	 * The adapter receives only the activity, so videos must already be set; the 215 callback does
	 * this before posting.
	 */
	public void showRelatedVideos() {
		relatedAdapter = new VideoGridAdapter(this);
	    relatedList.setAdapter(relatedAdapter);
	    
	    scrollView.setVisibility(View.VISIBLE);
    }
	
	@Override
	public void finish() {
		super.finish();
		// The page is cleared after super.finish, while the web view still exists.
		webView.clearPage();
	}
	
	@Override
	protected void onDestroy() {
		// The web view is detached from its container, emptied, destroyed, and then its field is
		// nulled. If a step in the inner try throws, the later steps are skipped, and the
		// Throwable is only printed.
		try {
			try {
				webContainer.removeAllViews();
				webView.removeAllViews();
				webView.destroy();
				webView.clearConfigCallback();
				webView = null;
				finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			System.gc();
			android.os.Process.killProcess(android.os.Process.myPid());
			
			DCChannelAgent.onPause(this);
			DCPage.onExit(pageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	@Override
	protected void onPause(){
		// Pause and resume pass to the web view first, then report the "web" page to analytics.
		super.onPause();
		try {
			webView.pauseWebView();
			DCChannelAgent.onPause(this);
			DCPage.onExit("web");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void onResume() {
		super.onResume();
		try {
			webView.resumeWebView();
			DCChannelAgent.onResume(this);
			DCPage.onEntry("web");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final class JsBridge{
	}
}
