/*
 * Pairs a name at tag 0 with a map whose template entry is String to String at tag 1. Both tags
 * are read with the true flag, and both are written without a null check.
 */
package com.dataeye.report;

import com.dataeye.codec.ByteReader;
import com.dataeye.codec.ByteWriter;
import com.dataeye.codec.ProtoMessage;
import java.util.HashMap;
import java.util.Map;

public final class ExtraData extends ProtoMessage implements Cloneable {

	public String name = "";

	public Map values = null;

	static Map cache_values;

	@Override
	public final void readFrom(ByteReader r) {
		this.name = r.readString(0, true);
		// The template is built once per class on the first read and reused afterwards.
		if (cache_values == null) {
			// Sample entry tells the reader the key and value types
			cache_values = new HashMap();
			String sampleKey = "";
			String sampleValue = "";
			cache_values.put(sampleKey, sampleValue);
		}
		this.values = (Map) r.read(cache_values, 1, true);
	}

	@Override
	public final void writeTo(ByteWriter w) {
		w.write(this.name, 0);
		w.write(this.values, 1);
	}

}
