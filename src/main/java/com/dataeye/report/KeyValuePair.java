package com.dataeye.report;

import com.dataeye.codec.ByteReader;
import com.dataeye.codec.ByteWriter;
import com.dataeye.codec.ProtoMessage;

/**
 * key is required on read; value is optional and skipped on write when null.
 */
public class KeyValuePair extends ProtoMessage implements
		Cloneable {

	public String key = "";

	public String value = "";

	@Override
	public void readFrom(ByteReader r) {
		this.key = r.readString(0, true);
		this.value = r.readString(1, false);
	}

	@Override
	public void writeTo(ByteWriter w) {
		w.write(this.key, 0);
		if (this.value != null) {
			w.write(this.value, 1);
		}
	}

}
