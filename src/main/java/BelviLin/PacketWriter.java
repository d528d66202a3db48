package BelviLin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** Builds packets (little-endian fields) with consecutive sequence numbers. */
class PacketWriter {
	private final ByteArrayOutputStream packets = new ByteArrayOutputStream();
	private ByteArrayOutputStream payload = new ByteArrayOutputStream();
	private int sequence;
	public Charset charset = CharsetConstants.DEFAULT;

	public PacketWriter(int sequence) {
		this.sequence = sequence;
	}

	public void writeByte(int value) {
		payload.write(value);
	}

	public void writeBytes(byte[] bytes) {
		payload.write(bytes, 0, bytes.length);
	}

	public void writeInt16(int value) {
		writeByte(value);
		writeByte(value >> 8);
	}

	public void writeInt32(int value) {
		writeInt16(value);
		writeInt16(value >> 16);
	}

	public void writeLong(long value) {
		writeInt32((int) value);
		writeInt32((int) (value >> 32));
	}

	public void writeFloat(float value) {
		writeInt32(Float.floatToIntBits(value));
	}

	public void writeDouble(double value) {
		writeLong(Double.doubleToLongBits(value));
	}

	/** A length-encoded integer. */
	public void writeLength(long value) {
		if (value < 0xfb) {
			writeByte((int) value);
		} else if (value < 0x10000) {
			writeByte(0xfc);
			writeInt16((int) value);
		} else if (value < 0x1000000) {
			writeByte(0xfd);
			writeInt16((int) value);
			writeByte((int) (value >> 16));
		} else {
			writeByte(0xfe);
			writeLong(value);
		}
	}

	public void writeCString(String s) {
		writeBytes(s.getBytes(charset));
		writeByte(0);
	}

	/** Closes the current payload as a packet. */
	public void end() {
		byte[] body = payload.toByteArray();
		int size = body.length;
		packets.write(size);
		packets.write(size >> 8);
		packets.write(size >> 16);
		packets.write(sequence++);
		packets.write(body, 0, size);
		payload = new ByteArrayOutputStream();
	}

	/** The packets closed so far; they are removed from the writer. */
	public byte[] take() {
		byte[] bytes = packets.toByteArray();
		packets.reset();
		return bytes;
	}
}
