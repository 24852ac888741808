package com.dataeye.core;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.dataeye.report.EventRecord;
import com.dataeye.report.ReportRequest;
import com.dataeye.report.StatRecord;

/**
 * Holds the queued events and finished sessions and sends them as one ReportRequest to the
 * collection host.
 *
 * Hosts: the DC_CURRENT_HOST setting (default "upload.example") first, then the backup hosts,
 * without repeats. switchHost moves to the next one, wrapping round. CommonUtils.sendData counts
 * failures against the current-host setting in failureCount and switches after 4; a failure on a
 * backup host switches at once, and a success on a backup host makes it the setting.
 */
public class UploadManager {
	public static final String HOST_KEY = "DC_CURRENT_HOST";
	public static final String DEFAULT_HOST = "upload.example";
	private static final String[] BACKUP_HOSTS = { "upload2.example", "upload3.example" };
	private static final String INSTALL_ID_KEY = "DC_INSTALL_ID";

	// Failures against the current host since the last switch or success
	public static int failureCount = 0;
	// Position of the current host in getHosts()
	private static int hostPos = 0;

	private static volatile Context appContext = null;
	private static volatile String appId = "";
	private static volatile String channelId = "";
	private static String installId = null;

	/**
	 * Locks are taken in this order: uploadLock, then queueLock, then the class lock.
	 */
	private static final Object queueLock = new Object();
	private static final Object uploadLock = new Object();
	private static final ArrayList<EventRecord> events = new ArrayList<EventRecord>();
	private static final ArrayList<StatRecord> stats = new ArrayList<StatRecord>();

	// Open session, sessionId is null when none is open
	private static String sessionId = null;
	/**
	 * Sent as the session id after the session has ended. It is "" before any session has ended.
	 */
	private static String lastSessionId = "";
	private static long sessionStartMs = 0L;
	private static long lastUploadMs = 0L;

	public static synchronized void init(Context context, String appId, String channelId) {
		appContext = applicationContext(context);
		UploadManager.appId = appId;
		UploadManager.channelId = channelId;
		// Read again from the preferences opened for this app id
		installId = null;
	}

	public static Context getAppContext() {
		return appContext;
	}

	// Starts a session unless one is open; keeps the context when init has not run yet.
	public static void startSession(Context context) {
		synchronized (queueLock) {
			// Keeps a context for uploads that run before init.
			if (appContext == null && context != null)
				appContext = applicationContext(context);
			// Repeated calls keep the first start time.
			if (sessionId != null)
				return;
			sessionId = UUID.randomUUID().toString();
			sessionStartMs = System.currentTimeMillis();
		}
	}

	// Ends the open session, if any, and queues its StatRecord.
	public static void endSession() {
		synchronized (queueLock) {
			if (sessionId == null)
				return;
			stats.add(buildStat(sessionId, sessionStartMs, System.currentTimeMillis()));
			lastSessionId = sessionId;
			sessionId = null;
		}
	}

	public static void addEvent(EventRecord record) {
		synchronized (queueLock) {
			events.add(record);
		}
	}

	// Seconds since the later of the last session start and the last successful upload.
	public static long getElapsedSec() {
		long mark;
		synchronized (queueLock) {
			mark = Math.max(sessionStartMs, lastUploadMs);
		}
		// Neither a session nor a successful upload yet. Example: upload at 70000 ms and now 95500
		// ms give 25.
		if (mark == 0L)
			return 0L;
		return (System.currentTimeMillis() - mark) / 1000L;
	}

	public static synchronized String getCurrentHost() {
		List<String> hosts = getHosts();
		// The list shrinks when the setting is a backup host. Example: a setting of
		// "upload2.example" gives two hosts, so position 2 is out of range.
		if (hostPos >= hosts.size())
			hostPos = 0;
		return hosts.get(hostPos);
	}

	public static synchronized void switchHost() {
		// Wraps round. Example: position 2 of three hosts goes to 0.
		hostPos = (hostPos + 1) % getHosts().size();
		failureCount = 0;
		DebugLogger.logError("upload host switched to " + getHosts().get(hostPos));
	}

