package com.dataeye.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.dataeye.report.EventRecord;

public class EventTracker {

	/**
	 * Queues an event for upload. Keys and values of the map are stored as strings (null as ""),
	 * the types the report messages read back.
	 */
	public static void onEventWithMap(String eventName, Map eventMap) {
		EventRecord record = new EventRecord();
		record.eventName = eventName;
		record.timestamp = CommonUtils.getTimeSeconds();
		// Copied into a new map, so later changes to the caller's map do not reach the queued
		// record. Keys with the same text become one entry.
		Map properties = new HashMap();
		if (eventMap != null) {
			Iterator it = eventMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				properties.put(toText(entry.getKey()), toText(entry.getValue()));
			}
		}
		record.properties = properties;
		UploadManager.addEvent(record);
		DebugLogger.logError("event queued: " + eventName);
	}

	private static String toText(Object value) {
		return value == null ? "" : value.toString();
	}
}
