package BelviLin;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

// DER writer: begin(tag) opens a container, end() closes it with its definite length.
class DerWriter {
	private final Deque<ByteArrayOutputStream> open = new ArrayDeque<>();
	private final Deque<Integer> tags = new ArrayDeque<>();

	public DerWriter() {
		open.push(new ByteArrayOutputStream());
	}

	static byte[] wrap(int tag, byte[] content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int len = content.length;
		if (len < 0x80) {
			out.write(len);
		} else {
			int n = (32 - Integer.numberOfLeadingZeros(len) + 7) / 8;
			out.write(0x80 | n);
			for (int i = n - 1; i >= 0; i--) {
				out.write(len >>> (8 * i));
			}
		}
		out.writeBytes(content);
		return out.toByteArray();
	}

	public void begin(int tag) {
		tags.push(tag);
		open.push(new ByteArrayOutputStream());
	}

	public void end() {
		if (tags.isEmpty()) {
			throw new EngineException(445, "No open ASN.1 container");
		}
		byte[] content = open.pop().toByteArray();
		writeRaw(wrap(tags.pop(), content));
	}

	public void writeRaw(byte[] data) {
		open.peek().writeBytes(data);
	}

	public void writePrimitive(int tag, byte[] content) {
		writeRaw(wrap(tag, content));
	}

	public void writeObjectIdentifier(int tag, String oid) {
		String[] arcs = oid.split("\\.");
		if (arcs.length < 2) {
			throw new EngineException(445, "Invalid OID '" + oid + "'");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BigInteger first = new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1]));
		writeArc(out, first);
		for (int i = 2; i < arcs.length; i++) {
			writeArc(out, new BigInteger(arcs[i]));
		}
		writePrimitive(tag, out.toByteArray());
	}

	private static void writeArc(ByteArrayOutputStream out, BigInteger v) {
		int groups = Math.max(1, (v.bitLength() + 6) / 7);
		for (int g = groups - 1; g >= 0; g--) {
			int b = v.shiftRight(7 * g).intValue() & 0x7F;
			out.write(g > 0 ? b | 0x80 : b);
		}
	}

	public void writeOid(String oid) {
		writeObjectIdentifier(6, oid);
	}

	public void writeNull() {
		writePrimitive(5, new byte[0]);
	}

	public void writeBoolean(boolean value) {
		writePrimitive(1, new byte[] { (byte) (value ? 0xFF : 0) });
	}

	// callers write OIDs through this name; other text goes out as UTF8String
	public void writeString(String value) {
		if (value.matches("\\d+(\\.\\d+)+")) {
			writeOid(value);
		} else {
			writeUtf8(value);
		}
	}

	public void writeUtf8(String value) {
		writePrimitive(12, value.getBytes(StandardCharsets.UTF_8));
	}

	public void writePrintable(String value) {
		writePrimitive(19, value.getBytes(StandardCharsets.US_ASCII));
	}

	public void writeIa5(String value) {
		writePrimitive(22, value.getBytes(StandardCharsets.US_ASCII));
	}

	public void writeT61(String value) {
		writePrimitive(20, value.getBytes(StandardCharsets.ISO_8859_1));
	}

	public void writeBmp(String value) {
		writePrimitive(30, value.getBytes(StandardCharsets.UTF_16BE));
	}

	public void writeOctets(String value) {
		writeOctetString(value.getBytes(StandardCharsets.UTF_8));
	}

	public void writeOctetString(byte[] data) {
		writePrimitive(4, data);
	}

	// BIT STRING whose content (unused-bits octet first) is given as is
	public void writeBytes(byte[] data) {
		writePrimitive(3, data);
	}

	public byte[] toByteArray() {
		if (!tags.isEmpty()) {
			throw new EngineException(445, "ASN.1 container not closed");
		}
		return open.peek().toByteArray();
	}

	// iPAddress octets from the text readIpAddress gives (an address, or address/mask)
	static byte[] ipAddressBytes(String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String part : text.split("/")) {
			if (!part.contains(":") && !part.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
				throw new EngineException(445, "Invalid IP address '" + text + "'");
			}
			try {
				out.writeBytes(java.net.InetAddress.getByName(part).getAddress());
			} catch (java.net.UnknownHostException e) {
				throw new EngineException(445, "Invalid IP address '" + text + "'");
			}
		}
		return out.toByteArray();
	}

	public static boolean isPrintable(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || " '()+,-./:=?".indexOf(c) >= 0)) {
				return false;
			}
		}
		return true;
	}

	public void begin() { begin(48); }
	public void beginSequence() { begin(48); }
	public void beginSequence(int tag) { begin(tag); }
	public void beginConstructed(int tag) { begin(tag); }
	public void beginTagged(int tag) { begin(tag); }
	public void writeTag(int tag) { begin(tag); }
	public void beginStruct(int tag) { begin(tag); }
	public void endSequence() { end(); }
	public void endConstructed() { end(); }
	public void endTagged() { end(); }
	public void endStruct() { end(); }
	public void writeElement(byte[] data) { writeRaw(data); }
	public void writeTrailer(byte[] data) { writeRaw(data); }
}
