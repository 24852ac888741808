/*
 * Records one session's outcome, with key, start and end times, error code, retry count, message
 * and a String-to-String metrics map, under tags 0 to 6. Every field is read with the true flag,
 * and writeTo writes all seven with no null checks, so none of the tags is skipped.
 */
package com.dataeye.report;

import com.dataeye.codec.ByteReader;
import com.dataeye.codec.ByteWriter;
import com.dataeye.codec.ProtoMessage;
import java.util.HashMap;
import java.util.Map;

public final class StatRecord extends ProtoMessage implements Cloneable {

	public String sessionKey = "";

	public long startTime = 0L;

	public int errorCode = 0;

	public int retryCount = 0;

	public String message = "";

	public long endTime = 0L;

	public Map metrics = null;

	static Map cache_metrics;

	@Override
	public final void readFrom(ByteReader r) {
		this.sessionKey = r.readString(0, true);
		this.startTime = r.read(this.startTime, 1, true);
		this.errorCode = r.read(this.errorCode, 2, true);
		this.retryCount = r.read(this.retryCount, 3, true);
		// message goes through the generic read with its current String value, not through
		// readString as the other string fields do.
		this.message = r.read(this.message, 4, true);
		this.endTime = r.read(this.endTime, 5, true);
		// The metrics template is static, built on the first read and reused by every later
		// instance.
		if (cache_metrics == null) {
			// Sample entry tells the reader the key and value types
			cache_metrics = new HashMap();
			String sampleKey = "";
			String sampleValue = "";
			cache_metrics.put(sampleKey, sampleValue);
		}
		this.metrics = (Map) r.read(cache_metrics, 6, true);
	}

	@Override
	public final void writeTo(ByteWriter w) {
		w.write(this.sessionKey, 0);
		w.write(this.startTime, 1);
		w.write(this.errorCode, 2);
		w.write(this.retryCount, 3);
		w.write(this.message, 4);
		w.write(this.endTime, 5);
		w.write(this.metrics, 6);
	}

}
