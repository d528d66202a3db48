package BelviLin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One AMQP 1.0 value: a primitive (format code + value bytes), a list or map (elements; a map holds
 * key, value, key, value...), optionally described. Performatives are described lists read by field index.
 */
public class AmqpOutcomeBase {
	private static final Pattern JSON_NUMBER = Pattern.compile("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?");

	private AmqpOutcomeBase descriptor;
	private int formatCode = 0x40;
	private byte[] raw;
	private List<AmqpOutcomeBase> items = new ArrayList<>();
	private boolean valid = true;

	public AmqpOutcomeBase getDescriptor() {
		return descriptor == null ? new AmqpOutcomeBase() : descriptor;
	}

	public void setDescriptor(AmqpOutcomeBase descriptor) {
		this.descriptor = descriptor;
	}

	public long getCode() {
		return toLong(this, -1L);
	}

	public void setFormatCode(int formatCode) {
		this.formatCode = formatCode;
	}

	public AmqpOutcomeBase getField(int index) {
		return index < items.size() ? items.get(index) : new AmqpOutcomeBase();
	}

	public void setField(AmqpOutcomeBase value, int index) {
		while (items.size() <= index)
			items.add(new AmqpOutcomeBase());
		items.set(index, value == null ? new AmqpOutcomeBase() : value);
	}

	public boolean hasField(int index) {
		return index < items.size() && !items.get(index).isNull();
	}

	public boolean isNull() {
		return descriptor == null && formatCode == 0x40;
	}

	public boolean isValid() {
		return valid;
	}

	public boolean getBoolean() {
		return toBoolean(this, false);
	}

	public long getTimestamp() {
		return formatCode == 0x83 ? toLong(this, 0L) : 0L;
	}

	public void copyFrom(AmqpOutcomeBase other) {
		descriptor = other.descriptor;
		formatCode = other.formatCode;
		raw = other.raw;
		items = new ArrayList<>(other.items);
		valid = other.valid;
	}

	public void reset() {
		items.clear();
		raw = null;
		valid = true;
		if (!isCompound())
			formatCode = 0x40;
	}

	// value makers

	static AmqpOutcomeBase makeULong(long value) {
		if (value == 0)
			return primitive(0x44, new byte[0]);
		return value > 0 && value <= 0xFF ? primitive(0x53, bigEndian(value, 1)) : primitive(0x80, bigEndian(value, 8));
	}

	// uint while the value fits (all the numeric fields of the performatives are uint), else long
	static AmqpOutcomeBase encodeLong(long value) {
		if (value == 0)
			return primitive(0x43, new byte[0]);
		if (value > 0 && value <= 0xFF)
			return primitive(0x52, bigEndian(value, 1));
		if (value > 0 && value <= 0xFFFFFFFFL)
			return primitive(0x70, bigEndian(value, 4));
		return primitive(0x81, bigEndian(value, 8));
	}

	// ushort while the value fits (channel-max)
	static AmqpOutcomeBase encodeInt(int value) {
		return value >= 0 && value <= 0xFFFF ? primitive(0x60, bigEndian(value, 2)) : encodeLong(value);
	}

	static AmqpOutcomeBase encodeBoolean(boolean value) {
		return primitive(value ? 0x41 : 0x42, new byte[0]);
	}

	static AmqpOutcomeBase encodeString(String value) {
		return value == null ? new AmqpOutcomeBase() : variable(0xa1, value.getBytes(StandardCharsets.UTF_8));
	}

	static AmqpOutcomeBase nameValue(String value) {
		return value == null ? new AmqpOutcomeBase() : variable(0xa3, value.getBytes(StandardCharsets.US_ASCII));
	}

	private static AmqpOutcomeBase variable(int code8, byte[] bytes) {
		return primitive(bytes.length <= 0xFF ? code8 : code8 + 0x10, bytes);
	}

	private static AmqpOutcomeBase primitive(int code, byte[] bytes) {
		AmqpOutcomeBase v = new AmqpOutcomeBase();
		v.formatCode = code;
		v.raw = bytes;
		return v;
	}

	private static byte[] bigEndian(long value, int width) {
		byte[] b = new byte[width];
		for (int i = 0; i < width; i++)
			b[i] = (byte) (value >> (8 * (width - 1 - i)));
		return b;
	}

	// readers with a default for absent or other-typed values

	static long toLong(AmqpOutcomeBase v, long defaultValue) {
		if (v == null || !isInteger(v.formatCode))
			return defaultValue;
		boolean signed = v.formatCode == 0x51 || v.formatCode == 0x54 || v.formatCode == 0x55 || v.formatCode == 0x61
				|| v.formatCode == 0x71 || v.formatCode == 0x81 || v.formatCode == 0x83;
		return v.raw.length == 0 ? 0L : number(v.raw, signed);
	}

