package BelviLin;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

// BER/DER reader over a byte array that can grow (feed). Tags are the full first identifier octet.
class AsnReader {
	private byte[] buf;
	private int limit;
	private int pos = 0;
	private int mark = 0;
	private int lastChunk;
	// end position of each open container, -1 when its length is indefinite
	private final Deque<Integer> ends = new ArrayDeque<>();

	public AsnReader(byte[] data) {
		this(data, data.length);
	}

	public AsnReader(byte[] data, int len) {
		buf = Arrays.copyOf(data, len);
		limit = len;
		lastChunk = len;
	}

	public void feed(byte[] data, int len) {
		if (limit + len > buf.length) {
			buf = Arrays.copyOf(buf, Math.max(buf.length * 2, limit + len));
		}
		System.arraycopy(data, 0, buf, limit, len);
		limit += len;
		lastChunk = len;
	}

	// bytes of the last fed chunk that this reader has taken (all of it, less what is still unread)
	public int getConsumed() {
		return Math.max(0, lastChunk - (limit - pos));
	}

	// true when a whole header (or an end-of-contents mark) is available, or a definite container can be closed
	public boolean hasInput() {
		if (!ends.isEmpty() && ends.peek() >= 0 && pos >= ends.peek()) {
			return true;
		}
		if (limit - pos >= 2 && buf[pos] == 0 && buf[pos + 1] == 0) {
			return true;
		}
		return header(pos) != null;
	}

	private int[] header(int p) {
		return header(buf, p, limit);
	}

	// {tag, header length, content length or -1}; null when the header is incomplete
	static int[] header(byte[] buf, int p, int limit) {
		if (p >= limit) {
			return null;
		}
		int tag = buf[p] & 0xFF;
		int i = p + 1;
		if ((tag & 0x1F) == 0x1F) {
			do {
				if (i >= limit) {
					return null;
				}
			} while ((buf[i++] & 0x80) != 0);
		}
		if (i >= limit) {
			return null;
		}
		int b = buf[i++] & 0xFF;
		int len;
		if (b < 0x80) {
			len = b;
		} else if (b == 0x80) {
			len = -1;
		} else {
			int n = b & 0x7F;
			if (n > 4) {
				throw new EngineException(446, "ASN.1 length too long");
			}
			if (i + n > limit) {
				return null;
			}
			len = 0;
			for (int k = 0; k < n; k++) {
				len = (len << 8) | (buf[i++] & 0xFF);
			}
		}
		return new int[] { tag, i - p, len };
	}

	private int[] needHeader(int p) {
		int[] h = header(p);
		if (h == null) {
			throw new EngineException(446, "Truncated ASN.1 data");
		}
		return h;
	}

	private int elementEnd(int p) {
		return elementEnd(buf, p, limit);
	}

	// end of the element at p, or -1 when it is not complete yet
	static int elementEnd(byte[] buf, int p, int limit) {
		int[] h = header(buf, p, limit);
		if (h == null) {
			return -1;
		}
		int q = p + h[1];
		if (h[2] >= 0) {
			return q + h[2] <= limit ? q + h[2] : -1;
		}
		while (true) {
			if (q + 2 > limit) {
				return -1;
			}
			if (buf[q] == 0 && buf[q + 1] == 0) {
				return q + 2;
			}
			q = elementEnd(buf, q, limit);
			if (q < 0) {
				return -1;
			}
		}
	}

	private int needEnd(int p) {
		int e = elementEnd(p);
		if (e < 0) {
			throw new EngineException(446, "Truncated ASN.1 data");
		}
		return e;
	}

	public int peekTag() {
		if (pos >= limit) {
			throw new EngineException(446, "No more ASN.1 data");
		}
		return buf[pos] & 0xFF;
	}

	public boolean hasMore() {
		if (ends.isEmpty()) {
			return pos < limit;
		}
		int end = ends.peek();
		if (end >= 0) {
			return pos < end;
		}
		return pos < limit && !(pos + 1 < limit && buf[pos] == 0 && buf[pos + 1] == 0);
	}

	public void enter(int tag) {
		int[] h = needHeader(pos);
		if (h[0] != tag) {
			throw new EngineException(446, "Unexpected ASN.1 tag " + h[0] + ", expected " + tag);
		}
		pos += h[1];
		ends.push(h[2] < 0 ? -1 : pos + h[2]);
	}

	public void exit() {
		int end = ends.pop();
		if (end >= 0) {
			pos = end;
		} else {
			while (hasMoreAt()) {
				pos = needEnd(pos);
			}
			pos += 2;
		}
	}

	private boolean hasMoreAt() {
		return !(pos + 1 < limit && buf[pos] == 0 && buf[pos + 1] == 0);
	}

	// the next whole element, header included
	public byte[] readElement() {
		int end = needEnd(pos);
		byte[] r = Arrays.copyOfRange(buf, pos, end);
		pos = end;
		return r;
	}

