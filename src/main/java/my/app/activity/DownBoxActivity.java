/*
 * Hosts the download box, with two tabs of DownListFragment in a pager and a nav strip above them.
 * The page-change listener and AdManager post messages to DownBoxHandler, which moves the
 * indicator, refreshes the chosen tab or updates the ad view on the main thread. When the activity
 * is created, a download request carried by the intent becomes a new database row, and it is also
 * kept in taskDownNew for the unfinished tab to queue. The back key and onPause write task state
 * back to the database, and onDestroy unregisters the receiver held by the unfinished tab.
 */
package my.app.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;

import java.util.ArrayList;
import java.util.List;

import my.app.adapter.DownPagerAdapter;
import my.app.bean.TaskDown;
import my.app.listener.DownPagerChangeListener;
import my.app.view.CustomViewPager;
import my.app.view.IndicatorFixScrollView;

import net.tsz.afinal.FinalDb;

import unnamed.AdManager;
import unnamed.AppRegistry;
import unnamed.DownBoxClickListener;
import unnamed.DownloadManager;
import unnamed.Logger;
import unnamed.NavAdapter;
import unnamed.Playlist;
import unnamed.ResIds;

public class DownBoxActivity extends FragmentActivity {
	
	private ImageButton backButton;
	private ImageButton rightButton;
	
	public  IndicatorFixScrollView navSv;
	private DownPagerAdapter pagerAdapter;
	public CustomViewPager downPager;
	
	public ArrayList<String> navs;
	public List<Fragment> downFragList;

	public TaskDown taskDownNew;
	public DownBoxHandler downBoxHandler=new DownBoxHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(ResIds.layoutDownBox);
		DCChannelAgent.initConfig(this, AppRegistry.appConfig.appId,AppRegistry.appConfig.channelId);
		DownBoxClickListener clickListener = new DownBoxClickListener(this);
		backButton = (ImageButton)findViewById(ResIds.backButton);
		backButton.setOnClickListener(clickListener);
		
		rightButton = (ImageButton)findViewById(ResIds.rightButton);
		rightButton.setOnClickListener(clickListener);
		
		navSv=(IndicatorFixScrollView) findViewById(ResIds.navScrollView);
		downPager = (CustomViewPager) findViewById(ResIds.downPager);

		findViewById(ResIds.downNav);

		navs = new ArrayList<String>();
		Resources res=getResources();
		navs.add(res.getString( ResIds.tabDownloading));
		navs.add(res.getString( ResIds.tabDownloaded));

		NavAdapter adapter =new NavAdapter(this);
		navSv.setAdapter(adapter);
		
		downFragList = new ArrayList<Fragment>();
		// Index 0 lists unfinished tasks and index 1 lists finished ones. pauseAll, onDestroy and
		// the handler's 214 message all reach the tabs through this list by position.
		downFragList.add(new DownListFragment(false));
		downFragList.add(new DownListFragment(true));

		pagerAdapter = new DownPagerAdapter(getSupportFragmentManager(), downFragList);
		downPager.setAdapter(pagerAdapter);
		
		DownPagerChangeListener pagerListener = new DownPagerChangeListener(this);
		downPager.setOnPageChangeListener(pagerListener);
		
