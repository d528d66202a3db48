package BelviLin;

/** PKZIP traditional encryption key stream (three keys updated with each plain byte). */
public class Keystream {
	private static final int[] CRC_TABLE = new int[256];
	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			CRC_TABLE[n] = c;
		}
	}

	private int key0 = 0x12345678;
	private int key1 = 0x23456789;
	private int key2 = 0x34567890;

	public byte nextKey() {
		int temp = (key2 | 2) & 0xFFFF;
		return (byte) ((temp * (temp ^ 1)) >>> 8);
	}

	public void update(byte plain) {
		key0 = crc32(key0, plain);
		key1 = (key1 + (key0 & 0xFF)) * 134775813 + 1;
		key2 = crc32(key2, (byte) (key1 >>> 24));
	}

	private static int crc32(int crc, byte b) {
		return (crc >>> 8) ^ CRC_TABLE[(crc ^ b) & 0xFF];
	}
}
