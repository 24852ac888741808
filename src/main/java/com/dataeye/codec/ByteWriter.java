package com.dataeye.codec;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes tagged fields. Each field starts with a header byte holding the type in the high four
 * bits and the tag in the low four; a tag of 15 or more puts 15 there and the tag (up to 255) in
 * a second byte. Then comes the value:
 * byte: 1 byte; int: 4 bytes big-endian; long: 8 bytes big-endian;
 * string: int length, then the UTF-8 bytes;
 * map: int count, then each key under tag 0 and its value under tag 1;
 * list: int count, then each element under tag 0;
 * nested message: a begin header under the field's tag, its fields, then an end header (tag 0).
 */
public class ByteWriter {
	/**
	 * Types go in the high four bits, so they must stay within 0 to 15. ByteReader uses the same
	 * constants.
	 */
	static final int TYPE_BYTE = 0;
	static final int TYPE_INT = 1;
	static final int TYPE_LONG = 2;
	static final int TYPE_STRING = 3;
	static final int TYPE_MAP = 4;
	static final int TYPE_LIST = 5;
	static final int TYPE_BEGIN = 6;
	static final int TYPE_END = 7;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public byte[] toByteArray() {
		return out.toByteArray();
	}

	public void writeByte(byte value, int tag) {
		writeHeader(tag, TYPE_BYTE);
		out.write(value);
	}

	public void write(int value, int tag) {
		writeHeader(tag, TYPE_INT);
		writeRawInt(value);
	}

	public void write(long value, int tag) {
		writeHeader(tag, TYPE_LONG);
		writeRawInt((int) (value >>> 32));
		writeRawInt((int) value);
	}

	// A null string is written as "".
	public void write(String value, int tag) {
		writeHeader(tag, TYPE_STRING);
		byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
		writeRawInt(bytes.length);
		out.write(bytes, 0, bytes.length);
	}

	// A null map is written as an empty one.
	public void write(Map value, int tag) {
		writeHeader(tag, TYPE_MAP);
		if (value == null) {
			writeRawInt(0);
			return;
		}
		// The count is taken before the entries are written; the map must not change while it is
		// written.
		writeRawInt(value.size());
		Iterator it = value.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			writeObject(entry.getKey(), 0);
			writeObject(entry.getValue(), 1);
		}
	}

	// A null list is written as an empty one.
	public void write(Collection value, int tag) {
		writeHeader(tag, TYPE_LIST);
		if (value == null) {
			writeRawInt(0);
			return;
		}
		writeRawInt(value.size());
		for (Object element : value)
			writeObject(element, 0);
	}

	public void write(ProtoMessage value, int tag) {
		writeHeader(tag, TYPE_BEGIN);
		value.writeTo(this);
		// The end header always carries tag 0; ByteReader looks for this type, not the tag, to end
		// the message.
		writeHeader(0, TYPE_END);
	}

	// Map keys and values and list elements; a null one is written as the empty string.
	private void writeObject(Object value, int tag) {
		if (value == null || value instanceof String)
			write((String) value, tag);
		else if (value instanceof Byte)
			writeByte(((Byte) value).byteValue(), tag);
		else if (value instanceof Integer)
			write(((Integer) value).intValue(), tag);
		else if (value instanceof Long)
			write(((Long) value).longValue(), tag);
		else if (value instanceof Map)
			write((Map) value, tag);
		else if (value instanceof Collection)
			write((Collection) value, tag);
		else if (value instanceof ProtoMessage)
			write((ProtoMessage) value, tag);
		else
			throw new IllegalArgumentException("cannot write " + value.getClass().getName());
	}

	private void writeHeader(int tag, int type) {
		if (tag < 0 || tag > 255)
			throw new IllegalArgumentException("tag out of range: " + tag);
		if (tag < 15) {
			// Example: an int under tag 5 gives 0x15.
			out.write((type << 4) | tag);
		} else {
			// Tag 15 itself takes two bytes, since 15 in the low bits marks the two-byte form.
			// Example: an int under tag 20 gives 0x1F 0x14.
			out.write((type << 4) | 15);
			out.write(tag);
		}
	}

	private void writeRawInt(int value) {
		// ByteArrayOutputStream.write keeps only the low eight bits, so each shift writes one
		// byte.
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
