package com.dataeye.core;

import android.os.Handler;

/**
 * Posted by UploadConfig.start on the NotifyLoop thread: uploads the queue, then posts itself
 * again after UploadConfig.longIntervalMs while UploadConfig is active and scheduled.
 */
public class UploadTask implements Runnable {

	@Override
	public void run() {
		// The exception is caught so the task still posts itself again.
		try {
			UploadManager.upload(false);
		} catch (Exception e) {
			DebugLogger.logThrowable("Invoke UploadTask upload error, reason:" + e.getMessage(), e);
		}
		if (UploadConfig.active && UploadConfig.scheduled) {
			Handler handler = UploadConfig.getHandler();
			if (handler != null)
				handler.postDelayed(this, UploadConfig.longIntervalMs);
		}
	}
}
