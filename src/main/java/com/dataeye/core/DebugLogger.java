/*
 * Sends errors and warnings to the Android log under one tag, but each logging call checks the
 * shared flag first, so nothing is written while it is off.
 */
package com.dataeye.core;

import android.util.Log;

/**
 * Logs only in debug mode, which DCChannelAgent.setDebugMode turns on or off.
 */
public class DebugLogger {
	private static final String TAG = "DataEye";
	/**
	 * Volatile, so a flag set on one thread is seen by logging calls on others.
	 */
	private static volatile boolean debugMode = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static void logError(String msg) {
		if (debugMode)
			Log.e(TAG, msg);
	}

	public static void logThrowable(String msg, Throwable throwable) {
		if (debugMode)
			Log.e(TAG, msg, throwable);
	}

	public static void logWarnThrowable(String msg, Throwable throwable) {
		if (debugMode)
			Log.w(TAG, msg, throwable);
	}
}
