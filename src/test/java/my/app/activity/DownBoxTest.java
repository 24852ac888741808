/*
 * Drives DownBoxActivity against media served by StandInServer: a chosen format becomes a TaskDown
 * row in the FinalDb database, downloads into the download path, moves from the first tab to the
 * second, pauses and resumes through its row button, is deleted after a confirm dialog, and waits
 * while no usable network is present. DownloadManager, the database and the download folder are
 * shared between tests, so each test starts from forgetTasks and ends with settle, which waits
 * until DownloadManager reports no tasks and then clears again. The helpers find tasks and rows by
 * title prefix, so each test uses its own title.
 */
package my.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import my.app.StandIns;
import my.app.bean.TaskDown;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;
import unnamed.AppRegistry;
import unnamed.DownloadManager;
import unnamed.DownloadSettings;
import unnamed.Playlist;
import unnamed.ResIds;

@RunWith(RobolectricTestRunner.class)
public class DownBoxTest {
	/**
	 * Base URL of the server's media files; a name such as "mu01-360p.mp4" is appended to it.
	 */
	private static final String MEDIA = "http://" + StandIns.HOST + "/media/";

	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	@Before
	public void forgetTasks() {
		// Running downloads are cancelled before their rows and files are deleted.
		DownloadManager.getInstance().cancelAll();
		// The where clause "1=1" matches every stored task; only each one's final file is deleted
		// here, not its .tmp or .bpf file.
		for (TaskDown t : db().findAllByWhere(TaskDown.class, "1=1")) {
			db().delete(t);
			new File(DownloadSettings.instance.getDownloadPath(), t.getFilename()).delete();
		}
	}

	@After
	public void settle() throws Exception {
		StandIns.idleUntil(() -> DownloadManager.getTaskCount() == 0); // every download here ends
		// Clears again, so the next test finds no leftover rows or final files.
		forgetTasks();
	}

	private static FinalDb db() {
		// Opened on the configured database name, the same database in which the tests find the
		// tasks the box saves; a new handle is made for each query.
		return FinalDb.create(RuntimeEnvironment.getApplication(), AppRegistry.appConfig.dbName);
	}

	/** Opens the download box as the format dialog does, with the chosen 360p format of media. */
	private static ActivityController<DownBoxActivity> chosen(String title, String media) {
		// A one-entry playlist of format 360p, type mp4, size "1000" and the media URL; the extra
		// keys match the ones ExtractTest checks on the intent the format dialog sends.
		Playlist p = new Playlist();
		p.addEntry("360p", "mp4", "1000", MEDIA + media);
		// setup() runs the whole lifecycle, so the task is saved, or refused as a duplicate,
		// before this returns.
		return Robolectric.buildActivity(DownBoxActivity.class, new Intent()
				.putExtra("selecttitle", title).putExtra("thumb", "")
				.putExtra("selectitem", p.getEntries().get(0))).setup();
	}

	private static DownBoxActivity choose(String title, String media) {
		return chosen(title, media).get();
	}

	/** Opens the download box over a stored task paused before it got any data. */
	private static DownBoxActivity pausedTask(String title, String media) {
		// The task is stored paused with size "0" before the box opens, so the first tap on its
		// action button is what starts it.
		TaskDown task = new TaskDown();
		task.setFilename(title + "[360p].mp4");
		task.setUrl(MEDIA + media);
		task.setFilesize("0");
		task.pause();
		db().save(task);
		return Robolectric.buildActivity(DownBoxActivity.class).setup().get();
	}

	private static TaskDown task(DownBoxActivity box, String title) {
		// Only the first tab's fragment is searched, and the first task whose file name starts
		// with the title is returned; null when none does.
		for (TaskDown t : ((DownListFragment) box.downFragList.get(0)).tasks) {
			if (t.getFilename().startsWith(title)) return t;
		}
		return null;
	}

	private static File file(String title) {
		// The title plus "[360p].mp4" is the name both chosen and pausedTask give the task, even
		// for the 720p media.
		return new File(DownloadSettings.instance.getDownloadPath(), title + "[360p].mp4");
	}

