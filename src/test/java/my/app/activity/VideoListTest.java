/*
 * Tests one category page (VideoListFragment) of MainActivity on a screen only 320dp high.
 * selectCategory waits for the URL patterns, builds MainActivity, waits for its four pages,
 * selects one and waits for rows; ids and drag are shared with VideoDetailTest. The tests cover
 * fetching the next page by the tail_id cursor, a pull-down refresh at the top, opening the detail
 * screen from a row's title or thumbnail, the extract button rule, and a load error delivered
 * after the page was removed.
 */
package my.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import my.app.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppRegistry;
import unnamed.ResIds;
import unnamed.VideoInfo;

/** A category page of the main screen; the screen is low enough that four rows do not all show. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h320dp")
public class VideoListTest {
	/**
	 * Runs once for the class, before MainActivity requests anything from StandIns.HOST.
	 */
	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	/** Opens the main screen and selects the category page at the given pager position. */
	static VideoListFragment selectCategory(int page) throws Exception {
		// The patterns must be loaded first, because each row's extract button depends on them.
		StandIns.idleUntil(() -> !AppRegistry.urlFilter.patterns.isEmpty());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// mainFragList needs all four category pages before it can be indexed by page.
		StandIns.idleUntil(() -> main.mainFragList.size() == 4);
		main.videoPager.setCurrentItem(page);
		VideoListFragment list = (VideoListFragment) main.mainFragList.get(page);
		// More than one child is needed, because child 0 is not a video row.
		StandIns.idleUntil(() -> list.videos.size() > 0 && list.videoList.getChildCount() > 1);
		return list;
	}

	static List<String> ids(List<VideoInfo> videos) {
		List<String> ids = new ArrayList<>();
		for (VideoInfo v : videos) {
			ids.add(v.getId());
		}
		return ids;
	}

	/**
	 * Sends down, move and up at x = 50, 10 ms apart, with the move at the midpoint: a drag from
	 * 20 to 250 gives y values 20, 135 and 250. Each event is recycled once it has been
	 * dispatched.
	 */
	static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		float[] ys = {fromY, (fromY + toY) / 2, toY};
		for (int i = 0; i < 3; i++) {
			MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], 50, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void categoryPageLoadsPagesRefreshesAndOpensDetail() throws Exception {
		VideoListFragment music = selectCategory(1);
		assertEquals(List.of("mu01", "mu02", "mu03", "mu04"), ids(music.videos));
		View row = music.videoList.getChildAt(1);
		// Row child 1 is mu01, whose duration of 245 seconds reads "04:05".
		assertEquals("04:05", ((TextView) row.findViewById(ResIds.durationText)).getText().toString());
		assertEquals("Live Concert in the Park", ((TextView) row.findViewById(ResIds.videoTitleText)).getText().toString());
		assertEquals("98,012 views", ((TextView) row.findViewById(ResIds.viewsText)).getText().toString());
		ImageView thumb = row.findViewById(ResIds.thumbImage);
		StandIns.idleUntil(() -> thumb.getDrawable() != null);

		// the last row comes into view: the next page follows the tail_id cursor
		music.videoList.setSelection(music.videoList.getCount() - 1);
		StandIns.idleUntil(() -> music.videos.size() == 6);
		assertEquals(List.of("mu01", "mu02", "mu03", "mu04", "mu05", "mu06"), ids(music.videos));

		// back at the top, a pull down reloads the first page in place
		music.videoList.setSelection(0);
		StandIns.idleUntil(() -> music.videoList.getFirstVisiblePosition() == 0);
		drag(music.videoList, 20, 250);
		// The refresh replaces the six loaded videos with the four of the first page instead of
		// adding to them.
		StandIns.idleUntil(() -> music.videos.size() == 4);
		assertEquals(List.of("mu01", "mu02", "mu03", "mu04"), ids(music.videos));

		row = music.videoList.getChildAt(1);
		MainActivity main = (MainActivity) music.getActivity();
		// The title and the thumbnail each start VideoDetailActivity, with the row's VideoInfo as
		// the "video" extra.
		row.findViewById(ResIds.videoTitleText).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("mu01", ((VideoInfo) detail.getSerializableExtra("video")).getId());
		row.findViewById(ResIds.thumbImage).performClick();
		assertEquals("mu01", ((VideoInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("video")).getId());
	}

	@Test
	public void extractButtonOnlyForCheckedVideosThePatternsMatch() throws Exception {
		VideoListFragment sports = selectCategory(2);
		StandIns.idleUntil(() -> sports.videos.size() == 3);
		VideoInfo elsewhere = new VideoInfo();
		elsewhere.setId("ex01");
		elsewhere.setUrl("http://www.example.com/watch?v=ex01");
		elsewhere.setDuration("1");
		elsewhere.setChecked(true);
		sports.videos.add(elsewhere);
		int[] expected = {View.VISIBLE, View.VISIBLE, View.GONE, View.GONE}; // sp01, sp02, sp03 (d=0), ex01
		for (int i = 0; i < expected.length; i++) {
			// Position i + 1 skips the first list position. Each row is built straight from the
			// adapter, so ex01, added without a refresh, still gets a view.
			View row = sports.videoList.getAdapter().getView(i + 1, null, sports.videoList);
			assertEquals("row " + i, expected[i], row.findViewById(ResIds.extractButton).getVisibility());
		}
	}

	@Test
	public void categoryPagesLoadUnselectedAndAFailureAfterThePageLeftShowsAToast() throws Exception {
		// Same setup as selectCategory, but no page is selected: page 3 loads its videos even
		// though it is not the current page.
		StandIns.idleUntil(() -> !AppRegistry.urlFilter.patterns.isEmpty());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StandIns.idleUntil(() -> main.mainFragList.size() == 4);
		VideoListFragment funny = (VideoListFragment) main.mainFragList.get(3);
		StandIns.idleUntil(() -> funny.videos.size() > 0);

		FragmentManager fragments = main.getSupportFragmentManager();
		// executePendingTransactions detaches the fragment at once, before the message is sent.
		fragments.beginTransaction().remove(funny).commit();
		fragments.executePendingTransactions();
		// What 111 is the number the parsers report as their error. The toast must still appear
		// after the fragment has left, using main's string.
		funny.handler.sendEmptyMessage(111);
		// Idling the main looper delivers the queued message before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(ResIds.net_error_msg), ShadowToast.getTextOfLatestToast());
	}
}
