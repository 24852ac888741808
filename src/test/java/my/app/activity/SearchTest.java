/*
 * Tests SearchActivity against the server: a query fills the list page by page as the last row
 * comes into view, a pull down at the top loads the first page again, the search button is
 * disabled for 1.5 seconds after a search, a blank query does nothing, and a query that looks like
 * a URL starts WebActivity with that URL. search and submit also serve ExtractTest.
 */
package my.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.List;

import my.app.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ResIds;

/** The screen is low enough that a page of four results does not all show. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h320dp")
public class SearchTest {
	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	static void submit(SearchActivity search, String query) {
		((EditText) search.findViewById(ResIds.query_edit)).setText(query);
		search.findViewById(ResIds.search_btn).performClick();
	}

	/** A search screen showing the first page of results for the query. */
	static SearchActivity search(String query) throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		submit(search, query);
		// Waits until the result list exists and the list view holds more than one child.
		StandIns.idleUntil(() -> search.searchVideos != null && search.videoList.getChildCount() > 1);
		return search;
	}

	@Test
	public void queryListsResultsPageByPage() throws Exception {
		SearchActivity search = search("live");
		// VideoListTest.ids gives the ids of searchVideos in list order.
		assertEquals(List.of("mu01", "mu02", "mu03", "mu04"), VideoListTest.ids(search.searchVideos));
		assertEquals(View.GONE, search.progressBar.getVisibility());
		// Selecting the last position loads the next page, which for "live" adds two results to
		// make six.
		search.videoList.setSelection(search.videoList.getCount() - 1);
		StandIns.idleUntil(() -> search.searchVideos.size() == 6);
		assertEquals(List.of("mu01", "mu02", "mu03", "mu04", "sp01", "fn02"), VideoListTest.ids(search.searchVideos));

		// the button takes a new search only 1.5 s after the last one
		assertFalse(search.searchButton.isEnabled());
		// Moving the looper clock on by 1.5 s re-enables the button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(search.searchButton.isEnabled());

		// back at the top, a pull down replaces the results with the first page
		search.videoList.setSelection(0);
		StandIns.idleUntil(() -> search.videoList.getFirstVisiblePosition() == 0);
		// A drag from 20 to 250 in the list at its top is the pull down; the results fall back to
		// the first four.
		VideoListTest.drag(search.videoList, 20, 250);
		StandIns.idleUntil(() -> search.searchVideos.size() != 6);
		assertEquals(List.of("mu01", "mu02", "mu03", "mu04"), VideoListTest.ids(search.searchVideos));
	}

	@Test
	public void urlQueryAlsoOpensBrowserAndBlankQueryDoesNothing() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Spaces only: no activity starts, the button stays enabled and the progress bar stays
		// hidden.
		submit(search, "   ");
		assertNull(shadowOf(search).getNextStartedActivity());
		assertTrue(search.searchButton.isEnabled());
		assertEquals(View.GONE, search.progressBar.getVisibility());

		String[][] cases = {
				{"www.example.com", "http://www.example.com"},
				{"http://" + StandIns.HOST + "/watch?v=mu01", "http://" + StandIns.HOST + "/watch?v=mu01"},
				{"https://m.example.org/clips", "https://m.example.org/clips"}};
		for (String[] c : cases) {
			submit(search, c[0]);
			// Each submit must start WebActivity at once; the shadow's queue of started intents is
			// read once per case.
			Intent web = shadowOf(search).getNextStartedActivity();
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(c[1], web.getStringExtra("url"));
		}
	}
}
