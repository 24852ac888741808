/*
 * Describes the client app and device as seven tagged fields, 0 through 6, which readFrom and
 * writeTo visit in the same tag order. Among the strings, only packageName is read with the true
 * flag and written unconditionally. The other strings are read with false and left out of the
 * output when null, so a missing tag on the wire and a null field line up.
 */
package com.dataeye.report;

import com.dataeye.codec.ByteReader;
import com.dataeye.codec.ByteWriter;
import com.dataeye.codec.ProtoMessage;

public final class ClientInfo extends ProtoMessage implements Cloneable {

	public String packageName = "";

	public String appVersionName = "";

	public String channelCode = "";

	public byte osKind = 0;

	public String model = "";

	public String osVersion = "";

	public String carrier = "";

	@Override
	public final void readFrom(ByteReader r) {
		this.packageName = r.readString(0, true);
		this.appVersionName = r.readString(1, false);
		this.channelCode = r.readString(2, false);
		// Passing the current byte field picks the byte overload of read, which matches the
		// writeByte call at tag 3.
		this.osKind = r.read(this.osKind, 3, false);
		this.model = r.readString(4, false);
		this.osVersion = r.readString(5, false);
		this.carrier = r.readString(6, false);
	}

	@Override
	public final void writeTo(ByteWriter w) {
		w.write(this.packageName, 0);
		if (this.appVersionName != null) {
			w.write(this.appVersionName, 1);
		}
		if (this.channelCode != null) {
			w.write(this.channelCode, 2);
		}
		w.writeByte(this.osKind, 3);
		if (this.model != null) {
			w.write(this.model, 4);
		}
		if (this.osVersion != null) {
			w.write(this.osVersion, 5);
		}
		if (this.carrier != null) {
			w.write(this.carrier, 6);
		}
	}

}
