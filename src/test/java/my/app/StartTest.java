/*
 * Checks start-up against the StandInServer: the Robolectric application must be App with its
 * registry config set, the main process must fetch the URL patterns and cache them in a file
 * before MainActivity shows "All" as its first tab, and a second onCreate under a ":remote"
 * process name must read the patterns from that cache and reload the download texts from string
 * resources. The steps run in order inside one test, because the second-process step overwrites
 * and reads back the cache file that the main-process step waited for.
 */
package my.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import my.app.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tvd.App;
import unnamed.AppInfo;
import unnamed.AppRegistry;
import unnamed.DownloadMessages;
import unnamed.DownloadSettings;
import unnamed.ResIds;
import unnamed.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Starts the server once for the class, before any activity is built; StandIns.start uses
	 * DEFAULT_PORT, the same port StandIns.HOST is built from and so every URL asserted below.
	 */
	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	@Test
	public void appStartsAndMainScreenShowsAllTab() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof App);
		App app = (App) RuntimeEnvironment.getApplication();
		AppInfo config = AppRegistry.appConfig;
		assertEquals("TVD", config.appName);
		assertEquals("tvd.db", config.dbName);
		assertEquals("1.0", config.versionName);
		assertEquals(1, config.versionCode);
		assertEquals("tvd-app", config.appId);
		assertEquals("default", config.channelId);
		// The expected base URL is built from StandIns.HOST, the address the server listens on,
		// and ends in "?" so parameters are appended straight after.
		assertEquals("http://" + StandIns.HOST + "/v.php?", AppRegistry.requestParams.baseUrl);

		// Main process: the patterns come from the API (m=pattern) and are cached in a file.
		AppRegistry.urlFilter.patterns = new ArrayList<>();
		// The cache path is cacheDirPath with "p" appended as is; the second-process step below
		// writes to and reads this same file.
		File cache = new File(DownloadSettings.instance.cacheDirPath + "p");
		// Compared with List.equals, so the count, the order and the escaped regex text must all
		// match exactly.
		List<String> served = List.of("http://127\\.0\\.0\\.1:18080/watch\\?v=[A-Za-z0-9_-]+");
		// The poll idles the main looper until both conditions hold; the patterns were cleared
		// just above, so only a fresh fetch can pass, and idleUntil fails after about 20 seconds.
		StandIns.idleUntil(() -> served.equals(AppRegistry.urlFilter.patterns) && cache.exists());
		// Only checks that the cached text contains "watch", not its exact layout.
		assertTrue(StorageUtils.readFile(cache).contains("watch"));

		// setup() takes the activity through create, start and resume, so the tab views exist
		// before they are read.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		LinearLayout tabs = (LinearLayout) activity.channelsSv.findViewById(ResIds.container);
		TextView first = (TextView) tabs.getChildAt(0).findViewById(ResIds.itemTitle);
		assertEquals("All", first.getText().toString());

		// A second process (":" in its name) takes the patterns from the cache file at once, and
		// either way the download texts come from the string resources.
		StorageUtils.writeFile(cache, "{\"patterns\":[\"cached\"]}");
		// Each download text is set to "-" first, so the asserts further down pass only if
		// onCreate assigns them again from resources.
		DownloadMessages messages = AppRegistry.messages;
		messages.preparingText = messages.networkErrorText = messages.pauseLabel = "-";
		messages.invalidUrlText = messages.finishedLabel = "-";
		ActivityManager manager = app.getSystemService(ActivityManager.class);
		// The ActivityManager shadow reports one running process with this pid under the package
		// name plus ":remote".
		shadowOf(manager).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo(
				app.getPackageName() + ":remote", android.os.Process.myPid(), null)));
		// onCreate runs again on the same App instance, now with the process list above.
		app.onCreate();
		// The value comes from the JSON written into the cache just before, and it is checked
		// without idling the looper.
		assertEquals(List.of("cached"), AppRegistry.urlFilter.patterns);
		assertEquals(app.getString(ResIds.preparingText), messages.preparingText);
		assertEquals(app.getString(ResIds.networkErrorText), messages.networkErrorText);
		assertEquals(app.getString(ResIds.pauseText), messages.pauseLabel);
		assertEquals(app.getString(ResIds.invalidUrlText), messages.invalidUrlText);
		assertEquals(app.getString(ResIds.finishedText), messages.finishedLabel);
	}
}
