/*
 * Tests the format dialog built by SelectItemDialog: opened from a category list row, the search
 * list, a detail screen or a web page, it waits for the server's m=get answer, lists formats with
 * their sizes, keeps one choice, and on confirm starts DownBoxActivity with the title, the
 * thumbnail and the chosen Playlist.Entry. Confirming with nothing chosen only toasts, extraction
 * errors close the dialog with a toast, and a recycled row view must not carry the previous row's
 * choice. Helpers from VideoListTest, SearchTest, VideoDetailTest and WebTest reach each entry
 * point.
 */
package my.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import my.app.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.Playlist;
import unnamed.ResIds;
import unnamed.SelectItemDialog;

@RunWith(RobolectricTestRunner.class)
public class ExtractTest {
	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	/** The format dialog once it lists the formats m=get returned. */
	static ListView formats(Dialog dialog) throws Exception {
		ListView list = dialog.findViewById(ResIds.itemList);
		// Waits until the adapter is set and exactly two rows are laid out, so this helper only
		// fits results with two formats.
		StandIns.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 2);
		return list;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A tap, and what the app posts in answer to it. */
	static void tap(View view) {
		view.performClick();
		// Idling the main looper runs whatever the click posted, so asserts made just after see
		// its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listRowExtractionListsFormatsAndChosenOneOpensDownBox() throws Exception {
		VideoListFragment music = VideoListTest.selectCategory(1);
		// The second row's extract button opens the dialog for that video.
		music.videoList.getChildAt(1).findViewById(ResIds.extractButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = formats(dialog);
		assertEquals("Live Concert in the Park", text(dialog.getWindow().getDecorView(), ResIds.itemTitle));
		assertEquals("360p", text(list.getChildAt(0), ResIds.titleText));
		assertEquals("60.1KB", text(list.getChildAt(0), ResIds.sizeText));
		assertEquals("720p", text(list.getChildAt(1), ResIds.titleText));
		assertEquals("125.76KB", text(list.getChildAt(1), ResIds.sizeText));

		list.getChildAt(0).performClick();
		// The choice moves to the second row, so the first row's name and size must go back to the
		// normal color.
		list.getChildAt(1).performClick();
		// the first choice's name and size turn grey again
		int grey = dialog.getContext().getResources().getColor(ResIds.normalColor);
		assertEquals(grey, ((TextView) list.getChildAt(0).findViewById(ResIds.titleText)).getCurrentTextColor());
		assertEquals(grey, ((TextView) list.getChildAt(0).findViewById(ResIds.sizeText)).getCurrentTextColor());
		// Confirm starts DownBoxActivity; the shadow records the intent instead of launching it.
		dialog.findViewById(ResIds.confirmButton).performClick();
		Intent box = shadowOf(music.getActivity()).getNextStartedActivity();
		assertEquals(DownBoxActivity.class.getName(), box.getComponent().getClassName());
		assertEquals("Live Concert in the Park", box.getStringExtra("selecttitle"));
		assertEquals("http://" + StandIns.HOST + "/thumb/mu01.png", box.getStringExtra("thumb"));
		// selectitem carries the chosen Playlist.Entry as a Serializable; it is the 720p entry,
		// the one tapped last.
		Playlist.Entry entry = (Playlist.Entry) box.getSerializableExtra("selectitem");
		assertEquals("720p", entry.getFormat());
		assertEquals("125.76KB", entry.getSize());
		assertEquals("http://" + StandIns.HOST + "/media/mu01-720p.mp4", entry.getMediaUrl());
		// A confirm that succeeds also dismisses the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void confirmWithNothingChosenOnlyShowsToast() throws Exception {
		SearchActivity search = SearchTest.search("concert");
		View extract = search.videoList.getChildAt(1).findViewById(ResIds.extractButton);
		tap(extract);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = formats(dialog);
		View confirm = dialog.findViewById(ResIds.confirmButton);
		tap(confirm);
		// With nothing chosen, confirm only toasts and the dialog stays open.
		assertEquals("Please choose a format", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// a row tapped twice is chosen, then not chosen
		tap(list.getChildAt(0));
		tap(list.getChildAt(0));
		tap(confirm);
		// A row tapped twice ends up not chosen, so confirm gives a second toast and starts
		// nothing.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(shadowOf(search).getNextStartedActivity());

		// A third tap chooses the row again, and confirm now starts the box with the 360p entry.
		tap(list.getChildAt(0));
		tap(confirm);
		assertEquals("360p", ((Playlist.Entry) shadowOf(search).getNextStartedActivity().getSerializableExtra("selectitem")).getFormat());

		// the list's next dialog starts with nothing chosen again
		tap(extract);
		Dialog next = ShadowDialog.getLatestDialog();
		formats(next);
		tap(next.findViewById(ResIds.confirmButton));
		// The new dialog keeps no earlier choice: confirm toasts a third time and starts nothing,
		// then cancel closes it.
		assertEquals(3, ShadowToast.shownToastCount());
		assertNull(shadowOf(search).getNextStartedActivity());
		tap(next.findViewById(ResIds.cancelButton));
		assertFalse(next.isShowing());
	}

	@Test
	public void extractionErrorClosesDialogWithToast() throws Exception {
		VideoDetailActivity detail = VideoDetailTest.detail("sp03", "Skateboard Tricks Compilation", false);
		// For sp03 the dialog opens, then closes by itself with the extraction-failed toast.
		detail.downBtn.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		StandIns.idleUntil(() -> !dialog.isShowing());
		assertEquals("Video extraction failed", ShadowToast.getTextOfLatestToast());

		String page = "http://" + StandIns.HOST + "/watch?v=sp03";
		WebActivity web = WebTest.open(new Intent().putExtra("url", page));
		// the button shows once the page's title arrives (see WebTest); a tap works either way
		web.findViewById(ResIds.favorite_btn).performClick();
		Dialog webDialog = ShadowDialog.getLatestDialog();
		assertTrue(webDialog.isShowing());
		StandIns.idleUntil(() -> !webDialog.isShowing());
		assertEquals("No downloadable video found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recycledFormatRowsShowTheirOwnChoiceAndNoFormatsSaysSo() throws Exception {
		// The dialog is built over a plain Activity, so no request is made; the playlist is handed
		// to the builder's handler directly.
		SelectItemDialog.Builder builder = new SelectItemDialog.Builder(Robolectric.buildActivity(Activity.class).setup().get());
		Dialog dialog = builder.build();
		dialog.show();
		Playlist playlist = new Playlist();
		playlist.setTitle("Two formats");
		playlist.setThumbnailUrl("http://" + StandIns.HOST + "/thumb/mu01.png");
		playlist.addEntry("360p", "mp4", "1000", "a");
		playlist.addEntry("720p", "mp4", "2000", "b");
		// Message code 710 with a list of playlists is sent to builder.handler, and formats then
		// waits for the two rows.
		builder.handler.obtainMessage(710, new ArrayList<>(List.of(playlist))).sendToTarget();
		ListView list = formats(dialog);
		// getView with no convertView makes a fresh row for position 0, which the tap then
		// chooses.
		View row = list.getAdapter().getView(0, null, list);
		tap(row);
		// the chosen row's view scrolled away and came back as the other format
		View recycled = list.getAdapter().getView(1, row, list);
		// Rebinding that same view to position 1 must clear its radio button and set its title
		// back to the normal color.
		assertFalse(((RadioButton) recycled.findViewById(ResIds.selectRadio)).isChecked());
		assertEquals(dialog.getContext().getResources().getColor(ResIds.normalColor),
				((TextView) recycled.findViewById(ResIds.titleText)).getCurrentTextColor());

		Dialog empty = builder.build();
		empty.show();
		// A second dialog from the same builder gets an empty list: the no-data text must show and
		// the progress bar hide.
		builder.handler.obtainMessage(710, new ArrayList<Playlist>()).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, empty.findViewById(ResIds.noDataText).getVisibility());
		assertEquals(View.GONE, empty.findViewById(ResIds.progressBar).getVisibility());
	}
}
