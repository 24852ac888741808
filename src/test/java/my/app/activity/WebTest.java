/*
 * Tests WebActivity by driving the Robolectric shadow of its WebView. Pages open from a "url"
 * extra or from the text of an ACTION_SEND intent. The test calls the chrome and web clients
 * itself to supply progress, titles and load errors. The extract button shows only on pages the
 * patterns match and opens the format dialog. The toolbar goes back and forward, reloads after an
 * error, loads the opening page again, and starts SearchActivity, DownBoxActivity and
 * SettingActivity.
 */
package my.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import my.app.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import unnamed.AppRegistry;
import unnamed.ResIds;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
	static final String PAGE = "http://" + StandIns.HOST + "/watch?v=mu01";
	static final String OTHER = "http://" + StandIns.HOST + "/watch?v=fn01";

	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	static WebActivity open(Intent intent) throws Exception {
		// The extract button's visibility depends on the patterns, so they must be loaded before
		// any page opens.
		StandIns.idleUntil(() -> !AppRegistry.urlFilter.patterns.isEmpty());
		// Setting the class here lets callers pass a bare intent that holds only an action and
		// extras.
		intent.setClass(RuntimeEnvironment.getApplication(), WebActivity.class);
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	/**
	 * Takes the next intent the activity started and checks that it targets the given screen.
	 */
	private static Intent nextStarted(WebActivity web, Class<?> screen) {
		Intent intent = shadowOf(web).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void opensPageShowsTitleAndProgressAndExtractsItsVideo() throws Exception {
		WebActivity web = open(new Intent().putExtra("url", PAGE));
		ShadowWebView shadow = shadowOf(web.mainWv);
		assertEquals(PAGE, shadow.getLastLoadedUrl());
		WebChromeClient chrome = shadow.getWebChromeClient();
		// The shadow WebView never calls its clients itself, so the test feeds in progress and
		// title by hand.
		chrome.onProgressChanged(web.mainWv, 40);
		chrome.onReceivedTitle(web.mainWv, "Live Concert in the Park");
		// The bar catches up only once the main looper runs, hence the wait.
		StandIns.idleUntil(() -> web.loadingBar.getProgress() == 40);
		assertEquals("Live Concert in the Park", web.titleTv.getText().toString());
		View extract = web.findViewById(ResIds.favorite_btn);
		assertEquals(View.VISIBLE, extract.getVisibility());

		// Robolectric's WebView takes the title's javascript: load for the page URL; a real one keeps the page
		shadow.pushEntryToHistory(PAGE);
		extract.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ExtractTest.formats(dialog);
		assertEquals("Live Concert in the Park", ((TextView) dialog.findViewById(ResIds.itemTitle)).getText().toString());

		// a page the patterns do not match hides the button
		web.mainWv.loadUrl("http://www.example.com/");
		chrome.onReceivedTitle(web.mainWv, "Example");
		// Visibility is worked out again when the title arrives for the new URL.
		StandIns.idleUntil(() -> extract.getVisibility() == View.GONE);

		// A link shared as ACTION_SEND text is loaded just as the "url" extra is.
		WebActivity shared = open(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, OTHER));
		assertEquals(OTHER, shadowOf(shared.mainWv).getLastLoadedUrl());
	}

	@Test
	public void toolbarNavigatesOpensScreensAndRetriesAfterError() throws Exception {
		WebActivity web = open(new Intent().putExtra("url", PAGE));
		ShadowWebView shadow = shadowOf(web.mainWv);
		// Builds a two-entry history, PAGE then OTHER, so the back and forward buttons have
		// somewhere to go.
		shadow.pushEntryToHistory(PAGE);
		web.mainWv.loadUrl(OTHER);
		shadow.pushEntryToHistory(OTHER);
		shadow.getWebChromeClient().onReceivedTitle(web.mainWv, "Cat Falls Off Sofa");

		// The error hides the WebView and shows errpageLay; refresh then reloads once and swaps
		// the two back.
		shadow.getWebViewClient().onReceivedError(web.mainWv, -2, "net::ERR", OTHER);
		StandIns.idleUntil(() -> web.errpageLay.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, web.mainWv.getVisibility());
		web.findViewById(ResIds.refresh_btn).performClick();
		assertEquals(1, shadow.getReloadInvocations());
		assertEquals(View.GONE, web.errpageLay.getVisibility());
		assertEquals(View.VISIBLE, web.mainWv.getVisibility());

		// close_btn steps back in the history, to PAGE, rather than closing the screen.
		web.findViewById(ResIds.close_btn).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(PAGE, web.mainWv.getUrl());
		web.findViewById(ResIds.forward_btn).performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		web.findViewById(ResIds.share_btn).performClick();
		// share_btn hands the current URL to SearchActivity as "querytext".
		assertEquals(OTHER, nextStarted(web, SearchActivity.class).getStringExtra("querytext"));
		web.mainWv.loadUrl("http://www.example.com/");
		// After leaving for another site, star_btn loads PAGE again, the URL given in the opening
		// extra.
		web.findViewById(ResIds.star_btn).performClick();
		assertEquals(PAGE, shadow.getLastLoadedUrl());

		web.findViewById(ResIds.download_btn).performClick();
		nextStarted(web, DownBoxActivity.class);
		web.findViewById(ResIds.more_btn).performClick();
		nextStarted(web, SettingActivity.class);
		web.findViewById(ResIds.back_btn).performClick();
		// back_btn finishes the activity.
		assertTrue(web.isFinishing());
	}
}
