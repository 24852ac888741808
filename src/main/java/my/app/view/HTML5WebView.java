/*
 * A WebView set up for JavaScript, DOM storage, zoom and cache-first loading, whose two clients
 * turn page events into Handler messages: 512 when a page finishes, 513 with the title, 514 with
 * progress and 515 on an error. A host must call setHandler before loading, then set pendingUrl
 * and call loadCurrentUrl. currentUrl is later refreshed from the view each time a title arrives.
 * pauseWebView, resumeWebView and clearPage bundle lifecycle steps, and the static
 * clearConfigCallback clears a static field inside the platform browser classes through
 * reflection.
 */
package my.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import unnamed.Logger;

public class HTML5WebView extends WebView {
	private Context context;

	/**
	 * Null until setHandler runs, yet both clients use it on every callback.
	 */
	private Handler handler;

	public String currentUrl = null;
	public String pendingUrl = null;
	/**
	 * Set once any page delivers a title; nothing here resets it.
	 */
	public boolean titleReceived;

	public HTML5WebView(Context context) {
		super(context);

		initSettings(context);
	}

	public HTML5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initSettings(context);
	}

	public HTML5WebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initSettings(context);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public final void hideScrollBars() {
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	private void initSettings(Context context) {
		this.context = context;

		WebSettings webSettings = getSettings();

		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setAllowFileAccess(true);
		// File URLs may be loaded, but from JELLY_BEAN on, scripts in them may not read other
		// files or other origins.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		// A cached copy is used whenever one exists, even if stale. The network is used only when
		// there is no cache entry.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLoadsImagesAutomatically(true);
		
		// Every request sends this fixed mobile user agent instead of the default one.
		String ua = "Mozilla/5.0 (Linux; U; Android 4.0.1; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
		webSettings.setUserAgentString(ua);

		// Both clients are created here, so every constructor gives the view its message-sending
		// callbacks.
		this.setWebViewClient(new WebClient());
		this.setWebChromeClient(new ChromeClient());
		
		this.setPadding(0, 0, 0, 0);
	}

	/**
	 * Static, so it acts on platform classes rather than on this view. Before JELLY_BEAN, it finds
	 * the field by walking the declared types of WebView.mWebViewCore and its mBrowserFrame. On
	 * later versions, it looks the class up by name. Setting the static field to null drops
	 * whatever the field held. A missing class or field throws into the catch, which prints the
	 * error and returns.
	 */
	public static void clearConfigCallback() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			try {
				Field mWebViewCoreField = WebView.class
						.getDeclaredField("mWebViewCore");
				Field mBrowserFrameField = mWebViewCoreField.getType()
						.getDeclaredField("mBrowserFrame");
				Field sConfigCallbackField = mBrowserFrameField.getType()
						.getDeclaredField("sConfigCallback");

				sConfigCallbackField.setAccessible(true);
				sConfigCallbackField.set(null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Class<?> browserFrameCls = Class
						.forName("android.webkit.BrowserFrame");
				Field sConfigCallbackField = browserFrameCls
						.getDeclaredField("sConfigCallback");

				if (sConfigCallbackField != null) {
					sConfigCallbackField.setAccessible(true);
					sConfigCallbackField.set(null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the same sequence as WebActivity.onPause, without the statistics calls. Everything sits
	 * in one try, so a failure in the reflective lookup skips the plugin, timer, loading and
	 * visibility steps.
	 */
	public final void pauseWebView() {
		try {
			this.loadUrl("javascript:[].forEach.call(document.getElementsByTagName('video'), function(v){ v.pause() })");

			// Looks WebView.onPause up by name and invokes it on this view.
			Class.forName("android.webkit.WebView").getMethod("onPause",
					(Class[]) null).invoke(this, (Object[]) null);
			
			getSettings().setPluginState(WebSettings.PluginState.OFF);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				this.onPause();
			}
			
			// pauseTimers and resumeTimers act on every WebView in the process, not just this one.
			this.pauseTimers();
			this.stopLoading();
			
			this.loadUrl("javascript:[].forEach.call(document.getElementsByTagName('video'), function(v){ v.pause() })");
			
			this.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reverses pauseWebView, except that the stopped page load is not restarted.
	 */
	public final void resumeWebView(){
		this.setVisibility(View.VISIBLE);
		
		getSettings().setPluginState(WebSettings.PluginState.ON);
		this.resumeTimers();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.onResume();
		}
	}
	
	/**
	 * Replaces the page with a minimal HTML document and reloads it.
	 */
	final public void clearPage(){
		this.loadData("<a></a>", "text/html", "utf-8");
		this.reload();
	}
	
	/**
	 * pendingUrl must be set first. currentUrl holds the requested address until a received title
	 * replaces it with the view's actual URL.
	 */
	final public void loadCurrentUrl(){
		currentUrl = pendingUrl;
		
		Logger.log("curUrl="+currentUrl);
		
		this.loadUrl(currentUrl);
	}

	final class WebClient extends WebViewClient {
		private HTML5WebView webView;

		public WebClient() {
			this.webView = HTML5WebView.this;
		}

		/**
		 * Every link loads in this same view, and returning true keeps the platform from handing
		 * the URL to anything else.
		 */
		final public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		/**
		 * Only notifies the handler; WebActivity's handler has no case for 512.
		 */
		final public void onPageFinished(WebView view, String url) {
			// page finished
			webView.handler.sendEmptyMessage(512);

			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The view hides itself before the message goes out, so the host only has to show its
			// error page.
			view.setVisibility(View.GONE);
			
			// load error
			webView.handler.sendEmptyMessage(515);

			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	final class ChromeClient extends WebChromeClient {
		private HTML5WebView webView;

		ChromeClient() {
			this.webView = HTML5WebView.this;
		}

		final public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);

			Message msg = new Message();
			// loading progress
			msg.what = 514;
			msg.arg1 = progress;
			webView.handler.sendMessage(msg);
		}

		final public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			
			webView.titleReceived = true;
			// Recorded before the message is sent, so the receiver reads the URL of the page whose
			// title it shows, including after redirects.
			webView.currentUrl = webView.getUrl();

			Message msg = new Message();
			// title received
			msg.what = 513;
			msg.obj = title;
			webView.handler.sendMessage(msg);
			
			// Injects a listener that pauses all videos when the document gets a 'pause' event. It
			// is installed again for each title received.
			String script = "javascript:document.addEventListener('pause', function(){ [].forEach.call(document.getElementsByTagName('video'), function(v){ v.pause() }) });";
			webView.loadUrl(script);
		}

		public void onShowCustomView(View view, CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
		}
		
		/**
		 * While a video loads, an empty FrameLayout filling the space is shown instead of the
		 * default progress view.
		 */
		final public View getVideoLoadingProgressView(){
	         FrameLayout frameLayout = new FrameLayout(webView.context);
	         frameLayout.setLayoutParams(new LinearLayout.LayoutParams(    
	                 LinearLayout.LayoutParams.FILL_PARENT,
	                 LinearLayout.LayoutParams.FILL_PARENT));    
	         return frameLayout;  
	      }  
	}
}
