/*
 * Wraps a single int at tag 0, which readFrom reads with the false flag, passing the current
 * value, and writeTo always emits.
 */
package com.dataeye.report;

import com.dataeye.codec.ByteReader;
import com.dataeye.codec.ByteWriter;
import com.dataeye.codec.ProtoMessage;

public final class Level extends ProtoMessage implements Cloneable {

	public int value = 0;

	@Override
	public final void readFrom(ByteReader r) {
		this.value = r.read(this.value, 0, false);
	}

	@Override
	public final void writeTo(ByteWriter w) {
		w.write(this.value, 0);
	}

}
