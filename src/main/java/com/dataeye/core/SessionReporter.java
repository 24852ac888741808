package com.dataeye.core;

import java.util.HashMap;
import java.util.Map;

public class SessionReporter {

	// Records one upload session (its outcome, time taken, size and host) as an event.
	public static void reportSession(String name, boolean ok, long durationMs, int bytes, String host) {
		Map<String, String> eventMap = new HashMap<String, String>();
		eventMap.put("ok", String.valueOf(ok));
		eventMap.put("durationMs", String.valueOf(durationMs));
		eventMap.put("bytes", String.valueOf(bytes));
		// A null host is stored as "" by EventTracker.
		eventMap.put("host", host);
		EventTracker.onEventWithMap(name, eventMap);
	}
}
