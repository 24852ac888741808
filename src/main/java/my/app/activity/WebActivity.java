/*
 * Shows a web page inside an HTML5WebView that is built in code and placed in a layout container,
 * with every toolbar and footer button sent to one WebClickListener. The address comes from the
 * launching intent, either shared text or a "url" extra, and is loaded at the end of setup. The
 * web view reports its title, progress and errors as messages to WebHandler, which updates the
 * title, favorite button, progress bar and error page on the main thread. The lifecycle methods
 * pause and resume both the page and the channel statistics, and onDestroy tears the view down and
 * ends the process.
 */
package my.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dataeye.channel.DCChannelAgent;
import com.dataeye.channel.DCPage;

import my.app.view.HTML5WebView;

import unnamed.AdManager;
import unnamed.AppRegistry;
import unnamed.Logger;
import unnamed.ResIds;
import unnamed.WebClickListener;

public class WebActivity extends Activity {
	public HTML5WebView mainWv;

	private LinearLayout backBtn;
	private ImageButton forwardBtn;
	private ImageButton closeBtn;
	public ProgressBar loadingBar;
	public TextView titleTv;

	/**
	 * The no-argument Handler constructor binds this to the main looper, because the activity is
	 * created there. It must be given to the web view before any page loads, since the web view's
	 * clients send to it on every callback.
	 */
	public WebHandler webHandler = new WebHandler();
	private ImageButton moreBtn;
	private LinearLayout webContainer;

	private LinearLayout footerLay;
	private ImageButton starBtn;
	private ImageButton shareBtn;
	private ImageButton menuBtn;

	private ImageButton downloadBtn;

	private ImageButton favoriteBtn;

	public LinearLayout errpageLay;

	public Button refreshBtn;

