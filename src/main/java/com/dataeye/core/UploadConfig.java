/*
 * Holds upload timing flags and a lazily started "NotifyLoop" HandlerThread whose handler runs one
 * shared UploadTask. start() posts the task only when it is not already scheduled, and stop()
 * removes any pending post. The interval fields default to 6000 ms and 60000 ms.
 */
package com.dataeye.core;

import android.os.Handler;
import android.os.HandlerThread;

public class UploadConfig {
	private static HandlerThread notifyThread = null;
	private static Handler notifyHandler = null;
	public static boolean active;
	public static int shortIntervalMs;
	public static int longIntervalMs;

	/**
	 * Creates the thread once and starts it if it is not alive. Returns null if creation throws.
	 */
	public static HandlerThread getLoopThread() {
		HandlerThread thread = null;
		try {
			if (notifyThread == null)
				notifyThread = new HandlerThread("NotifyLoop");
			if ((notifyThread != null) && (!notifyThread.isAlive()))
				notifyThread.start();
			thread = notifyThread;
		} catch (Exception ex) {
		}

		return thread;
	}

	static boolean scheduled = false;
	static final Runnable notifyTask = new UploadTask();

	public static void start() {
		if (!scheduled) {
			// Removing first drops any stale pending copy, so at most one post of the task is
			// queued.
			ensureHandler().removeCallbacks(notifyTask);
			ensureHandler().post(notifyTask);
			scheduled = true;
			active = true;
		}
	}

	public static void stop() {
		if (scheduled) {
			ensureHandler().removeCallbacks(notifyTask);
			scheduled = false;
		}
	}

	public static Handler getHandler() {
		return notifyHandler;
	}

	/**
	 * Unlike getHandler, which can return null before start or stop has run, this creates the
	 * handler on the background looper.
	 */
	private static Handler ensureHandler() {
		if (notifyHandler == null)
			notifyHandler = new Handler(getLoopThread().getLooper());
		return notifyHandler;
	}

	static {
		notifyHandler = null;
		active = true;
		shortIntervalMs = 6000;
		longIntervalMs = 60 * 1000;
	}
}
