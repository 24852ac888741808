/*
 * Shows one tab of download tasks, either finished or unfinished. The finished tab reads rows with
 * status '3' from FinalDb. The unfinished tab registers a receiver that posts 711 so the list
 * redraws on each download broadcast. It shows the DownloadManager's tasks if any exist, otherwise
 * it loads the unfinished rows and queues them. refresh is called by the host activity each time
 * the tab is selected.
 */
package my.app.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dataeye.channel.DCChannelAgent;

import java.util.ArrayList;

import my.app.bean.TaskDown;

import net.tsz.afinal.FinalDb;

import unnamed.AdManager;
import unnamed.AppRegistry;
import unnamed.DownloadListAdapter;
import unnamed.DownloadManager;
import unnamed.DownloadSettings;
import unnamed.Logger;
import unnamed.ResIds;

@SuppressLint("ValidFragment")
public class DownListFragment extends Fragment {
	
	private Context context;
	public ArrayList<TaskDown> tasks;
	private ListView listView;
	private FinalDb db;
	public DownloadListAdapter adapter;
	private boolean finishedMode=false;
	
	public DownListHandler handler=new DownListHandler();

	public BroadcastReceiver receiver;
	
	/**
	 * Used when the system recreates the fragment. finishedMode is then read back from the
	 * arguments in onCreate.
	 */
	public DownListFragment() {
		this.tasks=new ArrayList<TaskDown>();
	}
	public DownListFragment(boolean isFinished){
		this.tasks=new ArrayList<TaskDown>();
		this.finishedMode=isFinished;
		// kept as an argument, so a fragment the system makes again keeps its tab
		Bundle args=new Bundle();
		args.putBoolean("finishedMode", isFinished);
		setArguments(args);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		context=getActivity();
		if(getArguments()!=null){
			finishedMode=getArguments().getBoolean("finishedMode");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(ResIds.layoutDownList, container, false);
		context=getActivity();
		DCChannelAgent.initConfig(context, AppRegistry.appConfig.appId,AppRegistry.appConfig.channelId);
		listView=(ListView) view.findViewById(ResIds.downListView);
		adapter=new DownloadListAdapter(context,this);
		listView.setAdapter(adapter);
		
		// adapter is set before loadTasks registers the receiver, so a 711 message always finds an
		// adapter.
		loadTasks();
		LinearLayout adContainer = (LinearLayout) view.findViewById(ResIds.adLayout);
		AdManager.showAd(context,adContainer);
		return view;
	}
	
	private void loadTasks(){
		if(finishedMode){
			db=FinalDb.create(context, AppRegistry.appConfig.dbName);
			tasks=(ArrayList<TaskDown>) db.findAllByWhere(TaskDown.class, "status='3'");
		}else{
			
			//注册广播
			receiver=new BroadcastReceiver() {
				@Override
				public void onReceive(Context receiverContext, Intent intent) {
					handler.sendEmptyMessage(711);
				}
			};
			IntentFilter filter = new IntentFilter();  
		    filter.addAction("listner.action.down");  
		    context.registerReceiver(receiver,filter);

			
			DownloadManager manager=DownloadManager.getInstance();
			int taskCount=DownloadManager.getTaskCount();
			// A non-empty DownloadManager means downloads already exist in this process, so its
			// list is shown instead of rows from the database. A task just added by the host is
			// queued as well.
			if(taskCount>0){
				manager.init(context.getApplicationContext());
				// Requires the host activity to be DownBoxActivity.
				TaskDown taskDownNew=((DownBoxActivity)context).taskDownNew;
				if(taskDownNew!=null){
					manager.addTask(taskDownNew);
				}
				
				tasks=DownloadManager.getTasks();
				Logger.log("线程。。。。");
			}else{
				db=FinalDb.create(context, AppRegistry.appConfig.dbName);
				// A task just saved by the host already has a row with status 0, so it is picked
				// up and queued here without taskDownNew.
				tasks=(ArrayList<TaskDown>) db.findAllByWhere(TaskDown.class, "status!='3'");
				enqueueTasks();
				Logger.log("数据库。。。");
			}
		}
	}
	
	private void enqueueTasks() {
		DownloadManager manager=DownloadManager.getInstance();
		manager.init(context.getApplicationContext());
		for (int i = 0; i < tasks.size(); i++) {
			TaskDown task=tasks.get(i);
			if(task!=null){
				manager.addTask(task);
			}
		}	
	}
	
	@Override
	public void setUserVisibleHint (boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * For the unfinished tab this acts only when DownloadSettings flags a finished task. The flag
	 * is cleared and the finished tasks are removed, so 3 tasks with 1 finished leave 2. The
	 * finished tab instead reloads its rows from the database.
	 */
	public final void refresh(){
		context=getActivity();
		if(!finishedMode){ //waiting mode
			if(DownloadSettings.instance.taskFinished){
				DownloadSettings.instance.taskFinished=false;
				ArrayList<TaskDown> finishedTasks=new ArrayList<TaskDown>();
				for (int i = 0; i < tasks.size(); i++) {
					TaskDown task=tasks.get(i);
					if(task.isFinished()){
						finishedTasks.add(task);
					}
				}
				if(adapter!=null){
					if(finishedTasks.size()>0){
						tasks.removeAll(finishedTasks);
						adapter.notifyDataSetChanged();
						
					}
				}
			}
		}else{
			loadTasks();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Broadcasts posted from the receiver land here on the main thread, where the list is redrawn.
	 */
	public final class DownListHandler extends Handler {
		private DownListFragment fragment;
		
		public DownListHandler(){
			fragment = DownListFragment.this;
		}
		@Override
		public final void handleMessage(Message msg) {
			if(msg.what==711){
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}

}
