package com.dataeye.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads what ByteWriter writes. Fields must be asked for in ascending tag order: a read scans
 * forward to its tag, skipping fields of lower tags, and stops at a higher tag or at the end of
 * the enclosing message. An absent tag gives the default when not required and a RuntimeException
 * when required.
 */
public class ByteReader {
	private final byte[] buf;
	private int pos = 0;

	// Set by peekHeader
	private int headerTag;
	private int headerType;
	private int headerLength;

	public ByteReader(byte[] data) {
		// The array is kept as given; pos only moves forward through it.
		buf = data;
	}

	// An absent optional tag gives null.
	public String readString(int tag, boolean required) {
		// The "" template selects the string type.
		return (String) read((Object) "", tag, required);
	}

	public String read(String defaultValue, int tag, boolean required) {
		String value = readString(tag, required);
		// A field present with "" stays ""; only an absent one gives the default.
		return value == null ? defaultValue : value;
	}

	public byte read(byte defaultValue, int tag, boolean required) {
		Object value = read(Byte.valueOf(defaultValue), tag, required);
		return value == null ? defaultValue : ((Byte) value).byteValue();
	}

	public int read(int defaultValue, int tag, boolean required) {
		Object value = read(Integer.valueOf(defaultValue), tag, required);
		return value == null ? defaultValue : ((Integer) value).intValue();
	}

	public long read(long defaultValue, int tag, boolean required) {
		Object value = read(Long.valueOf(defaultValue), tag, required);
		return value == null ? defaultValue : ((Long) value).longValue();
	}

	/**
	 * The template gives the type: a Map holding one sample key and value, a List holding one
	 * sample element, a ProtoMessage (a new instance of its class is read), or a String, Byte,
	 * Integer or Long. The template is not a default: an absent optional tag gives null.
	 */
	public Object read(Object template, int tag, boolean required) {
		int type = findField(tag);
		if (type < 0) {
			missing(tag, required);
			return null;
		}
		return readValue(template, tag, type);
	}

	private Object readValue(Object template, int tag, int type) {
		if (template instanceof String) {
			checkType(tag, type, ByteWriter.TYPE_STRING);
			return readRawString();
		} else if (template instanceof Byte) {
			checkType(tag, type, ByteWriter.TYPE_BYTE);
			return Byte.valueOf(buf[pos++]);
		} else if (template instanceof Integer) {
			checkType(tag, type, ByteWriter.TYPE_INT);
			return Integer.valueOf(readRawInt());
		} else if (template instanceof Long) {
			checkType(tag, type, ByteWriter.TYPE_LONG);
			return Long.valueOf(readRawLong());
		} else if (template instanceof Map) {
			checkType(tag, type, ByteWriter.TYPE_MAP);
			Map sample = (Map) template;
			if (sample.isEmpty())
				throw new RuntimeException("map template for tag " + tag + " has no sample entry");
			Map.Entry entry = (Map.Entry) sample.entrySet().iterator().next();
			int count = readRawInt();
			Map result = new HashMap();
			for (int i = 0; i < count; i++) {
				// Every entry is a key field under tag 0 and a value field under tag 1, both
				// required.
				Object key = read(entry.getKey(), 0, true);
				Object value = read(entry.getValue(), 1, true);
				result.put(key, value);
			}
			return result;
		} else if (template instanceof List) {
			checkType(tag, type, ByteWriter.TYPE_LIST);
			List sample = (List) template;
			if (sample.isEmpty())
				throw new RuntimeException("list template for tag " + tag + " has no sample element");
			Object element = sample.get(0);
			int count = readRawInt();
			ArrayList result = new ArrayList();
			for (int i = 0; i < count; i++)
				result.add(read(element, 0, true));
			return result;
		} else if (template instanceof ProtoMessage) {
			checkType(tag, type, ByteWriter.TYPE_BEGIN);
			ProtoMessage message;
			try {
				// The message class needs a no-argument constructor.
				message = (ProtoMessage) template.getClass().getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new RuntimeException("cannot create " + template.getClass().getName(), e);
			}
			message.readFrom(this);
			// Consumes the fields readFrom did not ask for and the end header, so the next read
			// starts after the message.
			skipToEnd();
			return message;
		}
		throw new RuntimeException("unsupported template for tag " + tag + ": "
				+ (template == null ? "null" : template.getClass().getName()));
	}