	static int asInt(AmqpOutcomeBase v, int defaultValue) {
		return (int) toLong(v, defaultValue);
	}

	static boolean toBoolean(AmqpOutcomeBase v, boolean defaultValue) {
		if (v == null)
			return defaultValue;
		switch (v.formatCode) {
			case 0x41: return true;
			case 0x42: return false;
			case 0x56: return v.raw[0] != 0;
			default: return defaultValue;
		}
	}

	static String readText(AmqpOutcomeBase v, String defaultValue) {
		return v != null && isText(v.formatCode) ? new String(v.raw, StandardCharsets.UTF_8) : defaultValue;
	}

	static Hashtable<Object, Object> readMap(AmqpOutcomeBase v) {
		Hashtable<Object, Object> map = new Hashtable<>();
		if (v != null && v.isMap()) {
			for (int i = 0; i + 1 < v.items.size(); i += 2) {
				Object key = v.items.get(i).toJava();
				Object value = v.items.get(i + 1).toJava();
				if (key != null && value != null)
					map.put(key, value);
			}
		}
		return map;
	}

	private static long number(byte[] bytes, boolean signed) {
		long value = signed && bytes[0] < 0 ? -1L : 0L;
		for (byte b : bytes)
			value = (value << 8) | (b & 0xFF);
		return value;
	}

	private static boolean isInteger(int code) {
		return code == 0x43 || code == 0x44 || code == 0x83 || (code >= 0x50 && code <= 0x55) || code == 0x60 || code == 0x61
				|| code == 0x70 || code == 0x71 || code == 0x80 || code == 0x81;
	}

	private static boolean isText(int code) {
		return code == 0xa1 || code == 0xb1 || code == 0xa3 || code == 0xb3;
	}

	private boolean isCompound() {
		return formatCode == 0x45 || formatCode == 0xc0 || formatCode == 0xd0 || isMap();
	}

	private boolean isMap() {
		return formatCode == 0xc1 || formatCode == 0xd1;
	}

	private Object toJava() {
		if (formatCode == 0x40)
			return null;
		if (formatCode == 0x41 || formatCode == 0x42 || formatCode == 0x56)
			return getBoolean();
		if (isText(formatCode))
			return readText(this, null);
		if (formatCode == 0x82)
			return Double.longBitsToDouble(number(raw, true));
		if (isMap())
			return readMap(this);
		if (isCompound()) {
			List<Object> list = new ArrayList<>();
			for (AmqpOutcomeBase item : items)
				list.add(item.toJava());
			return list;
		}
		if (isInteger(formatCode))
			return toLong(this, 0L);
		return raw;
	}

	// encoding

	public byte[] encode() {
		FrameBuffer out = new FrameBuffer();
		if (descriptor != null) {
			out.writeByte(0);
			out.write(descriptor.encode());
		}
		if (isCompound()) {
			byte[] body = getValueBytes();
			int count = items.size();
			if (formatCode == 0x45 && count == 0) {
				out.writeByte(0x45);
			} else {
				boolean small = formatCode != 0xd0 && formatCode != 0xd1 && body.length < 0xFF && count <= 0xFF;
				out.writeByte((isMap() ? 0xc1 : 0xc0) + (small ? 0 : 0x10));
				if (small) {
					out.writeByte(body.length + 1);
					out.writeByte(count);
				} else {
					out.writeInt(body.length + 4);
					out.writeInt(count);
				}
				out.write(body);
			}
		} else {
			out.writeByte(formatCode);
			int kind = formatCode >> 4;
			if (kind == 0xa || kind == 0xe)
				out.writeByte(raw.length);
			else if (kind == 0xb || kind == 0xf)
				out.writeInt(raw.length);
			if (raw != null)
				out.write(raw);
		}
		return out.toByteArray();
	}

	// the encoded elements of a list or map, or the bytes of a primitive
	public byte[] getValueBytes() {
		if (!isCompound())
			return raw == null ? new byte[0] : raw;
		FrameBuffer out = new FrameBuffer();
		for (AmqpOutcomeBase item : items)
			out.write(item.encode());
		return out.toByteArray();
	}