	// content octets of the next element (constructed strings are joined); null when incomplete
	public byte[] readContent() {
		int[] h = header(pos);
		int end = elementEnd(pos);
		if (h == null || end < 0) {
			return null;
		}
		byte[] r;
		if (h[2] >= 0) {
			r = Arrays.copyOfRange(buf, pos + h[1], end);
			pos = end;
		} else {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			enter(h[0]);
			while (hasMore()) {
				out.writeBytes(readContent());
			}
			exit();
			r = out.toByteArray();
		}
		return r;
	}

	public String readOid() {
		byte[] c = needContent();
		StringBuilder sb = new StringBuilder();
		long v = 0;
		boolean first = true;
		for (byte b : c) {
			v = (v << 7) | (b & 0x7F);
			if ((b & 0x80) == 0) {
				if (first) {
					int a = v < 40 ? 0 : (v < 80 ? 1 : 2);
					sb.append(a).append('.').append(v - 40L * a);
					first = false;
				} else {
					sb.append('.').append(v);
				}
				v = 0;
			}
		}
		return sb.toString();
	}

	public int readInteger() {
		return new BigInteger(needContent()).intValue();
	}

	public boolean readBoolean() {
		byte[] c = needContent();
		return c.length > 0 && c[0] != 0;
	}

	public void readNull() {
		needContent();
	}

	// text of any string type; an OID is given in dotted form
	public String readString() {
		int tag = peekTag();
		if (tag == 6) {
			return readOid();
		}
		if (tag == 30) {
			return readBmp();
		}
		if (tag == 12) {
			return readUtf8();
		}
		return new String(needContent(), StandardCharsets.ISO_8859_1);
	}

	public String readUtf8() {
		return new String(needContent(), StandardCharsets.UTF_8);
	}

	public String readT61() {
		return new String(needContent(), StandardCharsets.ISO_8859_1);
	}

	public String readIa5() {
		return new String(needContent(), StandardCharsets.US_ASCII);
	}

	public String readBmp() {
		return new String(needContent(), StandardCharsets.UTF_16BE);
	}

	// iPAddress octets as text; address and mask (name constraints) are joined with '/'
	public String readIpAddress() {
		byte[] c = needContent();
		try {
			if (c.length == 8 || c.length == 32) {
				int h = c.length / 2;
				return InetAddress.getByAddress(Arrays.copyOf(c, h)).getHostAddress() + "/"
						+ InetAddress.getByAddress(Arrays.copyOfRange(c, h, c.length)).getHostAddress();
			}
			return InetAddress.getByAddress(c).getHostAddress();
		} catch (java.net.UnknownHostException e) {
			throw new EngineException(446, "Invalid IP address length " + c.length);
		}
	}

	public byte[] readBytes() {
		return needContent();
	}

	public byte[] readOctetString() {
		if ((peekTag() & 0x1F) != 4) {
			throw new EngineException(446, "Expected OCTET STRING, got tag " + peekTag());
		}
		return needContent();
	}

	// BIT STRING content, the unused-bits octet included
	public byte[] readRawBytes() {
		if ((peekTag() & 0x1F) != 3) {
			throw new EngineException(446, "Expected BIT STRING, got tag " + peekTag());
		}
		return needContent();
	}

	// the rest of the open container, as raw elements
	public byte[] readRemaining() {
		int start = pos;
		while (hasMore()) {
			pos = needEnd(pos);
		}
		return Arrays.copyOfRange(buf, start, pos);
	}

	public void mark() {
		mark = pos;
	}

	public byte[] readSinceMark() {
		return Arrays.copyOfRange(buf, mark, pos);
	}

	private byte[] needContent() {
		byte[] c = readContent();
		if (c == null) {
			throw new EngineException(446, "Truncated ASN.1 data");
		}
		return c;
	}

	public void enter() { enter(48); }
	public void enterSequence() { enter(48); }
	public void enterSequence(int tag) { enter(tag); }
	public void beginSequence() { enter(48); }
	public void begin() { enter(48); }
	public void begin(int tag) { enter(tag); }
	public void beginConstructed(int tag) { enter(tag); }
	public void beginTagged(int tag) { enter(tag); }
	public void expectTag(int tag) { enter(tag); }
	public void beginTag(int tag) { enter(tag); }
	public void beginStruct(int tag) { enter(tag); }
	public void exitSequence() { exit(); }
	public void endSequence() { exit(); }
	public void end() { exit(); }
	public void leave() { exit(); }
	public void endConstructed() { exit(); }
	public void endTagged() { exit(); }
	public void closeContainer() { exit(); }
	public void endTag() { exit(); }
	public void endStruct() { exit(); }
	public int readTag() { return peekTag(); }
	public int readTagType() { return peekTag(); }
	public boolean hasMoreElements() { return hasMore(); }
	public String readObjectIdentifier() { return readOid(); }
	public int readInt() { return readInteger(); }
	public byte[] toBytes() { return readBytes(); }
	public boolean hasTrailer() { return hasMore(); }
	public byte[] readTrailer() { return readElement(); }
	public void skipTag() { mark(); }
	public byte[] readRaw() { return readSinceMark(); }
}
