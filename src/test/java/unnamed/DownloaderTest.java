/*
 * Tests DownloadManager and TaskDownloader against media files at StandIns.HOST. One test checks
 * that a forbidden media URL leaves a TaskDown stopped with status 2 and a message, both on a
 * first start and on a resume from saved state. The other stops a four-range download partway and
 * edits the saved state and the kept bytes. It then resumes and checks that only the unfinished
 * part of each range is fetched again and that the .bpf file is gone. cancelAll after each test
 * stops any download still running.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import my.app.StandIns;
import my.app.bean.TaskDown;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	private static final String MEDIA = "http://" + StandIns.HOST + "/media/";

	@BeforeClass
	public static void servers() {
		StandIns.start();
	}

	@After
	public void stopDownloads() {
		DownloadManager.getInstance().cancelAll();
	}

	/**
	 * Files go into the current DownloadSettings download path, joined with "/".
	 */
	private static String path(String name) {
		return DownloadSettings.instance.getDownloadPath() + "/" + name;
	}

	@Test
	public void forbiddenMediaPausesTaskAndWritesNoFile() throws Exception {
		DownloadManager manager = DownloadManager.getInstance();
		manager.init(RuntimeEnvironment.getApplication());
		String url = MEDIA + "mu06-360p.mp4", path = path("Forbidden.mp4");
		// first start, and a saved state of a link that has since become forbidden
		for (boolean saved : new boolean[] {false, true}) {
			if (saved) {
				// An existing .tmp file plus state written through syncInfo turn the second pass
				// into a resume.
				new File(path + ".tmp").createNewFile();
				DownloadTask state = new DownloadTask();
				state.basePath = path;
				state.syncInfo(new DownloadInfo(path, url, 65536, 4));
			}
			TaskDown task = new TaskDown();
			task.setFilename("Forbidden.mp4");
			task.setUrl(url);
			manager.addTask(task);
			manager.startTask(task, false);
			StandIns.idleUntil(() -> !task.isDownloading());
			assertEquals(2, task.getStatus());
			// a first start reports the refusal as a failure, a resumed one as a refused link
			assertEquals(saved ? AppRegistry.messages.invalidUrlText : AppRegistry.messages.networkErrorText, task.getSpeed());
			assertFalse(new File(path).exists());
			// A first start leaves no .tmp file behind, while a resume keeps the one it found.
			assertEquals(saved, new File(path + ".tmp").exists());
		}
	}

	/**
	 * Records the two callbacks, which arrive off the test thread; volatile lets the waits on the
	 * test thread see the writes.
	 */
	private static final class Recorder extends DownloadTask {
		volatile boolean paused, done;

		@Override
		public void onAllPaused() {
			paused = true;
		}

		@Override
		public void onFinished() {
			done = true;
		}
	}

	/**
	 * Builds a downloader directly, without the manager, reporting to a Recorder.
	 */
	private static TaskDownloader downloader(String url, String path) {
		TaskDownloader d = new TaskDownloader();
		d.url = url;
		d.savePath = path;
		d.task = new Recorder();
		return d;
	}

	@Test
	public void resumeFetchesOnlyUnfinishedRangesOfSavedState() throws Exception {
		String url = MEDIA + "mu05-720p.mp4", path = path("Drums.mp4");
		byte[] media = StandInServer.mediaBytes("mu05-720p.mp4");
		TaskDownloader first = downloader(url, path);
		first.startDownload(false);
		// Stops only once some bytes are in the .tmp file, so the pause falls partway through the
		// download.
		StandIns.idleUntil(() -> new File(path + ".tmp").length() > 0);
		first.stopDownload();
		StandIns.idleUntil(() -> ((Recorder) first.task).paused);

		// the state saved at the pause: 4 ranges, each on disk up to its position
		DownloadInfo state = first.task.syncInfo(null);
		assertEquals(4, state.segments.length);
		byte[] expected = media.clone();
		try (RandomAccessFile tmp = new RandomAccessFile(path + ".tmp", "rw")) {
			for (DownloadInfo.Segment s : state.segments) {
				// The span from startOffset up to position is what has been written for each
				// range, and it must match the same span of the media.
				byte[] kept = new byte[(int) (s.position - s.startOffset)];
				tmp.seek(s.startOffset);
				tmp.readFully(kept);
				assertArrayEquals(Arrays.copyOfRange(media, (int) s.startOffset, (int) s.position), kept);
			}
			state.segments[0].position = state.segments[0].endOffset; // only its last byte left
			first.task.syncInfo(state);
			// marks what is kept, to see that it is not fetched again
			for (DownloadInfo.Segment s : state.segments) {
				// If a resumed range were fetched from its start, these spans would hold media
				// bytes again and the final comparison would fail.
				Arrays.fill(expected, (int) s.startOffset, (int) s.position, (byte) 0x5A);
				tmp.seek(s.startOffset);
				tmp.write(expected, (int) s.startOffset, (int) (s.position - s.startOffset));
			}
		}

		TaskDownloader second = downloader(url, path);
		// true resumes from the saved state, whereas the first downloader was started with false.
		second.startDownload(true);
		StandIns.idleUntil(() -> ((Recorder) second.task).done);
		assertArrayEquals(expected, Files.readAllBytes(new File(path).toPath()));
		// Once finished, the data sits at path itself and the .bpf file has been removed.
		assertFalse(new File(path + ".bpf").exists());
	}
}
