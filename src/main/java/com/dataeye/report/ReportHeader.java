/*
 * Carries app and device identity plus a String-to-String extras map under tags 0 to 6, read and
 * written in matching order. Only appId is read with the true flag and written unconditionally.
 * The other three strings and the extras map are skipped on write when null, while platform and
 * osType are ints and are always written.
 */
package com.dataeye.report;

import com.dataeye.codec.ByteReader;
import com.dataeye.codec.ByteWriter;
import com.dataeye.codec.ProtoMessage;
import java.util.HashMap;
import java.util.Map;

public final class ReportHeader extends ProtoMessage implements Cloneable {

	public String appId = "";

	public String appVersion = "";

	public String channel = "";

	public String deviceId = "";

	public int platform = 0;

	public int osType = 0;

	public Map extras = null;

	static Map cache_extras;

	@Override
	public final void readFrom(ByteReader r) {
		this.appId = r.readString(0, true);
		this.appVersion = r.readString(1, false);
		this.channel = r.readString(2, false);
		this.deviceId = r.readString(3, false);
		this.platform = r.read(this.platform, 4, false);
		this.osType = r.read(this.osType, 5, false);
		// The static template is created on first use and then shared across all instances and
		// calls.
		if (cache_extras == null) {
			// Sample entry tells the reader the key and value types
			cache_extras = new HashMap();
			String sampleKey = "";
			String sampleValue = "";
			cache_extras.put(sampleKey, sampleValue);
		}
		this.extras = (Map) r.read(cache_extras, 6, false);
	}

	@Override
	public final void writeTo(ByteWriter w) {
		w.write(this.appId, 0);
		if (this.appVersion != null) {
			w.write(this.appVersion, 1);
		}
		if (this.channel != null) {
			w.write(this.channel, 2);
		}
		if (this.deviceId != null) {
			w.write(this.deviceId, 3);
		}
		w.write(this.platform, 4);
		w.write(this.osType, 5);
		if (this.extras != null) {
			w.write(this.extras, 6);
		}
	}

}