	private LinearLayout adContainer;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResIds.web_layout);

		// If channel statistics fail to initialise, the error is printed and the page still opens.
		try {
			DCChannelAgent.initConfig(this, AppRegistry.appConfig.appId,
					AppRegistry.appConfig.channelId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// One listener instance serves every button, and it gets the activity so it can reach the
		// public views.
		WebClickListener wl = new WebClickListener(this);

		backBtn = (LinearLayout) findViewById(ResIds.back_btn);
		backBtn.setOnClickListener(wl);

		forwardBtn = (ImageButton) findViewById(ResIds.forward_btn);
		forwardBtn.setOnClickListener(wl);

		closeBtn = (ImageButton) findViewById(ResIds.close_btn);
		closeBtn.setOnClickListener(wl);

		moreBtn = (ImageButton) findViewById(ResIds.more_btn);
		moreBtn.setOnClickListener(wl);

		loadingBar = (ProgressBar) findViewById(ResIds.loading_bar);
		titleTv = (TextView) findViewById(ResIds.title_tv);

		// Built with the application context rather than with the activity.
		mainWv = new HTML5WebView(getApplicationContext());
		mainWv.setHandler(webHandler);
		
		webContainer = (LinearLayout) findViewById(ResIds.web_container);
		webContainer.addView(mainWv);

		// After addView, the container has given the view LinearLayout parameters, which is why
		// this cast holds. Both sizes are then set to fill the container.
		LinearLayout.LayoutParams lprs = (LinearLayout.LayoutParams) mainWv
				.getLayoutParams();
		lprs.width = LinearLayout.LayoutParams.FILL_PARENT;
		lprs.height = LinearLayout.LayoutParams.FILL_PARENT;
		mainWv.setLayoutParams(lprs);

		footerLay = (LinearLayout) findViewById(ResIds.footer_lay);
		starBtn = (ImageButton) findViewById(ResIds.star_btn);
		starBtn.setOnClickListener(wl);

		shareBtn = (ImageButton) findViewById(ResIds.share_btn);
		shareBtn.setOnClickListener(wl);

		menuBtn = (ImageButton) findViewById(ResIds.menu_btn);
		menuBtn.setOnClickListener(wl);

		downloadBtn = (ImageButton) findViewById(ResIds.download_btn);
		downloadBtn.setOnClickListener(wl);

		favoriteBtn = (ImageButton) findViewById(ResIds.favorite_btn);
		favoriteBtn.setOnClickListener(wl);

		errpageLay = (LinearLayout) findViewById(ResIds.errpage_lay);
		refreshBtn = (Button) findViewById(ResIds.refresh_btn);
		refreshBtn.setOnClickListener(wl);

		Intent intent = getIntent();

		// A share intent supplies the shared text itself as the address. Any other intent must
		// carry a "url" extra, and a missing extra leaves pendingUrl null.
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			mainWv.pendingUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
		} else {
			mainWv.pendingUrl = intent.getStringExtra("url");
		}

		// Copies pendingUrl into currentUrl and starts loading. webHandler was set above, so the
		// load's callbacks have a receiver.
		mainWv.loadCurrentUrl();

		// The footer shows unless the intent sets "isshowfooter" to false.
		boolean showFooter = intent.getBooleanExtra("isshowfooter", true);

		if (showFooter) {
			footerLay.setVisibility(View.VISIBLE);
		} else {
			footerLay.setVisibility(View.GONE);
		}

		adContainer = (LinearLayout) findViewById(ResIds.ad_container);
		AdManager.showAd(this, adContainer);
	}

	/**
	 * After finishing, the page is replaced with a minimal document and reloaded. These are the
	 * same steps as HTML5WebView.clearPage.
	 */
	public void finish() {
		super.finish();

		mainWv.loadData("<a></a>", "text/html", "utf-8");
		mainWv.reload();
	}

	protected void onDestroy() {
		super.onDestroy();

		Logger.log("onDestroy");

		// The view is detached from the layout before it is destroyed. Then the static callback
		// cleanup runs and the field is cleared, so nothing may use mainWv after this point.
		webContainer.removeAllViews();
		
		mainWv.removeAllViews();
		mainWv.destroy();
		mainWv.clearConfigCallback();
		mainWv = null;

		try {
			this.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		System.gc();
		// Ends the whole app process after teardown, so every other activity and all state in the
		// process end with it.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first. Only when there is no history does the
		// default handling apply, which finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mainWv.canGoBack()) {
			mainWv.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();

		// Pauses every video element on the page before timers stop. The same script runs again
		// after loading is stopped.
		mainWv.loadUrl("javascript:[].forEach.call(document.getElementsByTagName('video'), function(v){ v.pause() })");

		try {
			Class.forName("android.webkit.WebView").getMethod("onPause",
					(Class[]) null).invoke(mainWv, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mainWv.getSettings().setPluginState(WebSettings.PluginState.OFF);

		// On HONEYCOMB and later, WebView.onPause is reached both through the reflective call
		// above and through this direct call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mainWv.onPause();
		}

		mainWv.pauseTimers();
		mainWv.stopLoading();

		mainWv.loadUrl("javascript:[].forEach.call(document.getElementsByTagName('video'), function(v){ v.pause() })");
		mainWv.setVisibility(View.GONE);
		
		// Statistics record the exit under the page name "web", matching the entry recorded in
		// onResume.
		try{
			DCChannelAgent.onPause(this);
			DCPage.onExit("web");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reverses onPause: the view is shown again, plugins and timers come back, and the page is
	 * reported as entered again.
	 */
	protected void onResume() {
		super.onResume();

		mainWv.setVisibility(View.VISIBLE);
		mainWv.getSettings().setPluginState(WebSettings.PluginState.ON);
		mainWv.resumeTimers();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mainWv.onResume();
		}
		
		try{
			DCChannelAgent.onResume(this);
			DCPage.onEntry("web");
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the looper it was created on and reaches the activity's public views through the
	 * captured outer instance.
	 */
	final public class WebHandler extends Handler {
		private WebActivity activity;

		public WebHandler() {
			this.activity = WebActivity.this;
		}

		@Override
		final public void handleMessage(Message msg) {
			// 513: title received, 514: loading progress, 515: load error
			if (msg.what == 513) {
				// ChromeClient stores the page's URL in currentUrl before it sends this message.
				// So the favorite button follows the page now shown, and it is visible only when
				// that URL matches AppRegistry.urlFilter.
				activity.titleTv.setText((String) msg.obj);
				
				if (AppRegistry.urlFilter.matches(activity.mainWv.currentUrl)) {
					activity.favoriteBtn.setVisibility(View.VISIBLE);
				} else {
					activity.favoriteBtn.setVisibility(View.GONE);
				}
				
			}else if(msg.what == 514){
				// arg1 carries the WebView's progress, from 0 to 100.
				activity.loadingBar.setProgress(msg.arg1);
			}else if(msg.what == 515){
				// The web view has already hidden itself on error, so this shows the error layout
				// in its place. Other codes, such as 512 for a finished page, have no branch and
				// are ignored.
				activity.errpageLay.setVisibility(View.VISIBLE);
			}
		}
	}
}
