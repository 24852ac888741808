package com.dataeye.codec;

/**
 * A message that writes its fields to a ByteWriter and reads them back from a ByteReader, each
 * field under its own tag, in ascending tag order.
 */
public abstract class ProtoMessage {

	/**
	 * Must ask for fields in ascending tag order, since ByteReader only scans forward.
	 */
	public abstract void readFrom(ByteReader r);

	/**
	 * Must write fields in ascending tag order.
	 */
	public abstract void writeTo(ByteWriter w);

	// The fields of this message alone, without the begin and end markers of a nested message.
	public byte[] toByteArray() {
		ByteWriter w = new ByteWriter();
		writeTo(w);
		return w.toByteArray();
	}
}
