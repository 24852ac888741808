/*
 * Checks the text formats: VideoInfo durations and counts, Playlist entry sizes, and
 * AppUtils.isUrl.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import my.app.StandIns;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Under Robolectric for android.util.Patterns and its en-US locale, which the number texts use. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {
	@BeforeClass
	public static void servers() {
		// Runs once for the class; the checks below send no requests themselves.
		StandIns.start();
	}

	@Test
	public void durationAndCountTexts() {
		VideoInfo video = new VideoInfo();
		// Under an hour a duration reads mm:ss, and from an hour on it reads hh:mm:ss. 3725 s is 1
		// h 2 min 5 s, "01:02:05", and 360610 s is 100 h 10 min 10 s, so the hours simply widen to
		// three digits.
		String[][] durations = {{"0", "00:00"}, {"9", "00:09"}, {"245", "04:05"}, {"600", "10:00"},
				{"3725", "01:02:05"}, {"35999", "09:59:59"}, {"36000", "10:00:00"}, {"360610", "100:10:10"}};
		for (String[] d : durations) {
			video.setDuration(d[0]);
			assertEquals(d[0], d[1], video.getDuration());
		}
		String[][] counts = {{"0", "0"}, {"999", "999"}, {"1000", "1,000"}, {"98012", "98,012"}, {"2345678", "2,345,678"}};
		for (String[] c : counts) {
			video.setViewCount(c[0]);
			video.setLikeCount(c[0]);
			video.setDislikeCount(c[0]);
			assertEquals(c[1], video.getViewCount());
			assertEquals(c[1], video.getLikeCount());
			assertEquals(c[1], video.getDislikeCount());
		}
	}

	@Test
	public void formatSizeTextAndUrlQueries() {
		Playlist playlist = new Playlist();
		// Sizes step by 1024: 61543 / 1024 ≈ 60.1 KB, 2359296 = 2.25 × 1024², 1095216660 / 1024³ ≈
		// 1.02 GB. "null" gives a bare "0", while 0 gives "0B".
		String[][] sizes = {{"null", "0"}, {"0", "0B"}, {"1023", "1023B"}, {"1024", "1KB"}, {"61543", "60.1KB"},
				{"2359296", "2.25MB"}, {"1095216660", "1.02GB"}};
		for (String[] s : sizes) {
			// Every entry shares quality, format and URL; only the size string differs, read back
			// by index.
			playlist.addEntry("360p", "mp4", s[0], "http://" + StandIns.HOST + "/media/mu01-360p.mp4");
		}
		for (int i = 0; i < sizes.length; i++) {
			assertEquals(sizes[i][0], sizes[i][1], playlist.getEntries().get(i).getSize());
		}

		assertTrue(AppUtils.isUrl("www.example.com"));
		assertTrue(AppUtils.isUrl("http://" + StandIns.HOST + "/watch?v=mu01"));
		assertTrue(AppUtils.isUrl("https://m.example.org/clips"));
		// A single word is not a URL, and neither is text with spaces, even when it starts with a
		// host.
		assertFalse(AppUtils.isUrl("live"));
		assertFalse(AppUtils.isUrl("live concert"));
		assertFalse(AppUtils.isUrl("www.example.com and more"));
	}
}