		AdManager.attach(this,downBoxHandler);
		addTaskFromIntent();
	}
	
	 /**
	  * Runs from onCreate. It adds nothing if the intent has no extras or no Playlist.Entry under
	  * "selectitem".
	  */
	 public void addTaskFromIntent( ){
		 Intent intent=getIntent();
		 Bundle bundle=intent.getExtras();
		 if(bundle!=null){
			 FinalDb db =FinalDb.create(this, AppRegistry.appConfig.dbName);
			 String title=intent.getStringExtra("selecttitle");
			 String thumb=intent.getStringExtra("thumb");
			 Playlist.Entry entry=(Playlist.Entry) bundle.get("selectitem");
			 if(entry==null) return ;
			 TaskDown td=new TaskDown();
			 td.setThumb(thumb);
			 // A title of "Clip" with format "720p" and extension "mp4" gives "Clip[720p].mp4".
			 // This name is the key used to spot a duplicate row.
			 String savename=title+"["+entry.getFormat()+"]"+"."+entry.getExtension();
			 // quotes are doubled so the name stays a single SQL string literal
			 List<TaskDown> sameName =db.findAllByWhere(TaskDown.class, "filename='"+savename.replace("'", "''")+"'");
			 // A new name is saved with status 0 and rate "0%" and kept in taskDownNew. A repeated
			 // name only shows a toast, and taskDownNew keeps its earlier value.
			 if(sameName.size()==0){
				 td.setFinishedrate("0%");
				 td.setFilename(savename);
				 td.setFilesize(entry.getSize());
				 td.setStatus(0);
				 td.setUrl(entry.getMediaUrl());
				 Logger.log("rrr="+td.getUrl());
				 db.save(td);
				 taskDownNew=td;
			 }else{
				 Resources res=getResources();
				 String toastmsg=res.getString( ResIds.taskExists);
				 Toast.makeText(this,savename+","+toastmsg, Toast.LENGTH_SHORT).show();
			 }
		 }
	 }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Task state is saved before the default back handling runs, because the event is not
		// consumed here.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			saveAll();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * All downloads are cancelled first. Then each task in the unfinished tab is marked paused and
	 * its row is updated.
	 */
	public void pauseAll(){
		DownloadManager manager=DownloadManager.getInstance();
		manager.cancelAll();
		FinalDb db =FinalDb.create(DownBoxActivity.this, AppRegistry.appConfig.dbName);
		ArrayList<TaskDown> tasks=((DownListFragment)downFragList.get(0)).tasks;
		if(tasks!=null){
			for (int i = 0; i < tasks.size(); i++) {
				TaskDown task=tasks.get(i);
				task.pause();
				db.update(task);
			}	
		}
	}
			
	/**
	 * Writes each DownloadManager task back to its row. Tasks with a negative id are skipped.
	 */
	public void saveAll(){
		FinalDb db =FinalDb.create(DownBoxActivity.this, AppRegistry.appConfig.dbName);
		ArrayList<TaskDown> tasks = DownloadManager.getInstance().getTasks();
		if(tasks!=null){
			for (int i = 0; i < tasks.size(); i++) {
				TaskDown task=tasks.get(i);
				if(task.getId()>=0){
					db.update(task);
				}
			}	
		}
	}
	
	@Override
	protected void onPause() {
    	super.onPause();
    	try {
    		// Saving sits inside the try, so if it throws, the analytics pause calls are skipped
    		// as well.
    		saveAll();
    		DCChannelAgent.onPause(this);
    		DCPage.onExit("DownloadManage");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	@Override
	protected void onResume() {
    	super.onResume();
    	try {
    		DCChannelAgent.onResume(this);
    		DCPage.onEntry("DownloadManage");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the unfinished tab registers a receiver, and it does so while loading its view, so
		// the receiver can still be null here.
		BroadcastReceiver receiver=((DownListFragment)downFragList.get(0)).receiver;
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}
	/**
	 * Dispatches by message code on the main thread. 213 moves the indicator by a Float offset in
	 * obj for page arg1. 214 selects tab arg1 and refreshes that fragment. 800 updates the ad
	 * view. 212 is ignored.
	 */
	public final class DownBoxHandler extends Handler {
		private DownBoxActivity activity;
		public DownBoxHandler(){
			activity = DownBoxActivity.this;
		}
		@Override
		public final void handleMessage(Message msg) {
			if(msg.what==212){
				// nothing to do for this message
			}else if(msg.what==213){
					Float offset=(Float) msg.obj;
					activity.navSv.updateIndicatorOffset(offset.floatValue(), msg.arg1);
			}else if(msg.what==214){
					// arg1 indexes downFragList, so it must be 0 or 1.
					int position=msg.arg1;
					activity.navSv.selectItem(position);
					DownListFragment downFragment = (DownListFragment) activity.downFragList.get(position);
					downFragment.refresh();
			}else if(msg.what==800){
				AdManager.updateView();
			}
		}
	}

}
