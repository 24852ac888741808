package com.dataeye.channel;

import android.content.Context;

import com.dataeye.core.DebugLogger;
import com.dataeye.core.CrashHandler;
import com.dataeye.core.PrefStore;
import com.dataeye.core.UploadConfig;
import com.dataeye.core.UploadManager;
import com.dataeye.core.UploadThread;

/**
 * Entry point for activities and fragments. Calls with a null context are ignored.
 */
public class DCChannelAgent {

	public static void setDebugMode(boolean debug) {
		DebugLogger.setDebugMode(debug);
	}

	// Keeps the application context and ids, opens the preferences and installs the crash handler.
	public static void initConfig(Context context, String appId, String channelId) {
		if (context == null)
			return;
		// The install id cache is cleared here and read back later from the preferences opened on
		// the next line.
		UploadManager.init(context, appId, channelId);
		PrefStore.open(context, appId);
		// Installs only for an Activity context, and only once.
		CrashHandler.install(context);
	}

	// Starts a session and the periodic upload on the NotifyLoop thread.
	public static void onResume(Context context) {
		if (context == null)
			return;
		// Repeated resumes keep the one open session.
		UploadManager.startSession(context);
		UploadConfig.start();
	}

	// Ends the session; UploadThread uploads if the app went to the background.
	public static void onPause(Context context) {
		if (context == null)
			return;
		// The session's StatRecord is queued before UploadThread runs.
		UploadManager.endSession();
		new UploadThread(context).start();
	}
}
