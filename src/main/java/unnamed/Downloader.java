/*
 * Performs the HTTP work: HEAD probes for status and length, and parallel ranged GET requests into
 * the temp file. startDownloadThreads gives each unfinished segment its own thread, which requests
 * bytes from position to endOffset, writes them at that offset through its own RandomAccessFile
 * and reports to DownloadTask. A single-thread scheduler saves state and reports progress every
 * second until the task finishes or aborted is set. TaskDownloader, the workers and the timer all
 * share the aborted flag; a worker error sets it so the other workers stop.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final	class Downloader {
	/**
	 * Fifteen seconds in milliseconds, applied to every connection by openConnection.
	 */
	private int				connectTimeout	= 15 * 1000;
	boolean aborted =false;

	/**
	 * Returns 0 when the request throws; TaskDownloader's switch sends that case to onFail.
	 */
	public final int probeStatus(String url) {
		int respCode = 0;
		try {
			HttpURLConnection conn = openConnection(url, "HEAD");
			respCode = conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return respCode;
	}

																														/**
																														 * Returns the Content-Length header on a 200
																														 * response, which HttpURLConnection gives as -1 when
																														 * it is unknown; the caller only proceeds when the
																														 * value is positive. Any other status or an
																														 * exception marks the task failed and returns -1.
																														 */
																														public final int probeContentLength(String url, DownloadTask task) {
																															try {
																																HttpURLConnection conn = openConnection(url, "HEAD");
																																if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
																																	int length = conn.getContentLength();
																																	conn.disconnect();
																																	return length;
																																}
																															} catch (Exception e) {
																																e.printStackTrace();
																															}
																															task.markFailed();
																															return -1;
																														}

																														public final void startDownloadThreads(final DownloadInfo info, final DownloadTask task) {
																															final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

																															int threadCount = 0;
																															List<Thread> threads = new ArrayList<Thread>();

																															// Threads are only built in this loop and are
																															// started together below, after the counters are
																															// set.
																															for (DownloadInfo.Segment segment : info.segments) {
																																// Segments past their endOffset (the last one: at the
																																// file's end) are skipped, so a resumed download only
																																// restarts unfinished ranges.
																																if (segment.position <= segment.endOffset && segment.position < info.totalSize && !aborted && !task.finished) {
																																	threadCount++;

																																	// Each worker owns its connection, stream and file
																																	// handle, and the finally block closes them whatever
																																	// the outcome.
																																	Runnable r = new Runnable() {
																																		private	InputStream				input		= null;
																																		private RandomAccessFile output =null;
																																		private HttpURLConnection connection =null;

																																		@Override
																																		public final void run() {
																																			try {
																																				connection = openConnection(info.url, "GET");
																																				// HTTP ranges are inclusive, so position 0 and
																																				// endOffset 249 request 250 bytes.
																																				connection.setRequestProperty("Range", "bytes=" + segment.position + "-" + segment.endOffset);
																																				// Only 206 is accepted; a server that ignores Range
																																				// answers 200 with the whole body, which must not be
																																				// written at this segment's offset.
																																				if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
																																					input = connection.getInputStream();
																																					output = new RandomAccessFile(info.tempPath, "rwd");
																																					// A resumed segment continues at its saved position
																																					// instead of its startOffset.
																																					output.seek(segment.position);
																																					byte[] buffer = new byte[1024 * 8];
																																					int len;

																																					while ((len = input.read(buffer)) != -1) {
																																						// Checked after a read but before the write, so the
																																						// bytes just read are dropped and position stays
																																						// put; a resume requests them again.
																																						if (task.finished || aborted) {
																																							task.onPaused(info, segment);
																																							return;
																																						}
																																						output.write(buffer, 0, len);
																																						segment.position += len;
																																						// Workers share downloaded, so each update locks
																																						// info; position belongs to one worker only.
																																						synchronized (info) {
																																							info.downloaded += len;
																																						}

																																					}
																																					task.onSegmentFinished(info, segment);

																																				} else {
																																					// Stops sibling workers at their next read, and the
																																					// timer at its next tick.
																																					aborted = true;
																																					task.onNetError(info, segment);
																																				}
																																			} catch (Exception e) {
																																				task.onNetError(info, segment);

																																				e.printStackTrace();
																																				aborted = true;
																																			} finally {
																																				try {
																																					if (connection != null) {
																																						connection.disconnect();
																																					}
																																					if (input != null) {
																																						input.close();
																																					}
																																					if (output != null) {
																																						output.close();
																																					}
																																				} catch (IOException e) {
																																					e.printStackTrace();
																																				}
																																			}
																																		}

																																	};
																																	threads.add(new Thread(r));

																																}

																															}

																															// Counters are set before the threads start, so a segment
																															// that ends at once is counted; when no segment needs work,
																															// no timer is scheduled.
																															if (threadCount > 0) {
																																task.pausedThreads = threadCount;
																																task.liveThreads = threadCount;
																																for (Thread thread : threads) {
																																	thread.start();
																																}
																																
																															
																												
																														
																																// First tick after one second, then one every
																																// second. Each tick writes the state file and
																																// reports progress, and shutdown ends the ticks once
																																// the download is finished or aborted.
																																executor.scheduleAtFixedRate(new Runnable() {
																																	@Override
																																	public final void run() {
																																		
																																		if (task.finished || aborted) {
																																			executor.shutdown();
																																			
																																			return;
																																		}
																																		else{
																																			task.syncInfo(info);
																																			// E.g. 500000 bytes now and 300000 at the last tick
																																			// give a delta of 200000.
																																			task.progressDelta=info.downloaded-task.lastProgress;
																															
																														
																																			
																																			task.lastProgress=info.downloaded;
																																			task.onProgress(task.progressDelta, info.downloaded, info.totalSize);
																																		}
		

																																	}
																																}, 1, 1, TimeUnit.SECONDS);

																															}
																														}

																														/**
																														 * Only configures the request; the network call
																														 * happens at getResponseCode, so GET callers can
																														 * still add Range. Accept-Encoding identity keeps
																														 * lengths and ranges in raw file bytes, not
																														 * compressed ones.
																														 */
																														public final HttpURLConnection openConnection(String url, String method) throws Exception {
																															HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
																															conn.setRequestMethod(method);
																															conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
																															conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Android) Gecko/20100101 Firefox/42.0");
																															conn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8,en-US;q=0.5,en;q=0.3");
																															conn.setRequestProperty("Accept-Encoding", "identity");
																															conn.setRequestProperty("Connection", "keep-alive");
																															conn.setRequestProperty("Cache-conntrol", "max-age=0");
																															conn.setRequestProperty("Referer", "");

																															conn.setConnectTimeout(connectTimeout);
																															return conn;
																														}
																														

																														
																													}
