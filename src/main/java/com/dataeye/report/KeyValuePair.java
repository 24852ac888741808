package com.dataeye.report;

import com.dataeye.codec.ByteReader;
import com.dataeye.codec.ByteWriter;
import com.dataeye.codec.ProtoMessage;

/**
 * value1 is required on read; value2 is optional and skipped on write when null.
 */
public class KeyValuePair extends ProtoMessage implements
		Cloneable {

	public String value1 = "";

	public String value2 = "";

	@Override
	public void readFrom(ByteReader r) {
		this.value1 = r.readString(0, true);
		this.value2 = r.readString(1, false);
	}

	@Override
	public void writeTo(ByteWriter w) {
		w.write(this.value1, 0);
		if (this.value2 != null) {
			w.write(this.value2, 1);
		}
	}

}
