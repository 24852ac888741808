/*
 * Holds the shared state of one download run and receives the callbacks that worker threads make
 * when they end a segment. Downloader sets liveThreads and pausedThreads to the number of workers;
 * onSegmentFinished, onPaused and onNetError count down under the object's lock. When the last
 * worker reports, they either rename the temp file and delete the state file, or save the
 * DownloadInfo to basePath plus ".bpf" so it can be resumed. The public on* methods are non-final
 * hooks that a subclass can override to react to these events.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DownloadTask {
	public	String			basePath;
	/**
	 * Value of info.downloaded at the previous progress tick.
	 */
	long lastProgress=0;
	/**
	 * Bytes downloaded between the last two ticks, passed to onProgress.
	 */
	long progressDelta=0;
	private	String			stateSuffix	= ".bpf";
	/**
	 * Workers still reading their range; when it reaches zero, every segment has completed.
	 */
	int						liveThreads		= 0;
	/**
	 * Counts down as workers stop early; when it reaches zero, the state is saved once.
	 */
	int						pausedThreads	= 0;
	int						errorCount		= 0;
	/**
	 * Set by completion, failure or stopDownload; worker loops and the progress timer poll it to
	 * stop.
	 */
	boolean					finished		= false;
																														public	void onAllPaused()
																															{
		System.out.println("All pause!");
					}
																														public	void onProgress(long deltaProgress, long totalProgress, long totalSize)
																															{
					}

	public	void onStart() {
		System.out.println("start!");
		
	}

	public	void onFinished() {
		System.out.println("onFinished");
	}

	public	void onFail() {
		System.out.println("onFail");
	}
	public	void onForbidden() {
	}

																														public final synchronized void markFailed() {
																															finished = true;
																															onFail();

																														}

																														/**
																														 * Only the first error saves the state and fails the
																														 * task, so errors from sibling workers just log.
																														 * Setting finished makes the remaining workers stop
																														 * at their next read and report through onPaused.
																														 */
																														public final synchronized void onNetError(DownloadInfo info, DownloadInfo.Segment segment) {
																															finished = true;
																															errorCount++;
																															System.out.println("Thread neterr:  T" + segment.index + "  NetErr,"+ errorCount);
																															if (errorCount == 1) {
																																pauseAndSave(info);
																																markFailed();
																															}
																														}

																														/**
																														 * pausedThreads starts at the number of workers
																														 * started, so the state file is written when the
																														 * last of them has stopped.
																														 */
																														public final synchronized void onPaused(DownloadInfo info, DownloadInfo.Segment segment) {
																															pausedThreads--;
																															System.out.println("Thread pause:  T" + segment.index + "\u6682\u505c," + pausedThreads);

																															if (pausedThreads == 0) {
																																pauseAndSave(info);
																															}
																														}

																														/**
																														 * Reached only from synchronized callers; syncInfo
																														 * locks the same object, and Java monitors are
																														 * reentrant.
																														 */
																														private void pauseAndSave(DownloadInfo info) {
																															syncInfo(info);
																															onAllPaused();

																														}

																														/**
																														 * Deleting the state file keeps the next
																														 * startDownload from treating a completed file as
																														 * resumable.
																														 */
																														public final synchronized void onSegmentFinished(DownloadInfo info, DownloadInfo.Segment segment) {
																															liveThreads--;
																															System.out.println("Thread finished:  T" + segment.index + ", " + "live: " + liveThreads);
																															if (liveThreads == 0) {
																																finished = true;
																																info.renameToFinal();
																																deleteStateFile();
																																onFinished();
																															}
																															
																														}

																														// Saves info to the state file, or loads the saved state when info is null.
																														synchronized DownloadInfo syncInfo(DownloadInfo info) {
																															ObjectOutputStream oos = null;
																															FileOutputStream fos = null;
																															ObjectInputStream ois = null;
																															FileInputStream fis = null;
																															String statePathName = basePath + stateSuffix;
																															try {
																																if (info != null) {
																																	// A deleted task has no temp file left to resume
																																	// from, so its state is not written back.
																																	if (!new File(info.tempPath).exists()) {
																																		return info;
																																	}
																																	// Overwrites any earlier state; the timer calls this
																																	// every second, so a resume restarts from the latest
																																	// tick.
																																	fos = new FileOutputStream(statePathName);
																																	oos = new ObjectOutputStream(fos);
																																	oos.writeObject(info);
																																	oos.flush();
																																	oos.close();
																																	fos.close();
																																	return info;
																																} else if (new File(statePathName).exists()) {
																																	fis = new FileInputStream(statePathName);
																																	ois = new ObjectInputStream(fis);
																																	// If reading or casting throws, info stays null and
																																	// the method returns null, which the caller treats
																																	// as having no saved state.
																																	info = (DownloadInfo) ois.readObject();
																																	try {
																																		ois.close();
																																		fis.close();
																																	} catch (Exception ex) {
																																		ex.printStackTrace();
																																	}
																																}
																															} catch (Exception e) {
																																e.printStackTrace();
																															} finally {
																																// closed on every path, also when a write or read fails
																																StorageUtils.closeQuietly(oos);
																																StorageUtils.closeQuietly(fos);
																																StorageUtils.closeQuietly(ois);
																																StorageUtils.closeQuietly(fis);
																															}
																															// Returns null when no state file exists and info
																															// was null.
																															return info;
																														}

																														private synchronized void deleteStateFile() {
																															File stateFile = new File(basePath + stateSuffix);
																															if (stateFile.exists()) {
																																stateFile.delete();
																															}
																														}

					}
