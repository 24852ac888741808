/*
 * Main screen with a strip of channels above a pager of video fragments. initPager seeds one "all"
 * category and one VideoSiteFragment. onCreate then requests the category list with FinalHttp.
 * Success appends the categories and posts 212, after which updatePager adds one VideoListFragment
 * per category. Failure posts 111, which shows a toast. The pager listener posts 213 and 214 to
 * move the channel strip. Pressing back twice within three seconds ends the process.
 */
package my.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import my.app.adapter.VideoPagerAdapter;
import my.app.listener.VideoPagerChangeListener;
import my.app.view.CustomViewPager;
import my.app.view.IndicatorScrollView;

import net.tsz.afinal.FinalHttp;

import unnamed.AppRegistry;
import unnamed.Category;
import unnamed.CategoryCallback;
import unnamed.ChannelNavAdapter;
import unnamed.DownloadSettings;
import unnamed.LoadRequest;
import unnamed.Logger;
import unnamed.MainClickListener;
import unnamed.ResIds;
import unnamed.UrlBuilder;
import unnamed.VideoApi;

public class MainActivity extends FragmentActivity {
	public  IndicatorScrollView channelsSv;
	private ChannelNavAdapter channelAdapter;
	private VideoPagerAdapter pagerAdapter;
	
	private LinearLayout menuLayout;
	public CustomViewPager videoPager;
	private ImageButton leftButton;
	private ImageButton rightButton;
	
	public List<Fragment> mainFragList;
	
	public ArrayList<Category> vchannels;
	
	public MainHandler mainHandler=new MainHandler();
	
	/**
	 * Starts at Long.MAX_VALUE, so the first gap is negative and never counts as a second press.
	 */
	private long lastBackPressTime=Long.MAX_VALUE;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(ResIds.layoutMain);
		MainClickListener clickListener = new MainClickListener(this);
		menuLayout = (LinearLayout)findViewById(ResIds.menuLayout);
		menuLayout.setOnClickListener(clickListener);
		
		leftButton = (ImageButton)findViewById(ResIds.leftButton);
		leftButton.setOnClickListener(clickListener);
		
		rightButton = (ImageButton)findViewById(ResIds.rightButton);
		rightButton.setOnClickListener(clickListener);

		videoPager = (CustomViewPager) findViewById(ResIds.videoPager);
		videoPager.setScroll(true);
		channelsSv = (IndicatorScrollView)findViewById(ResIds.channelScrollView);
		initPager();
		
		//启动线程下载数据
		VideoApi api=new VideoApi(this, new VideoApi.ResultCallback(){
			@Override
			public void onSuccess(List items, Object responseData) {
				// The pages are changed only later, in updatePager, through message 212.
				vchannels.addAll(items);
				mainHandler.sendEmptyMessage(212);
			}
			@Override
			public void onError(int errorId) {
				mainHandler.sendEmptyMessage(111);
			}
		},null);
		LoadRequest request=new LoadRequest(api.callback, api.args);
		FinalHttp http=new FinalHttp();
		// Common parameters come from AppRegistry. The request uses appConfig.timeout, and the
		// result comes back through CategoryCallback to the callback above.
		UrlBuilder builder=AppRegistry.requestParams.withCommonParams();
		builder.query = "m=cat";
		String url=builder.buildUrl(true);
		Logger.log(url);
		http.configTimeout(AppRegistry.appConfig.timeout);
		http.get(url, new CategoryCallback(request));
	}
	
	/**
	 * Index 0 is the seeded "all" entry, already shown by the VideoSiteFragment, so the loop
	 * starts at 1. With 5 categories loaded, vchannels holds 6 entries and 5 fragments are added,
	 * giving 6 pages. The offscreen limit of 7 then keeps every page loaded.
	 */
	public void updatePager(){
			for (int i = 1; i < vchannels.size(); i++) {
				VideoListFragment fragment=new VideoListFragment();
				Category item=vchannels.get(i);
				String cat=item.getKey();
				fragment.pageName=item.getName();
				fragment.setCategory(cat,false);
				mainFragList.add(fragment);
			}
			channelsSv.addItems();
			channelsSv.setActiveItem(0, 0);
			 pagerAdapter.notifyDataSetChanged();
	         videoPager.setOffscreenPageLimit(vchannels.size()+1);
	}
	public void initPager(){
		vchannels = new ArrayList<Category>();
		Category all=new Category(getResources().getString(ResIds.categoryAll),"-1");
		vchannels.add(all);
		channelAdapter =new ChannelNavAdapter(this);
		channelsSv.setAdapter(channelAdapter);
			
		mainFragList = new ArrayList<Fragment>();
		mainFragList.add(new VideoSiteFragment());
		pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager(), mainFragList);
		videoPager.setAdapter(pagerAdapter);
		
		VideoPagerChangeListener pagerListener = new VideoPagerChangeListener(this);
		videoPager.setOnPageChangeListener(pagerListener);
		videoPager.setCurrentItem(channelsSv.curIndex);
       }
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode==KeyEvent.KEYCODE_BACK){
			long currentTime=System.currentTimeMillis();
			long gap=currentTime-lastBackPressTime;
			// A second press within 3 seconds, such as 2000 ms after the first, calls onDestroy
			// and ends the process. Otherwise a hint toast shows and the time is recorded.
			// Returning true stops the default back action.
			if(gap>0&&gap<3*1000){
				this.onDestroy();
			}else{
				Toast.makeText(this,getResources().getString(ResIds.exitHint), Toast.LENGTH_SHORT).show();
				lastBackPressTime=System.currentTimeMillis();
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
    	super.onPause();
			DownloadSettings.instance.setDownloadPath(DownloadSettings.instance.getDownloadPath());
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Kills this process after the activity is torn down, which stops any work still running
        // in it.
        android.os.Process.killProcess(android.os.Process.myPid()); 
	}
	
	/**
	 * Message codes: 212 builds the category pages, 213 scrolls the strip by a Float offset in obj
	 * for item arg1, 214 selects item arg1, and 111 shows the load-failure toast.
	 */
	public final class MainHandler extends Handler {
		private MainActivity activity;
		public MainHandler(){
			activity=MainActivity.this;
		}
		@Override
		public final void handleMessage(Message msg) {
			if(msg.what==212){
				activity.updatePager();
			}else if(msg.what==213){
				Float offset=(Float) msg.obj;
					activity.channelsSv.scrollToItem(offset.floatValue(),msg.arg1);
			}else if(msg.what==214){
				activity.channelsSv.selectItem(msg.arg1);
			}else if(msg.what==111){
				String toastmsg=activity.getResources().getString(ResIds.loadFailed);
				Toast.makeText(activity,toastmsg, Toast.LENGTH_LONG).show();
			}
		}
	}
}
