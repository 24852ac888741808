/*
 * Tests VideoDetailActivity opened with a VideoInfo extra, the way a list row opens it. It checks
 * the formatted counts, then waits for related videos to load from StandIns.HOST into a
 * CustomListView. Clicking a related row swaps that video into the same activity and reloads the
 * related list, so the video just left shows up in it. The download button opens the format
 * dialog, checked through ExtractTest.formats. A failed related request still shows the page,
 * together with a net error toast.
 */
package my.app.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import my.app.StandIns;
import my.app.view.CustomListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppRegistry;
import unnamed.ResIds;
import unnamed.VideoInfo;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {
	/**
	 * Runs once for the class, before any detail screen sends a request to StandIns.HOST.
	 */
	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	/** The detail screen of a catalogue video, as a list row would open it. */
	static VideoDetailActivity detail(String vid, String title, boolean checked) {
		VideoInfo video = new VideoInfo();
		video.setId(vid);
		video.setTitle(title);
		video.setUrl("http://" + StandIns.HOST + "/watch?v=" + vid);
		video.setLikeCount("1520");
		video.setDislikeCount("31");
		video.setViewCount("98012");
		video.setDuration("245");
		video.setChecked(checked);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("video", video);
		return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
	}

	@Test
	public void detailShowsVideoAndRelatedAndSwitchesInPlace() throws Exception {
		VideoDetailActivity detail = detail("mu01", "Live Concert in the Park", true);
		assertEquals("Live Concert in the Park", detail.titleTv.getText().toString());
		assertEquals("98,012 views", detail.viewcountTv.getText().toString());
		assertEquals("1,520", detail.likecountTv.getText().toString());
		assertEquals("31", detail.dislikecountTv.getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(ResIds.hint_layout).getVisibility());
		CustomListView related = detail.findViewById(ResIds.related_list);
		// Six children for five videos: child 0 is not a video row, so video n is child n+1 (child
		// 1 is mu02, child 5 is mu06).
		StandIns.idleUntil(() -> related.getAdapter() != null && related.getChildCount() == 6);
		// The video on display, mu01, is left out of its own related list.
		assertEquals(List.of("mu02", "mu03", "mu04", "mu05", "mu06"), VideoListTest.ids(detail.videos));
		assertEquals(View.VISIBLE, detail.findViewById(ResIds.scroll_view).getVisibility());

		TextView second = related.getChildAt(1).findViewById(ResIds.videoTitleText);
		assertEquals("Piano Sonata \"Moonlight\" Live Session", second.getText().toString());
		second.performClick();
		assertEquals("Piano Sonata \"Moonlight\" Live Session", detail.titleTv.getText().toString());
		assertEquals("45,210 views", detail.viewcountTv.getText().toString());
		// The related list reloads for the new video after a delay, so the test idles until mu01,
		// the video just left, heads it.
		StandIns.idleUntil(() -> detail.videos.get(0).getId().equals("mu01"));
		assertEquals(List.of("mu01", "mu03", "mu04", "mu05", "mu06"), VideoListTest.ids(detail.videos));

		// the download button extracts the video now shown
		detail.downBtn.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ExtractTest.formats(dialog);
		// The double quotes in the title come back as underscores in the dialog's item title.
		assertEquals("Piano Sonata _Moonlight_ Live Session", ((TextView) dialog.findViewById(ResIds.itemTitle)).getText().toString());

		// a related video that can't be downloaded shows no hint
		related.getChildAt(5).findViewById(ResIds.videoTitleText).performClick();
		assertEquals("Forbidden clip", detail.titleTv.getText().toString());
		// The hint follows the video now shown, so it hides when this related row is opened.
		assertEquals(View.GONE, detail.findViewById(ResIds.hint_layout).getVisibility());
	}

	@Test
	public void relatedVideosThatCannotLoadLeaveThePageShownWithAToast() throws Exception {
		String api = AppRegistry.requestParams.baseUrl;
		// Port 1 on the loopback address makes the related request fail. baseUrl is shared static
		// state, so it is put back in finally.
		AppRegistry.requestParams.baseUrl = "http://127.0.0.1:1/v.php?"; // nothing listens there
		try {
			VideoDetailActivity detail = detail("mu01", "Live Concert in the Park", true);
			// The scroll view still turns visible after the failure, and the latest toast carries
			// net_error_msg.
			StandIns.idleUntil(() -> detail.findViewById(ResIds.scroll_view).getVisibility() == View.VISIBLE);
			assertEquals(detail.getString(ResIds.net_error_msg), ShadowToast.getTextOfLatestToast());
		} finally {
			AppRegistry.requestParams.baseUrl = api;
		}
	}
}
