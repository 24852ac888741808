/*
 * A one-shot thread that waits one second and then checks the app's state. If the app is in the
 * background or the screen is locked, it stops the scheduled task. If
 * UploadManager.getElapsedSec() is also above 2, it starts an async upload. Exceptions are only
 * logged.
 */
package com.dataeye.core;

import android.content.Context;

public class UploadThread extends Thread {
	private Context appContext;

	public UploadThread(Context context) {
		appContext = context;
	}

	@Override
	public void run() {
		try {
			sleep(1000L);
			if (appContext != null) {
				boolean isBackground = CommonUtils.isAppInBackground(appContext);
				if (isBackground || CommonUtils.isScreenLocked(appContext)) {
					UploadConfig.stop();
					// Strictly greater: 3 seconds triggers the upload and 2 does not.
					if(UploadManager.getElapsedSec() > 2){
						UploadManager.uploadAsync(false);
					}
				}
			}
		} catch (Exception e) {
			DebugLogger.logThrowable("Invoke DCUpload error ,reason:" + e.getMessage(), e);
		}
	}
}
