/*
 * Carries two ints, major at tag 0 and minor at tag 1, which are read with the true flag and
 * written in that order. The two-argument constructor fills both before writing.
 */
package com.dataeye.report;

import com.dataeye.codec.ByteReader;
import com.dataeye.codec.ByteWriter;
import com.dataeye.codec.ProtoMessage;

public final class IntPair extends ProtoMessage implements Cloneable {

	public int major = 0;

	public int minor = 0;

	public IntPair() {

	}

	public IntPair(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	@Override
	public final void readFrom(ByteReader r) {
		this.major = r.read(this.major, 0, true);
		this.minor = r.read(this.minor, 1, true);
	}

	@Override
	public final void writeTo(ByteWriter w) {
		w.write(this.major, 0);
		w.write(this.minor, 1);
	}

}
