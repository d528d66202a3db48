package BelviLin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

/** Cuts the inbound byte stream into packets, or reads the fields of one payload (little-endian). */
class PacketReader {
	private final InboundChannel channel;
	private byte[] data;
	private int pos;
	private int end;
	private long capabilities;

	public PacketReader(InboundChannel channel) {
		this.channel = channel;
		this.data = new byte[0];
	}

	public PacketReader(byte[] payload) {
		this.channel = null;
		this.data = payload;
		this.end = payload.length;
	}

	public void setCapabilities(long capabilities) {
		this.capabilities = capabilities;
	}

	public void feed(byte[] bytes, int offset, int length) {
		byte[] plain = channel.read(bytes, offset, length);
		System.arraycopy(data, pos, data, 0, end - pos);
		end -= pos;
		pos = 0;
		if (end + plain.length > data.length) {
			data = Arrays.copyOf(data, Math.max(2 * data.length, end + plain.length));
		}
		System.arraycopy(plain, 0, data, end, plain.length);
		end += plain.length;
	}

	/** The next whole packet (payloads of 0xffffff bytes continue in the next packet), or null. */
	public Packet next() {
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		int p = pos;
		while (end - p >= 4) {
			int size = (data[p] & 0xff) | (data[p + 1] & 0xff) << 8 | (data[p + 2] & 0xff) << 16;
			if (end - p - 4 < size) {
				return null;
			}
			payload.write(data, p + 4, size);
			byte sequence = data[p + 3];
			p += 4 + size;
			if (size < 0xffffff) {
				Packet packet = new Packet(p - pos, sequence, payload.toByteArray());
				pos = p;
				return packet;
			}
		}
		return null;
	}

	public int remaining() {
		return end - pos;
	}

	public int readByte() {
		return data[pos++] & 0xff;
	}

	public int readUInt8() {
		return readByte();
	}

	public int readShort() {
		return readByte() | readByte() << 8;
	}

	public int readUInt16() {
		return readShort();
	}

	public int readInt() {
		return readShort() | readShort() << 16;
	}

	public int readInt32() {
		return readInt();
	}

	public long readInt64() {
		return (readInt() & 0xffffffffL) | (long) readInt() << 32;
	}

	public byte[] readBytes(int count) {
		pos += count;
		return Arrays.copyOfRange(data, pos - count, pos);
	}

	/** A length-encoded integer; -1 for the NULL marker 0xfb. */
	public long readLength() {
		int first = readByte();
		switch (first) {
		case 0xfb: return -1;
		case 0xfc: return readShort();
		case 0xfd: return readShort() | readByte() << 16;
		case 0xfe: return readInt64();
		default: return first;
		}
	}

	/** A NUL-terminated string, or the rest of the payload if it has no NUL. */
	public String readCString(Charset charset) {
		int start = pos;
		while (pos < end && data[pos] != 0) {
			pos++;
		}
		String s = new String(data, start, pos - start, charset);
		if (pos < end) {
			pos++;
		}
		return s;
	}

	public static double toDouble(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getDouble();
	}

	public static float toFloat(byte[] bytes) {
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getFloat();
	}
}
