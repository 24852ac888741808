/*
 * Lets the user type a query and shows matching videos in a pull-to-refresh list, or opens text
 * that looks like a web address in WebActivity. The back and search buttons share one
 * SearchClickListener, and any editor action on the query field clicks the search button.
 * loadSearchVideo normalizes the query, disables the button and starts a VideoApi search. Its
 * callback stores results in searchVideos and tailId and posts codes to SearchHandler, which works
 * on the activity's views, so they must be bound in onCreate before any search.
 */
package my.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;

import java.util.ArrayList;
import java.util.List;

import my.app.view.PullListView;

import unnamed.AdManager;
import unnamed.AppRegistry;
import unnamed.AppUtils;
import unnamed.Logger;
import unnamed.RelatedVideoAdapter;
import unnamed.ResIds;
import unnamed.SearchClickListener;
import unnamed.SearchListListener;
import unnamed.SelectItemDialog;
import unnamed.VideoApi;
import unnamed.VideoInfo;

public class SearchActivity extends Activity{
	
	/**
	 * Set only by a successful search callback and null until then; initSearchList hands it to the
	 * adapter.
	 */
	public ArrayList<VideoInfo> searchVideos;
	public SearchHandler searchHandler = new SearchHandler();
	
	SelectItemDialog.Builder selectDialog;
	ProgressBar progressBar;
	RelatedVideoAdapter listAdapter;
	PullListView videoList;
	/**
	 * Text of the lid returned with the last results; "0" before any result arrives.
	 */
	public String tailId = "0";
	/**
	 * After loadSearchVideo runs, this holds the trimmed, truncated and URI-encoded query, not the
	 * raw text.
	 */
	public String query = "";
	Button searchButton;
	private EditText queryEdit;
	private ImageButton backButton;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResIds.activity_search);
		DCChannelAgent.initConfig(this, AppRegistry.appConfig.appId, AppRegistry.appConfig.channelId);
		// One dialog builder is shared with each adapter this activity creates. Confirming
		// downloads the chosen items, and cancelling only closes the dialog.
		selectDialog = new SelectItemDialog.Builder(this);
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
		
		SearchClickListener listener= new SearchClickListener(this);
		
		backButton = (ImageButton)findViewById(ResIds.back_btn);
		backButton.setOnClickListener(listener);
		
		searchButton = (Button)findViewById(ResIds.search_btn);
		searchButton.setOnClickListener(listener);
		
		queryEdit = (EditText)findViewById(ResIds.query_edit);
		progressBar = (ProgressBar)findViewById(ResIds.progress_bar);
		videoList = (PullListView)findViewById(ResIds.search_list);
		
		// An optional "querytext" extra pre-fills the field, but no search is started here.
		String queryTxt = getIntent().getStringExtra("querytext");
		if(queryTxt!=null){
			queryEdit.setText(queryTxt);
		}
		
		
		// Any editor action, such as the keyboard's search key, simulates a search click.
		// Returning false leaves the event unconsumed, so the field's default handling still runs.
		queryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				searchButton.performClick();
				return false;
			}
		});
	}
	
	public void loadSearchVideo(){
		// An empty or whitespace-only query does nothing: no progress bar and no request.
		query = queryEdit.getText().toString().trim();
		if(!"".equals(query)){
			if(AppUtils.isUrl(query)){
				Intent intent = new Intent(this, WebActivity.class);
				Logger.log("Log_q="+query.indexOf("http://"));
				if(query.indexOf("http://")==0){
					intent.putExtra("url", query);
				}else if(query.indexOf("https://")==0){
					intent.putExtra("url", query);
				}else{
					intent.putExtra("url", "http://"+query);
				}
				startActivityForResult(intent, 130);
			}
			progressBar.setVisibility(View.VISIBLE);
			
			// Truncating before encoding makes the limit count raw characters. For example, a
			// 200-character query keeps its first 128, and the encoded result may be longer. If
			// anything throws, query keeps the value it had reached.
			try{
				if(query.length()>128){
					query = query.substring(0, 128);
				}
				query = Uri.encode(query);
			}catch(Exception e){
				e.printStackTrace();
			}
			 // The button comes back on the timed message 800 whatever the outcome of the request.
			 searchButton.setEnabled(false);
			 // re-enables the search button after a short delay
			 searchHandler.sendEmptyMessageDelayed(800, 1500);
			 // The arguments are the encoded query and "0".
			 new VideoApi(this, new VideoApi.ResultCallback() {
				
				@Override
				public void onSuccess(List list, Object lid) {
					tailId = lid.toString();
					searchVideos = (ArrayList<VideoInfo>)list;
					searchHandler.sendEmptyMessage(418);
				}
				
				@Override
				public void onError(int code) {
					searchHandler.sendEmptyMessage(111);
				}
			}, new Object[]{query, "0"}).searchVideos();
		}
	}
	
	/**
	 * Every message, even 800, first stops the refresh and load-more indicators and reloads the
	 * header ad before acting on its code. Unknown codes do only this common work.
	 */
	public final class SearchHandler extends Handler{
		private SearchActivity activity=SearchActivity.this;
		public void handleMessage(Message msg) {
			activity.videoList.stopRefresh();
			activity.videoList.stopLoadMore();
			AdManager.loadAd(activity, activity.videoList.headerLayout);
			// 418: results loaded, 419: more results, 420: retry, 110/111: failures, 800: re-enable button
			if(msg.what==418){
				activity.initSearchList();
			}else if(msg.what==419){
				// Assumes listAdapter exists, which means a 418 was handled earlier.
				activity.listAdapter.notifyDataSetChanged();
			}else if(msg.what == 420){
				// Reruns loadSearchVideo, which rereads the text field rather than reusing the
				// encoded query.
				activity.loadSearchVideo();
			}else if(msg.what == 110){
				progressBar.setVisibility(View.GONE);
				String mes = activity.getResources().getString(ResIds.net_exception_msg);
				Toast.makeText(activity, mes, Toast.LENGTH_LONG).show();
			}else if(msg.what == 111){
				progressBar.setVisibility(View.GONE);
				String mes = activity.getResources().getString(ResIds.net_error_msg);
				Toast.makeText(activity, mes, Toast.LENGTH_LONG).show();
			}else if(msg.what==800){
				activity.searchButton.setEnabled(true);
			}
		}
	}
	/**
	 * Runs for each 418 and builds a fresh adapter and a new SearchListListener over searchVideos.
	 * These replace the previous ones rather than appending to them.
	 */
	public void initSearchList() {
		progressBar.setVisibility(View.GONE);
		listAdapter = new RelatedVideoAdapter(this, searchVideos, selectDialog);
		videoList.setAdapter(listAdapter);
		 SearchListListener refreshListener = new SearchListListener(this);
		 videoList.setOnRefreshListener(refreshListener);
	}
	
	/**
	 * Analytics page "Type Text" is exited on pause and entered on resume. Agent failures are only
	 * printed.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		try {
			DCChannelAgent.onPause(this);
			DCPage.onExit("Type Text");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void onResume() {
		super.onResume();
		try {
			DCChannelAgent.onResume(this);
			DCPage.onEntry("Type Text");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
