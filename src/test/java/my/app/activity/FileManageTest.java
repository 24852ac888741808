/*
 * Tests FileManageActivity, a folder picker, over one Robolectric storage volume holding
 * Movies/Clips and Music. It lists folders with a go-up row first, enters and leaves folders,
 * makes the picked folder the download path and finishes with result code 230, refuses confirm
 * when nothing is picked, and keeps a single pick when row views are recycled. The volume is made
 * anew before each test, and the download path is saved before and restored after each test,
 * because pickedFolderBecomesDownloadPath changes the shared DownloadSettings.instance.
 */
package my.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import unnamed.AppRegistry;
import unnamed.DownloadSettings;
import unnamed.ResIds;

@RunWith(RobolectricTestRunner.class)
public class FileManageTest {
	/**
	 * Root of the volume made for the current test.
	 */
	private File storage;
	/**
	 * Download path from before the test, put back by restoreDownloadPath.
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

	/** One storage volume, holding Movies (with Clips inside) and Music. */
	@Before
	public void storage() {
		storage = new File(Environment.getExternalStorageDirectory(), "volume");
		// mkdirs also makes the parent folders, and it returns false when a folder already exists,
		// which fails this assert.
		assertTrue(new File(storage, "Movies/Clips").mkdirs() && new File(storage, "Music").mkdirs());
		StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.STORAGE_SERVICE);
		// Registers the folder as a mounted volume with the StorageManager shadow; the tests below
		// list its folders.
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("volume", storage, "Volume",
				UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
	}

	private static String name(ViewGroup list, int i) {
		// Title text of the i-th row currently laid out.
		return ((TextView) list.getChildAt(i).findViewById(ResIds.titleText)).getText().toString();
	}

	/** The shown row with the given name. */
	private static View row(FileManageActivity manager, String name) {
		// Idles the main looper first, so the list reflects any change a previous click posted.
		ShadowLooper.idleMainLooper();
		ViewGroup list = (ViewGroup) manager.findViewById(ResIds.fileListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name(list, i).equals(name)) return list.getChildAt(i);
		}
		return null;
	}

	@Test
	public void listsStorageFoldersParentFirstAndEntersAndLeavesFolder() {
		FileManageActivity manager = Robolectric.buildActivity(FileManageActivity.class).setup().get();
		String up = AppRegistry.messages.returnLastLevelText;
		assertNotNull(row(manager, "Movies"));
		assertNotNull(row(manager, "Music"));
		// The first row carries the returnLastLevelText label.
		assertEquals(up, name((ViewGroup) manager.findViewById(ResIds.fileListView), 0));
		// the header's label names the sizes in the order they are written
		ViewGroup header = manager.findViewById(ResIds.fileHeader);
		assertEquals("Total / free:", ((TextView) header.getChildAt(0)).getText().toString());

		// The enter button opens Movies, which lists Clips and not Music; tapping the go-up row
		// returns to the volume root.
		row(manager, "Movies").findViewById(ResIds.enterButton).performClick();
		assertNotNull(row(manager, "Clips"));
		assertNull(row(manager, "Music"));
		row(manager, up).performClick();
		assertNotNull(row(manager, "Music"));
	}

	@Test
	public void pickedFolderBecomesDownloadPath() {
		FileManageActivity manager = Robolectric.buildActivity(FileManageActivity.class).setup().get();
		row(manager, "Movies").findViewById(ResIds.enterButton).performClick();
		// Tapping the Clips row itself picks it; confirm then stores its path, sets result 230 and
		// finishes the screen.
		row(manager, "Clips").performClick();
		manager.findViewById(ResIds.actionButton).performClick();
		assertEquals(new File(storage, "Movies/Clips").getPath(), DownloadSettings.instance.getDownloadPath());
		assertEquals(230, shadowOf(manager).getResultCode());
		assertTrue(manager.isFinishing());
	}

	@Test
	public void confirmWithoutPickedFolderOnlyShowsToast() {
		FileManageActivity manager = Robolectric.buildActivity(FileManageActivity.class).setup().get();
		String before = DownloadSettings.instance.getDownloadPath();
		String none = manager.getString(ResIds.noSelectionText);
		manager.findViewById(ResIds.actionButton).performClick();
		// With nothing picked, confirm only shows the noSelectionText toast.
		assertEquals(none, ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		row(manager, "Music").performClick();
		row(manager, "Music").performClick(); // a second tap takes the pick back
		manager.findViewById(ResIds.actionButton).performClick();
		assertEquals(none, ShadowToast.getTextOfLatestToast());
		// Neither confirm closes the screen or changes the download path.
		assertFalse(manager.isFinishing());
		assertEquals(before, DownloadSettings.instance.getDownloadPath());
	}

	@Test
	public void aPickedFolderShownAgainInAnotherRowIsClearedByTheNextPick() {
		FileManageActivity manager = Robolectric.buildActivity(FileManageActivity.class).setup().get();
		ListView list = manager.findViewById(ResIds.fileListView);
		// A fresh view for position 1 is picked.
		View picked = list.getAdapter().getView(1, null, list);
		picked.performClick();
		// scrolled: its row now shows the next folder, and the picked folder shows in another row
		list.getAdapter().getView(2, picked, list);
		View again = list.getAdapter().getView(1, null, list);
		// Tapping the recycled view picks the folder at position 2, so the view now showing
		// position 1 must be unchecked and the tapped one checked.
		picked.performClick();
		assertFalse(((RadioButton) again.findViewById(ResIds.fileRadio)).isChecked());
		assertTrue(((RadioButton) picked.findViewById(ResIds.fileRadio)).isChecked());
	}
}