	static List<String> getHosts() {
		List<String> hosts = new ArrayList<String>();
		// The setting always comes first, which lets hostPos 0 mean the setting.
		hosts.add(PrefStore.getString(HOST_KEY, DEFAULT_HOST));
		for (String backup : BACKUP_HOSTS)
			if (!hosts.contains(backup))
				hosts.add(backup);
		return hosts;
	}

	/**
	 * Runs upload on a new thread. includeOpenSession: also report the session still open, as a
	 * StatRecord ending now; the session stays open and is reported again when it ends.
	 */
	public static void uploadAsync(final boolean includeOpenSession) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					upload(includeOpenSession);
				} catch (Exception e) {
					DebugLogger.logThrowable("Invoke upload error, reason:" + e.getMessage(), e);
				}
			}
		}, "DCUpload").start();
	}

	/**
	 * Sends the queued events and finished sessions to the current host and waits for the answer.
	 * On success they leave the queue; on failure they stay for the next upload. Returns true when
	 * the host accepted the report or there was nothing to send. Uploads run one at a time.
	 */
	public static boolean upload(boolean includeOpenSession) {
		synchronized (uploadLock) {
			ArrayList sendEvents;
			ArrayList sendStats;
			int queuedStats;
			String sendSessionId;
			synchronized (queueLock) {
				// Copies are sent, so events queued during the send stay in the queue.
				sendEvents = new ArrayList(events);
				sendStats = new ArrayList(stats);
				queuedStats = stats.size();
				// The open session's StatRecord is not queued, so queuedStats leaves it out and
				// the clear below does not touch it.
				if (includeOpenSession && sessionId != null)
					sendStats.add(buildStat(sessionId, sessionStartMs, System.currentTimeMillis()));
				sendSessionId = sessionId != null ? sessionId : lastSessionId;
			}
			if (sendEvents.isEmpty() && sendStats.isEmpty())
				return true;
			int queuedEvents = sendEvents.size();

			ReportRequest request = new ReportRequest();
			request.appKey = appId;
			request.userId = getInstallId();
			request.sessionId = sendSessionId;
			request.brandModel = CommonUtils.getBrandModel();
			request.channelId = channelId;
			request.events = sendEvents;
			request.stats = sendStats;

			String host = getCurrentHost();
			boolean ok = CommonUtils.sendData(host, request);
			DebugLogger.logError("upload to " + host + (ok ? " succeeded" : " failed") + ", events:"
					+ queuedEvents + ", stats:" + sendStats.size());
			if (ok) {
				synchronized (queueLock) {
					// Events and stats are only appended elsewhere and removed only here under
					// uploadLock. That keeps the sent ones at the front of the lists.
					events.subList(0, queuedEvents).clear();
					stats.subList(0, queuedStats).clear();
					lastUploadMs = System.currentTimeMillis();
				}
				synchronized (UploadManager.class) {
					// sendData saved a working backup host as the setting, which is now first
					if (host.equals(PrefStore.getString(HOST_KEY, DEFAULT_HOST)))
						hostPos = 0;
				}
			}
			return ok;
		}
	}

	private static StatRecord buildStat(String key, long startMs, long endMs) {
		StatRecord stat = new StatRecord();
		stat.sessionKey = key;
		// Times are whole seconds, rounded down.
		stat.startTime = startMs / 1000L;
		stat.endTime = endMs / 1000L;
		Map metrics = new HashMap();
		// Example: a session of 61900 ms gives durationSec "61".
		metrics.put("durationSec", String.valueOf((endMs - startMs) / 1000L));
		stat.metrics = metrics;
		return stat;
	}

	// A random id kept in the preferences, so it stays the same across launches.
	private static synchronized String getInstallId() {
		if (installId == null) {
			String stored = PrefStore.getString(INSTALL_ID_KEY, "");
			if (TextUtils.isEmpty(stored)) {
				stored = UUID.randomUUID().toString();
				PrefStore.putString(INSTALL_ID_KEY, stored);
			}
			installId = stored;
		}
		return installId;
	}

	private static Context applicationContext(Context context) {
		Context app = context.getApplicationContext();
		// Falls back to the given context when it has no application context.
		return app != null ? app : context;
	}
}
