/*
 * Starts and stops one download through a DownloadTask, which must be assigned first, and a
 * Downloader. startDownload resumes from saved state when it is asked to and the temp file
 * remains; otherwise it probes the length and splits the file into threadCount ranges.
 */
package unnamed;

import java.io.File;
import java.net.HttpURLConnection;

public final class TaskDownloader {
	private DownloadInfo info = null;
	public String url;
	public String savePath;

	private int threadCount = 4;

	private Downloader loader = new Downloader();

	public volatile DownloadTask task;

	public final synchronized void startDownload(boolean recover) {

		task.basePath = savePath;
		task.onStart();

		task.finished = false;
		task.errorCount = 0;
		DownloadInfo savedInfo = task.syncInfo(null);

		info = null;
		if (savedInfo != null) {
			String targetPathName = task.basePath + ".tmp";
			File targetFile = new File(targetPathName);
			// Saved state without its temp file is ignored, since there are no bytes to resume.
			if (targetFile.exists()) {
				info = savedInfo;
				System.out.println("Recovery!");

			}

		}

		// The saved state is used only when recover is true; with recover false, a fresh download
		// always starts.
		if (info != null && recover) {
			int responseCode = loader.probeStatus(info.url);
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				boolean prepared = info.preallocateFile();
				if (prepared) {
					// Clears a stop left over from an earlier stopDownload on this loader.
					loader.aborted = false;

					loader.startDownloadThreads(info, task);
					System.out.println("loader_recovery=" + loader);

				} else {
					System.out.println("onFileErr");
				}
				break;
			case HttpURLConnection.HTTP_FORBIDDEN:
				task.onForbidden();
				break;
			default:
				task.onFail();
				break;
			}
		} else {
			int length = loader.probeContentLength(url, task);
			if (length > 0) {

				info = new DownloadInfo(savePath, url, length, threadCount);

				loader.aborted = false;

				// E.g. length 1000 with 4 threads gives ranges 0-249, 250-499, 500-749 and
				// 750-1000; the last range absorbs any remainder from the division.
				int segmentLen = length / threadCount;
				for (int i = 0; i < threadCount; i++) {
					DownloadInfo.Segment segment = info.segments[i];
					segment.startOffset = i * segmentLen;
					segment.position = segment.startOffset;
					if (i == threadCount - 1) {
						segment.endOffset = length;
					} else {
						segment.endOffset = segment.startOffset + segmentLen - 1;
					}
				}
				loader.startDownloadThreads(info, task);
				System.out.println("loader_new=" + loader);

			}
		}
	}

				public final void stopDownload() {
					System.out.println("downListener_ over");
					System.out.println(task);
					System.out.println(loader);
					System.out.println("load _over");

					// Workers notice these flags at their next read and report through onPaused,
					// which saves the state once all of them have stopped.
					loader.aborted = true;

					task.finished = true;
					System.out.println("isOver=" + task.finished);
				}

			}
