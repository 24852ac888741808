/*
 * Drives SettingActivity under Robolectric and checks each settings row against the shared
 * DownloadSettings.instance. The path row starts FileManageActivity for a result and then shows
 * the path read back. The Wi-Fi row flips a stored flag that a freshly built activity reads again,
 * and the cache row asks before it deletes anything. The download path is saved before each test
 * and put back after it, because one test writes a new path into the shared singleton.
 */
package my.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DownloadSettings;
import unnamed.ResIds;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * The path held before the test; restoreDownloadPath writes it back so the change made in
	 * pathRowPicksFolderAndShowsPathItReturns does not carry into other tests.
	 */
	private String downloadPath;

	@Before
	public void keepDownloadPath() {
		downloadPath = DownloadSettings.instance.getDownloadPath();
	}

	@After
	public void restoreDownloadPath() {
		DownloadSettings.instance.setDownloadPath(downloadPath);
	}

	/**
	 * Runs the activity through setup (create, start, resume), so its views and click listeners
	 * exist when it is returned.
	 */
	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void pathRowPicksFolderAndShowsPathItReturns() {
		SettingActivity settings = open();
		settings.findViewById(ResIds.path_layout).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(FileManageActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The result below is sent back with this same code, 230, and a null data intent, so the
		// shown text can only come from the path put into DownloadSettings.
		assertEquals(230, pick.requestCode);

		String chosen = RuntimeEnvironment.getApplication().getFilesDir() + "/Movies";
		DownloadSettings.instance.setDownloadPath(chosen);
		shadowOf(settings).receiveResult(pick.intent, 230, null);
		assertEquals(chosen, settings.downpathTv.getText().toString());
	}

	@Test
	public void wifiOnlyRowTogglesSettingKeptForNextStart() {
		SettingActivity settings = open();
		boolean before = settings.wifiOnlyToggle.isChecked();
		settings.findViewById(ResIds.mode_layout).performClick();
		assertEquals(!before, DownloadSettings.instance.isWifiOnly());
		// A newly built activity shows the toggled value, so the flag is stored and not only held
		// in this activity's switch.
		assertEquals(!before, open().wifiOnlyToggle.isChecked());
		settings.findViewById(ResIds.mode_layout).performClick();
		assertEquals(before, DownloadSettings.instance.isWifiOnly());
		assertEquals(before, open().wifiOnlyToggle.isChecked());
	}

	@Test
	public void clearCacheAsksThenWipesCacheFolder() throws Exception {
		File cached = new File(DownloadSettings.instance.cacheDirPath, "stale");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		SettingActivity settings = open();
		settings.findViewById(ResIds.cache_layout).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The negative button closes the dialog and leaves the cached file where it was.
		ask.findViewById(ResIds.negativeButton).performClick();
		assertFalse(ask.isShowing());
		assertTrue(cached.exists());

		settings.findViewById(ResIds.cache_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(ResIds.positiveButton).performClick();
		assertFalse(cached.exists());
		// The wipe removes files but leaves cacheFilePath in place as a directory.
		assertTrue(new File(DownloadSettings.instance.cacheFilePath).isDirectory());
	}

	@Test
	public void showsVersionCodeAndName() {
		// Version code and version name, joined by one space.
		assertEquals("1 1.0", ((TextView) open().findViewById(ResIds.version_tv)).getText().toString());
	}
}