	public void decode(FrameBuffer buffer) {
		int code = buffer.readByte() & 0xFF;
		descriptor = null;
		if (code == 0) {
			descriptor = new AmqpOutcomeBase();
			descriptor.decode(buffer);
			code = buffer.readByte() & 0xFF;
		}
		formatCode = code;
		raw = null;
		items = new ArrayList<>();
		switch (code >> 4) {
			case 0x4: raw = new byte[0]; break;
			case 0x5: raw = buffer.readBytes(1); break;
			case 0x6: raw = buffer.readBytes(2); break;
			case 0x7: raw = buffer.readBytes(4); break;
			case 0x8: raw = buffer.readBytes(8); break;
			case 0x9: raw = buffer.readBytes(16); break;
			case 0xa: case 0xe: raw = buffer.readBytes(buffer.readByte() & 0xFF); break;
			case 0xb: case 0xf: raw = buffer.readBytes(buffer.readInt()); break;
			case 0xc: case 0xd:
				boolean small = (code >> 4) == 0xc;
				int size = small ? buffer.readByte() & 0xFF : buffer.readInt();
				int end = buffer.position + size;
				int count = small ? buffer.readByte() & 0xFF : buffer.readInt();
				for (int i = 0; i < count; i++) {
					AmqpOutcomeBase item = new AmqpOutcomeBase();
					item.decode(buffer);
					items.add(item);
				}
				if (buffer.position != end)
					throw new EngineException(601, "Malformed frame; compound size does not match its content.");
				break;
			default:
				throw new EngineException(601, "Malformed frame; unknown format code " + code + ".");
		}
	}

	// JSON (maps keyed by symbols, lists, strings, numbers, booleans, null)

	public String toJson(boolean encoded) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, encoded);
		return sb.toString();
	}

	private void writeJson(StringBuilder sb, boolean encoded) {
		if (isCompound()) {
			boolean map = isMap();
			sb.append(map ? '{' : '[');
			for (int i = 0; i < items.size(); i++) {
				if (i > 0)
					sb.append(map && i % 2 == 1 ? ':' : ',');
				AmqpOutcomeBase item = items.get(i);
				if (map && i % 2 == 0 && !isText(item.formatCode))
					sb.append(JsonBuilder.quote(item.toJson(encoded)));
				else
					item.writeJson(sb, encoded);
			}
			sb.append(map ? '}' : ']');
			return;
		}
		Object value = toJava();
		if (value == null || value instanceof Boolean || value instanceof Number)
			sb.append(value);
		else if (value instanceof String)
			sb.append(JsonBuilder.quote((String) value));
		else if (encoded)	// binary: hex when encoded, else as text
			sb.append(JsonBuilder.quote(HexFormat.of().formatHex((byte[]) value)));
		else
			sb.append(JsonBuilder.quote(new String((byte[]) value, StandardCharsets.UTF_8)));
	}

	// makes this a map from a JSON object; isValid() tells whether the text parsed
	public void parseJson(String json) {
		items = new ArrayList<>();
		raw = null;
		try {
			int[] at = { 0 };
			AmqpOutcomeBase value = readJson(json, at);
			skipSpace(json, at);
			valid = value.isMap() && at[0] == json.length();
			if (valid) {
				formatCode = value.formatCode;
				items = value.items;
			}
		} catch (RuntimeException e) {
			valid = false;
		}
	}

	private static AmqpOutcomeBase readJson(String s, int[] at) {
		skipSpace(s, at);
		char c = s.charAt(at[0]);
		if (c == '{' || c == '[') {
			boolean object = c == '{';
			char close = object ? '}' : ']';
			AmqpOutcomeBase v = new AmqpOutcomeBase();
			v.formatCode = object ? 0xc1 : 0xc0;
			at[0]++;
			skipSpace(s, at);
			if (s.charAt(at[0]) == close) {
				at[0]++;
				return v;
			}
			while (true) {
				if (object) {
					skipSpace(s, at);
					v.items.add(nameValue(readJsonString(s, at)));
					skipSpace(s, at);
					if (s.charAt(at[0]++) != ':')
						throw new IllegalArgumentException("':' expected");
				}
				v.items.add(readJson(s, at));
				skipSpace(s, at);
				char next = s.charAt(at[0]++);
				if (next == close)
					return v;
				if (next != ',')
					throw new IllegalArgumentException("',' expected");
			}
		}
		if (c == '"')
			return encodeString(readJsonString(s, at));
		int start = at[0];
		while (at[0] < s.length() && "{}[],:\" \t\r\n".indexOf(s.charAt(at[0])) < 0)
			at[0]++;
		String word = s.substring(start, at[0]);
		switch (word) {
			case "null": return new AmqpOutcomeBase();
			case "true": return encodeBoolean(true);
			case "false": return encodeBoolean(false);
		}
		if (!JSON_NUMBER.matcher(word).matches())
			throw new IllegalArgumentException("bad value: " + word);
		if (word.matches("-?\\d+"))
			return encodeLong(Long.parseLong(word));
		return primitive(0x82, bigEndian(Double.doubleToLongBits(Double.parseDouble(word)), 8));
	}

	private static String readJsonString(String s, int[] at) {
		if (s.charAt(at[0]++) != '"')
			throw new IllegalArgumentException("'\"' expected");
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = s.charAt(at[0]++);
			if (c == '"')
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = s.charAt(at[0]++);
			switch (e) {
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u':
					sb.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16));
					at[0] += 4;
					break;
				default: sb.append(e);
			}
		}
	}

	private static void skipSpace(String s, int[] at) {
		while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0])))
			at[0]++;
	}
}
