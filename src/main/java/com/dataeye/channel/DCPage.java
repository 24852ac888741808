package com.dataeye.channel;

import java.util.HashMap;
import java.util.Map;

import com.dataeye.core.EventTracker;

/**
 * Queues "_page_entry" with the page name, and "_page_exit" with the page name and the time in
 * milliseconds since its entry (0 when no entry was seen).
 */
public class DCPage {
	public static final String PAGE_ENTRY = "_page_entry";
	public static final String PAGE_EXIT = "_page_exit";

	private static final Map<String, Long> entryTimes = new HashMap<String, Long>();

	public static void onEntry(String pageName) {
		synchronized (entryTimes) {
			// A second entry before an exit replaces the earlier time.
			entryTimes.put(pageName, System.currentTimeMillis());
		}
		Map<String, String> eventMap = new HashMap<String, String>();
		eventMap.put("page", pageName);
		EventTracker.onEventWithMap(PAGE_ENTRY, eventMap);
	}

	public static void onExit(String pageName) {
		Long entryTime;
		synchronized (entryTimes) {
			// Removing the time makes a second exit for the same page report 0.
			entryTime = entryTimes.remove(pageName);
		}
		// Example: entry at 5000 ms and exit at 8250 ms give durationMs "3250".
		long duration = entryTime == null ? 0L : System.currentTimeMillis() - entryTime.longValue();
		Map<String, String> eventMap = new HashMap<String, String>();
		eventMap.put("page", pageName);
		eventMap.put("durationMs", String.valueOf(duration));
		EventTracker.onEventWithMap(PAGE_EXIT, eventMap);
	}
}