	/**
	 * Moves past the header of the field with this tag and returns its type, or returns -1 with
	 * the position left on the next field when the tag is absent.
	 */
	private int findField(int tag) {
		while (peekHeader()) {
			int fieldTag = headerTag;
			int fieldType = headerType;
			// The end check comes first because an end header has tag 0 and would match a search
			// for tag 0. It is not consumed, so skipToEnd still finds it.
			if (fieldType == ByteWriter.TYPE_END || fieldTag > tag)
				return -1;
			pos += headerLength;
			if (fieldTag == tag)
				return fieldType;
			skipValue(fieldType);
		}
		return -1;
	}

	private boolean peekHeader() {
		if (pos >= buf.length)
			return false;
		int b = buf[pos] & 0xFF;
		// Example: 0x35 is a string under tag 5. 0x1F 0x14 is an int under tag 20.
		headerType = b >> 4;
		headerTag = b & 15;
		headerLength = 1;
		if (headerTag == 15) {
			headerTag = buf[pos + 1] & 0xFF;
			headerLength = 2;
		}
		return true;
	}

	private void skipValue(int type) {
		switch (type) {
		case ByteWriter.TYPE_BYTE:
			pos += 1;
			break;
		case ByteWriter.TYPE_INT:
			pos += 4;
			break;
		case ByteWriter.TYPE_LONG:
			pos += 8;
			break;
		case ByteWriter.TYPE_STRING: {
			int length = readRawInt();
			pos += length;
			break;
		}
		case ByteWriter.TYPE_MAP:
			// Two fields per entry: the key and the value.
			skipFields(2 * readRawInt());
			break;
		case ByteWriter.TYPE_LIST:
			skipFields(readRawInt());
			break;
		case ByteWriter.TYPE_BEGIN:
			skipToEnd();
			break;
		default:
			throw new RuntimeException("unknown field type " + type);
		}
	}

	private void skipFields(int count) {
		for (int i = 0; i < count; i++) {
			if (!peekHeader())
				throw new RuntimeException("data ends inside a map or list");
			pos += headerLength;
			skipValue(headerType);
		}
	}

	// Skips the fields of a nested message that were not read, then its end marker.
	private void skipToEnd() {
		while (true) {
			if (!peekHeader())
				throw new RuntimeException("data ends inside a nested message");
			pos += headerLength;
			if (headerType == ByteWriter.TYPE_END)
				return;
			skipValue(headerType);
		}
	}

	private void missing(int tag, boolean required) {
		if (required)
			throw new RuntimeException("missing required tag " + tag);
	}

	private void checkType(int tag, int type, int expected) {
		if (type != expected)
			throw new RuntimeException("tag " + tag + " has type " + type + ", expected " + expected);
	}

	private int readRawInt() {
		// Big-endian. Example: 00 00 01 2C gives 300.
		int value = ((buf[pos] & 0xFF) << 24) | ((buf[pos + 1] & 0xFF) << 16)
				| ((buf[pos + 2] & 0xFF) << 8) | (buf[pos + 3] & 0xFF);
		pos += 4;
		return value;
	}

	private long readRawLong() {
		long high = readRawInt();
		// Masked so a negative low word does not fill the high bits. Unmasked, 0xFFFFFFFF would
		// make the whole long -1.
		long low = readRawInt() & 0xFFFFFFFFL;
		return (high << 32) | low;
	}

	private String readRawString() {
		int length = readRawInt();
		String value = new String(buf, pos, length, StandardCharsets.UTF_8);
		pos += length;
		return value;
	}
}
