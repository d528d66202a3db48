package BelviLin;

public class ByteString {
	private final byte[] bytes;

	public ByteString(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public int length() {
		return bytes.length;
	}
}
