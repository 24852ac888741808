/*
 * Holds one reported event: its name, timestamp, a property map, duration and three int counters,
 * under tags 0 to 6. readFrom reads the tags in the same order writeTo emits them, and only
 * eventName is read with the true flag.
 */
package com.dataeye.report;

import com.dataeye.codec.ByteReader;
import com.dataeye.codec.ByteWriter;
import com.dataeye.codec.ProtoMessage;
import java.util.HashMap;
import java.util.Map;

public final class EventRecord extends ProtoMessage implements
		Cloneable {

	public String eventName = "";

	public long timestamp = 0L;

	public Map properties = null;

	public long duration = 0L;

	public int count = 0;

	public int sequence = 0;

	public int flags = 0;

	static Map cache_properties;

	@Override
	public final void readFrom(ByteReader r) {
		this.eventName = r.readString(0, true);
		this.timestamp = r.read(this.timestamp, 1, false);
		// The template map is static, so it is built on the first readFrom and then shared by
		// every later call and every instance.
		if (cache_properties == null) {
			// Sample entry tells the reader the key and value types
			cache_properties = new HashMap();
			String sampleKey = "";
			String sampleValue = "";
			cache_properties.put(sampleKey, sampleValue);
		}
		this.properties = (Map) r.read(cache_properties, 2,
				false);
		this.duration = r.read(this.duration, 3, false);
		this.count = r.read(this.count, 4, false);
		this.sequence = r.read(this.sequence, 5, false);
		this.flags = r.read(this.flags, 6, false);
	}

	@Override
	public final void writeTo(ByteWriter w) {
		w.write(this.eventName, 0);
		w.write(this.timestamp, 1);
		// A null properties map is skipped and tag 2 stays absent, matching the false flag it is
		// read with.
		if (this.properties != null) {
			w.write(this.properties, 2);
		}
		w.write(this.duration, 3);
		w.write(this.count, 4);
		w.write(this.sequence, 5);
		w.write(this.flags, 6);
	}

}
