/*
 * Tests the response parsers and the VideoApi requests. Each parser is an AjaxCallBack wrapped
 * around a request object that reports to a Result. Bodies are Base64 of JSON text, and a body
 * that is not JSON or lacks a field must end in onError(111) with no list. A failed request
 * reports 111 too, as does extracting an unknown page or extracting with an unreachable base URL.
 * Video list pages are chained by the tail_id cursor that comes back as extra.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Function;

import my.app.StandIns;

import net.tsz.afinal.http.AjaxCallBack;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	/**
	 * A video object with every field filled in; it lets one body lack only tail_id.
	 */
	private static final String VIDEO = "{\"vid\":\"mu01\",\"id\":\"1\",\"title\":\"T\",\"thumb_url\":\"u\","
			+ "\"media_url\":\"m\",\"like_count\":\"1\",\"dislike_count\":\"2\",\"view_count\":\"3\","
			+ "\"duration\":\"60\",\"d\":\"1\"}";

	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	/** Records what a request reports. */
	static final class Result implements VideoApi.ResultCallback {
		/**
		 * These stay null until a callback runs, which is what the waits below test for.
		 */
		List<?> list;
		Object extra;
		Integer error;

		@Override
		public void onSuccess(List result, Object extra) {
			this.list = result;
			this.extra = extra;
		}

		@Override
		public void onError(int errorId) {
			error = errorId;
		}
	}

	/** Hands the parser a response body in the API's wire form: Base64 of the JSON text. */
	private static void assertRejected(Function<VideoApi.ResultCallback, AjaxCallBack> parser, String json) {
		Result result = new Result();
		parser.apply(result).onSuccess(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
		// The JSON body is the assertion message, so a failure names the body that was accepted.
		assertEquals(json, Integer.valueOf(111), result.error);
		assertNull(json, result.list);
	}

	@Test
	public void parsersReportError111ForBodiesThatAreNotJsonOrLackAField() {
		// The request objects are built with a null second argument, since only the parsers are
		// exercised here.
		Function<VideoApi.ResultCallback, AjaxCallBack> categories = c -> new CategoryCallback(new LoadRequest(c, null));
		Function<VideoApi.ResultCallback, AjaxCallBack> pages = c -> new TailVideoCallback(new VideoListTask(c, null));
		Function<VideoApi.ResultCallback, AjaxCallBack> list = c -> new VideoCallback(new VideoListTask(c, null));
		Function<VideoApi.ResultCallback, AjaxCallBack> sites = c -> new SiteTask.ResponseHandler(new SiteTask(c, null));
		Function<VideoApi.ResultCallback, AjaxCallBack> patterns = c -> new PatternCallback(new PatternRequest(c, null));
		for (Function<VideoApi.ResultCallback, AjaxCallBack> parser : List.of(categories, pages, list, sites, patterns)) {
			assertRejected(parser, "not json");
		}
		// Each body below has its outer key but misses a field; the list body, for example, has
		// only a vid.
		assertRejected(categories, "{\"cat\":[{\"cname\":\"Music\"}]}");
		assertRejected(pages, "{\"data\":[{\"vid\":\"mu01\"}],\"tail_id\":\"4\"}");
		// The pages parser needs tail_id as well as a complete data list.
		assertRejected(pages, "{\"data\":[" + VIDEO + "]}");
		assertRejected(list, "{\"data\":[{\"vid\":\"mu01\"}]}");
		assertRejected(sites, "{\"site\":[{\"label\":\"A\",\"url\":\"a.example\"}]}");
		// An empty pattern array is rejected too, and parsePatterns returns null for null input.
		assertRejected(patterns, "{\"pattern\":[]}");
		assertNull(PatternRequest.parsePatterns(null));

		// a request that fails (no connection, an error status) is reported as well
		for (Function<VideoApi.ResultCallback, AjaxCallBack> parser : List.of(categories, pages, list)) {
			Result result = new Result();
			// Status 0 with an IOException stands for a request with no connection; each of these
			// three parsers turns it into 111.
			parser.apply(result).onFailure(new IOException("refused"), 0, "refused");
			assertEquals(Integer.valueOf(111), result.error);
		}
	}

	@Test
	public void extractingAnUnknownPageOrWithoutTheServerReportsError111() throws Exception {
		Result result = new Result();
		new VideoApi(RuntimeEnvironment.getApplication(), result,
				new Object[] {"http://" + StandIns.HOST + "/watch?v=nope"}).extractVideo();
		// extractVideo answers later, so the test idles until an error arrives.
		StandIns.idleUntil(() -> result.error != null);
		assertEquals(Integer.valueOf(111), result.error);

		String api = AppRegistry.requestParams.baseUrl;
		// baseUrl is static and shared, so it is put back in finally to keep the later requests
		// working.
		AppRegistry.requestParams.baseUrl = "http://127.0.0.1:1/v.php?"; // nothing listens there
		try {
			Result unreachable = new Result();
			new VideoApi(RuntimeEnvironment.getApplication(), unreachable,
					new Object[] {"http://" + StandIns.HOST + "/watch?v=mu01"}).extractVideo();
			StandIns.idleUntil(() -> unreachable.error != null);
			assertEquals(Integer.valueOf(111), unreachable.error);
		} finally {
			AppRegistry.requestParams.baseUrl = api;
		}
	}

	private static Result listPage(String tailId) throws Exception {
		Result result = new Result();
		// The arguments are the category and the tail id; "0" asks for the first page.
		new VideoApi(RuntimeEnvironment.getApplication(), result, new Object[] {"music", tailId}).listVideos();
		StandIns.idleUntil(() -> result.list != null || result.error != null);
		return result;
	}

	private static List<String> ids(Result result) {
		List<String> ids = new ArrayList<>();
		for (Object video : result.list) {
			ids.add(((VideoInfo) video).getId());
		}
		return ids;
	}

	@Test
	public void videoListPagesFollowTheTailIdCursor() throws Exception {
		Result first = listPage("0");
		assertEquals(List.of("mu01", "mu02", "mu03", "mu04"), ids(first));
		assertEquals("4", first.extra);
		// The extra returned with one page is the cursor for the next: "4" gives mu05 and mu06
		// along with the new cursor "6".
		Result second = listPage((String) first.extra);
		assertEquals(List.of("mu05", "mu06"), ids(second));
		assertEquals("6", second.extra);
	}
}
