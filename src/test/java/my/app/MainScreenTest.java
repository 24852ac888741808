/*
 * Robolectric tests of the main screen against the servers StandIns starts: categories become tabs
 * and pager pages and stay in step, toolbar buttons start their screens, a failed load shows a
 * toast, two back presses within three seconds end the process, and the site grid shows, saves and
 * opens sites. The API address lives in the static AppRegistry.requestParams.baseUrl, which some
 * tests break and restoreApi puts back after each. Saved sites persist in
 * DownloadSettings.instance across screens, which the last two tests use.
 */
package my.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import my.app.activity.DownBoxActivity;
import my.app.activity.MainActivity;
import my.app.activity.SearchActivity;
import my.app.activity.SettingActivity;
import my.app.activity.VideoListFragment;
import my.app.activity.VideoSiteFragment;
import my.app.activity.WebActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppRegistry;
import unnamed.Channel;
import unnamed.DownloadSettings;
import unnamed.ResIds;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private static final String API = "http://" + StandIns.HOST + "/v.php?";
	// The server reads the request from "v"; after "?x" the parameter is "xv" and v is missing.
	private static final String BROKEN_API = API + "x";

	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	@After
	public void restoreApi() {
		// baseUrl is static, so without this a broken address would leak into every later test.
		AppRegistry.requestParams.baseUrl = API;
	}

	private static MainActivity start() {
		// setup() drives the activity through create, start and resume, so its loads have begun
		// when it returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String title(ViewGroup tabs, int index) {
		// Each tab child is inflated from the channel item layout, whose itemTitle holds the
		// category name.
		return ((TextView) tabs.getChildAt(index).findViewById(ResIds.itemTitle)).getText().toString();
	}

	@Test
	public void categoriesMakeTabsAndPagesAndTabsAndSwipesMoveTogether() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = screen.get();
		ViewGroup tabs = (ViewGroup) activity.findViewById(ResIds.container);
		// Categories arrive asynchronously; four tabs are "All" plus the three from the server.
		StandIns.idleUntil(() -> tabs.getChildCount() == 4);
		assertEquals(List.of("All", "Music", "Sports", "Funny"),
				List.of(title(tabs, 0), title(tabs, 1), title(tabs, 2), title(tabs, 3)));
		assertEquals(4, activity.videoPager.getAdapter().getCount());
		// Page 0 shows the sites while the rest are video lists; the page behind "Sports" has the
		// category key "sports".
		assertTrue(activity.mainFragList.get(0) instanceof VideoSiteFragment);
		assertEquals("sports", ((VideoListFragment) activity.mainFragList.get(2)).category);

		// Runs ChannelNavAdapter's listener, which moves the pager to 2 and selects tab 2 in the
		// scroll view.
		tabs.getChildAt(2).performClick();
		StandIns.idleUntil(() -> activity.channelsSv.curIndex == 2);
		assertEquals(2, activity.videoPager.getCurrentItem());
		TextView sports = (TextView) tabs.getChildAt(2).findViewById(ResIds.itemTitle);
		TextView all = (TextView) tabs.getChildAt(0).findViewById(ResIds.itemTitle);
		assertEquals(activity.getColor(ResIds.colorActive), sports.getCurrentTextColor());
		assertEquals(activity.getColor(ResIds.colorInactive), all.getCurrentTextColor());

		activity.videoPager.setCurrentItem(3, true); // what a swipe does
		StandIns.idleUntil(() -> activity.channelsSv.curIndex == 3);
		assertTrue(StandIns.keptWhenTurned(screen)); // a re-created screen would end the process
	}

	@Test
	public void toolbarButtonsOpenSearchDownloadsAndSettings() {
		MainActivity activity = start();
		Class<?>[] screens = {SearchActivity.class, DownBoxActivity.class, SettingActivity.class};
		int[] buttons = {ResIds.searchButton, ResIds.downBoxButton, ResIds.settingButton};
		for (int i = 0; i < buttons.length; i++) {
			// getNextStartedActivity removes the intent it returns, so each pass sees only the one
			// its own click started.
			activity.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void failedCategoryLoadShowsToastAndKeepsOnlyAll() throws Exception {
		AppRegistry.requestParams.baseUrl = BROKEN_API;
		MainActivity activity = start();
		String failed = activity.getString(ResIds.loadFailed);
		StandIns.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// Only the "All" tab remains, as no category arrived.
		assertEquals(1, ((ViewGroup) activity.findViewById(ResIds.container)).getChildCount());
	}

	@Test
	public void backTwiceWithinThreeSecondsEndsTheAppOtherwiseHintsAgain() throws Exception {
		MainActivity activity = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		String hint = activity.getString(ResIds.exitHint);
		int pid = android.os.Process.myPid();

		// First press shows the exit hint instead of leaving.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(hint, ShadowToast.getTextOfLatestToast());
		// 3100 ms is past the three second window, so the next press counts as a first press
		// again: a second hint and no exit.
		Thread.sleep(3100);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(ShadowProcess.wasKilled(pid));

		Thread.sleep(10); // a press in the same millisecond counts as no gap
		// This press follows the last within three seconds, so no new toast appears and the
		// process is killed.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowProcess.wasKilled(pid));
	}

	@Test
	public void siteGridShowsSitesKeepsThemAndOpensThem() throws Exception {
		MainActivity activity = start();
		GridView grid = (GridView) activity.findViewById(ResIds.site_grid);
		// Four sites come from the server's site list.
		StandIns.idleUntil(() -> grid.getChildCount() == 4);
		View first = grid.getChildAt(0);
		TextView label = (TextView) first.findViewById(ResIds.siteNameText);
		assertEquals("Stand-in Video", label.getText().toString());
		assertEquals(Color.WHITE, label.getCurrentTextColor());
		ColorDrawable background = (ColorDrawable) first.findViewById(ResIds.siteLayout).getBackground();
		assertEquals(Color.parseColor("#CC0000"), background.getColor());
		ImageView icon = (ImageView) first.findViewById(ResIds.siteIcon);
		StandIns.idleUntil(() -> icon.getDrawable() != null);
		// Once loaded, the same four sites are saved in DownloadSettings for later starts.
		assertEquals(4, DownloadSettings.instance.loadChannels().size());

		first.performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// A site's address reaches WebActivity as the "url" extra.
		assertEquals("http://" + StandIns.HOST + "/watch?v=mu01", web.getStringExtra("url"));
		grid.getChildAt(1).performClick();
		// The second site leads to an ACTION_VIEW intent with a market: address instead of the web
		// screen.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.videostore", market.getDataString());

		// the grid made again after the sites were kept shows each site once
		VideoSiteFragment sites = (VideoSiteFragment) activity.mainFragList.get(0);
		// Detaching and attaching the fragment makes its view again while the fragment keeps its
		// sites list, so four rather than eight shows the fresh list does not add to the kept one.
		FragmentManager fragments = activity.getSupportFragmentManager();
		fragments.beginTransaction().detach(sites).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach(sites).commit();
		fragments.executePendingTransactions();
		DownloadSettings.instance.saveChannels(null); // kept again once the fresh list arrives
		StandIns.idleUntil(() -> DownloadSettings.instance.loadChannels() != null);
		assertEquals(4, sites.sites.size());
	}

	@Test
	public void savedSitesShowAtNextStartWithoutTheServer() throws Exception {
		// As in SiteTask's mapping, the id holds the label shown, the name the icon address and
		// the image URL the site address.
		Channel saved = new Channel();
		saved.setId("Saved Site");
		saved.setName("");
		saved.setImageUrl("saved.example");
		DownloadSettings.instance.saveChannels(new ArrayList<>(List.of(saved)));
		// With the API broken no fresh list arrives, so the one saved site is what the grid shows.
		AppRegistry.requestParams.baseUrl = BROKEN_API;
		GridView grid = (GridView) start().findViewById(ResIds.site_grid);
		StandIns.idleUntil(() -> grid.getChildCount() == 1);
		TextView label = (TextView) grid.getChildAt(0).findViewById(ResIds.siteNameText);
		assertEquals("Saved Site", label.getText().toString());
	}
}
