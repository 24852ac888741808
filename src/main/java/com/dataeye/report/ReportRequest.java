/*
 * Assembles a whole report under tags 0 to 10: identity strings, a report type, an optional
 * parameter map, a Level, and lists of IntPair, StatRecord and EventRecord. readFrom starts at tag
 * 1, reading tags 1 to 5 with the true flag and the rest with false. writeTo emits tags 0 to 5
 * unconditionally and each of tags 6 to 10 only when it is non-null. Each container read is given
 * a static template holding one sample of the expected element class.
 */
package com.dataeye.report;

import com.dataeye.codec.ByteReader;
import com.dataeye.codec.ByteWriter;
import com.dataeye.codec.ProtoMessage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ReportRequest extends ProtoMessage implements Cloneable {

	/**
	 * writeTo sends this at tag 0, but readFrom never assigns it, so a decoded instance keeps this
	 * initial value.
	 */
	public String appKey = "810209000";

	public String userId = "";

	public int reportType = 2;

	public String sessionId = "";

	public String brandModel = "";

	public String channelId = "";

	public Map extraParams = null;

	static Map cache_extraParams;

	public Level config = null;

	static Level cache_config;

	public ArrayList points = null;

	static ArrayList cache_points;

	public ArrayList stats = null;

	static ArrayList cache_stats;

	public ArrayList events = null;

	static ArrayList cache_events;

	@Override
	public final void readFrom(ByteReader r) {
		this.userId = r.readString(1, true);
		this.reportType = r.read(this.reportType, 2, true);
		this.sessionId = r.readString(3, true);
		this.brandModel = r.readString(4, true);
		this.channelId = r.readString(5, true);
		// Sample entries tell the reader the element types
		if (cache_extraParams == null) {
			cache_extraParams = new HashMap();
			String sampleKey = "";
			String sampleValue = "";
			cache_extraParams.put(sampleKey, sampleValue);
		}
		this.extraParams = (Map) r.read(cache_extraParams, 6,
				false);
		// A bare Level is the template for tag 7, created once and kept in a static field, like
		// the list templates below.
		if (cache_config == null) {
			cache_config = new Level();
		}
		this.config = (Level) r.read(cache_config, 7, false);
		// Each list template holds one default-constructed element of the expected class, and here
		// that element comes from IntPair's no-argument constructor.
		if (cache_points == null) {
			cache_points = new ArrayList();
			IntPair samplePoint = new IntPair();
			cache_points.add(samplePoint);
		}
		this.points = (ArrayList) r.read(cache_points, 8, false);
		if (cache_stats == null) {
			cache_stats = new ArrayList();
			StatRecord sampleStat = new StatRecord();
			cache_stats.add(sampleStat);
		}
		this.stats = (ArrayList) r.read(cache_stats, 9, false);
		if (cache_events == null) {
			cache_events = new ArrayList();
			EventRecord sampleEvent = new EventRecord();
			cache_events.add(sampleEvent);
		}
		this.events = (ArrayList) r.read(cache_events, 10,
				false);
	}

	@Override
	public final void writeTo(ByteWriter w) {
		w.write(this.appKey, 0);
		w.write(this.userId, 1);
		w.write(this.reportType, 2);
		w.write(this.sessionId, 3);
		w.write(this.brandModel, 4);
		w.write(this.channelId, 5);
		// A null map, config or list is left out instead of written, matching the false flag that
		// each of tags 6 to 10 is read with.
		if (this.extraParams != null) {
			w.write(this.extraParams, 6);
		}
		if (this.config != null) {
			w.write(this.config, 7);
		}
		if (this.points != null) {
			w.write(this.points, 8);
		}
		if (this.stats != null) {
			w.write(this.stats, 9);
		}
		if (this.events != null) {
			w.write(this.events, 10);
		}
	}

}