	/** The row's button with the given id on the given tab, or null while the row is not shown. */
	private static View button(DownBoxActivity box, int tab, String title, int id) {
		// Only rows currently laid out in the tab's list are searched, so a row not yet bound
		// gives null; callers poll with idleUntil until it shows.
		ViewGroup list = (ViewGroup) box.downFragList.get(tab).getView().findViewById(ResIds.downListView);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(ResIds.titleText);
			if (name.getText().toString().startsWith(title)) return list.getChildAt(i).findViewById(id);
		}
		return null;
	}

	@Test
	public void chosenFormatBecomesStoredTaskThatDownloadsWholeFileByItself() throws Exception {
		DownBoxActivity box = choose("Concert", "mu01-360p.mp4");
		ViewGroup tabs = (ViewGroup) box.navSv.findViewById(ResIds.indicator_container);
		// Two tabs: the first lists tasks in progress, the second the downloaded ones that
		// finishedTaskMovesToDownloadedTabWhereTapOpensFile opens.
		assertEquals(2, tabs.getChildCount());
		// Exactly one row is stored as soon as setup returns.
		assertEquals(1, db().findAllByWhere(TaskDown.class, "filename='Concert[360p].mp4'").size());
		TaskDown task = task(box, "Concert");
		// No tap is made; the poll waits until the task itself reports finished.
		StandIns.idleUntil(task::isFinished);
		// The saved file must equal the served bytes exactly, and the .tmp file must be gone.
		assertArrayEquals(StandInServer.mediaBytes("mu01-360p.mp4"), Files.readAllBytes(file("Concert").toPath()));
		assertFalse(new File(file("Concert") + ".tmp").exists());
		// The row is read back from the database and must hold status 3 once isFinished holds.
		assertEquals(3, db().findAllByWhere(TaskDown.class, "filename='Concert[360p].mp4'").get(0).getStatus());
	}

	@Test
	public void sameFileChosenTwiceIsStoredOnce() throws Exception {
		// turning the device keeps the box; a re-created one would save the task again
		assertTrue(StandIns.keptWhenTurned(chosen("Anthem", "mu02-360p.mp4")));
		// No toast yet: the first box saved its task without one.
		assertEquals(0, ShadowToast.shownToastCount());
		// A second box for the same title and media saves nothing; its toast is the file name, a
		// comma, then the taskExists string.
		choose("Anthem", "mu02-360p.mp4");
		assertEquals("Anthem[360p].mp4," + RuntimeEnvironment.getApplication().getString(ResIds.taskExists),
				ShadowToast.getTextOfLatestToast());
		assertEquals(1, db().findAllByWhere(TaskDown.class, "filename='Anthem[360p].mp4'").size());
	}

	@Test
	public void finishedTaskMovesToDownloadedTabWhereTapOpensFile() throws Exception {
		ActivityController<DownBoxActivity> screen = chosen("Solo", "mu03-360p.mp4");
		DownBoxActivity box = screen.get();
		TaskDown task = task(box, "Solo");
		StandIns.idleUntil(task::isFinished);
		ViewGroup tabs = (ViewGroup) box.navSv.findViewById(ResIds.indicator_container);
		// Clicking the second tab's title switches to the downloaded list, whose row only shows
		// once that list is bound, so the next line polls for it.
		tabs.getChildAt(1).findViewById(ResIds.titleText).performClick();
		StandIns.idleUntil(() -> button(box, 1, "Solo", ResIds.actionButton) != null);
		button(box, 1, "Solo", ResIds.actionButton).performClick();
		// The shadow records the started intent instead of launching a player.
		Intent view = shadowOf(box).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// the player gets the file itself, through the app's file provider, with leave to read it
		assertEquals("content", view.getData().getScheme());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The FileProvider is created so that the content resolver can open the intent's URI; the
		// bytes read must equal the downloaded file.
		Robolectric.buildContentProvider(FileProvider.class).create();
		try (InputStream opened = box.getContentResolver().openInputStream(view.getData())) {
			assertArrayEquals(Files.readAllBytes(file("Solo").toPath()), opened.readAllBytes());
		}

		// a box the system makes again keeps its downloaded tab
		screen.recreate();
		// The rebuilt box's downloaded tab is reached through the pager adapter's instantiateItem
		// at position 1 and must list only Solo.
		DownBoxActivity again = screen.get();
		DownListFragment downloaded = (DownListFragment) again.downPager.getAdapter().instantiateItem(again.downPager, 1);
		assertEquals(1, downloaded.tasks.size());
		assertEquals("Solo[360p].mp4", downloaded.tasks.get(0).getFilename());
	}

	@Test
	public void progressShowsAndPauseThenResumeFinishesWholeFile() throws Exception {
		// The 720p media is stored under the "[360p].mp4" name pausedTask gives every task.
		DownBoxActivity box = pausedTask("Drums", "mu05-720p.mp4");
		// The .tmp file holds the data received so far and the .bpf file the saved state; both are
		// checked while the task is paused.
		File tmp = new File(file("Drums") + ".tmp"), state = new File(file("Drums") + ".bpf");
		button(box, 0, "Drums", ResIds.actionButton).performClick();
		// progress shows in the row: percent done and speed
		StandIns.idleUntil(() -> ((TextView) button(box, 0, "Drums", ResIds.statusText)).getText().toString()
				.matches(".*\\b[1-9][0-9]?%.*/s"));
		// A second tap on the same button pauses the task.
		button(box, 0, "Drums", ResIds.actionButton).performClick();
		StandIns.idleUntil(() -> state.exists() // paused, with its state saved
				&& db().findAllByWhere(TaskDown.class, "status=2").size() == 1);
		// While paused, the data stays in .tmp and no final file exists yet.
		assertTrue(tmp.exists());
		assertFalse(file("Drums").exists());
		// A third tap resumes; the finished file must match the whole served file byte for byte.
		button(box, 0, "Drums", ResIds.actionButton).performClick();
		StandIns.idleUntil(task(box, "Drums")::isFinished);
		assertArrayEquals(StandInServer.mediaBytes("mu05-720p.mp4"), Files.readAllBytes(file("Drums").toPath()));
	}

	@Test
	public void deleteAsksThenRemovesRunningTaskFilesAndRow() throws Exception {
		DownBoxActivity box = pausedTask("Beat", "mu05-720p.mp4");
		TaskDown beat = task(box, "Beat");
		button(box, 0, "Beat", ResIds.deleteButton).performClick();
		// The negative button closes the dialog and leaves the task stored.
		ShadowDialog.getLatestDialog().findViewById(ResIds.negativeButton).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, db().findAllByWhere(TaskDown.class, "1=1").size());

		File tmp = new File(file("Beat") + ".tmp"), state = new File(file("Beat") + ".bpf");
		button(box, 0, "Beat", ResIds.actionButton).performClick();
		// Waits until .tmp has data, so the delete below hits a task that is downloading.
		StandIns.idleUntil(() -> tmp.length() > 0);
		button(box, 0, "Beat", ResIds.deleteButton).performClick();
		// The positive button confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(ResIds.positiveButton).performClick();
		// The row disappearing alone is not enough; the task's speed must also equal the pause
		// label before the files are checked.
		StandIns.idleUntil(() -> button(box, 0, "Beat", ResIds.deleteButton) == null
				&& AppRegistry.messages.pauseLabel.equals(beat.getSpeed())); // its threads have stopped
		// The stored row, the partial file, the state file and any final file must all be gone.
		assertTrue(db().findAllByWhere(TaskDown.class, "1=1").isEmpty());
		assertFalse(tmp.exists());
		assertFalse(state.exists());
		assertFalse(file("Beat").exists());
	}

	@Test
	public void withoutUsableNetworkTapOnlyShowsToast() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network with wifi-only on: choosing a format must only toast the
		// network error and leave the task auto-down.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		DownloadSettings.instance.setWifiOnly(true);
		DownBoxActivity box = choose("Match", "sp01-360p.mp4");
		String noNetwork = box.getString(ResIds.networkErrorText);
		assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
		assertTrue(task(box, "Match").isAutoDown());
		// The row's status text must not end in "null"; the text itself is the failure message.
		String status = ((TextView) button(box, 0, "Match", ResIds.statusText)).getText().toString();
		assertFalse(status, status.endsWith("null"));

		DownloadSettings.instance.setWifiOnly(false);
		// The mobile network info is kept so it can be restored below.
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		// Wifi-only is now off but no network is active, so a tap again only toasts.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Reset so the assert below sees this tap's toast.
		ShadowToast.reset();
		button(box, 0, "Match", ResIds.actionButton).performClick();
		assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
		assertTrue(task(box, "Match").isAutoDown());

		// With the mobile network back and wifi-only off, the same tap downloads to the end.
		shadowOf(cm).setActiveNetworkInfo(mobile);
		button(box, 0, "Match", ResIds.actionButton).performClick();
		StandIns.idleUntil(task(box, "Match")::isFinished);
		assertTrue(file("Match").exists());
	}
}
