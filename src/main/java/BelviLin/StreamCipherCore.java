package BelviLin;

/**
 * Salsa20 (hand-written: the JDK has none). setupKey lays out the 16-word state for a 16- or 32-byte key;
 * nonce holds the 8-byte nonce and, in bytes 8..15, the little-endian count of bytes already processed.
 */
class StreamCipherCore {
	private static final int[] SIGMA = {0x61707865, 0x3320646e, 0x79622d32, 0x6b206574};
	private static final int[] TAU = {0x61707865, 0x3120646e, 0x79622d36, 0x6b206574};

	static int setupKey(byte[] key, int[] state, byte[] nonce) {
		if (key.length != 16 && key.length != 32) {
			throw new EngineException("Salsa20 key must be 16 or 32 bytes.");
		}
		int[] c = key.length == 32 ? SIGMA : TAU;
		int second = key.length == 32 ? 16 : 0;
		state[0] = c[0];
		state[5] = c[1];
		state[10] = c[2];
		state[15] = c[3];
		for (int i = 0; i < 4; i++) {
			state[1 + i] = le(key, 4 * i);
			state[11 + i] = le(key, second + 4 * i);
		}
		return 20;
	}

	static void process(byte[] buf, int[] state, byte[] nonce, int rounds) {
		long pos = 0;
		for (int i = 7; i >= 0; i--) {
			pos = (pos << 8) | (nonce[8 + i] & 0xFF);
		}
		byte[] stream = null;
		long blockNo = -1;
		for (int i = 0; i < buf.length; i++, pos++) {
			if (pos / 64 != blockNo) {
				blockNo = pos / 64;
				stream = block(state, nonce, blockNo, rounds);
			}
			buf[i] ^= stream[(int) (pos % 64)];
		}
		for (int i = 0; i < 8; i++) {
			nonce[8 + i] = (byte) (pos >>> (8 * i));
		}
	}

	private static byte[] block(int[] state, byte[] nonce, long blockNo, int rounds) {
		int[] in = state.clone();
		in[6] = le(nonce, 0);
		in[7] = le(nonce, 4);
		in[8] = (int) blockNo;
		in[9] = (int) (blockNo >>> 32);
		int[] x = in.clone();
		for (int r = 0; r < rounds; r += 2) {
			quarter(x, 0, 4, 8, 12);
			quarter(x, 5, 9, 13, 1);
			quarter(x, 10, 14, 2, 6);
			quarter(x, 15, 3, 7, 11);
			quarter(x, 0, 1, 2, 3);
			quarter(x, 5, 6, 7, 4);
			quarter(x, 10, 11, 8, 9);
			quarter(x, 15, 12, 13, 14);
		}
		byte[] out = new byte[64];
		for (int i = 0; i < 16; i++) {
			int v = x[i] + in[i];
			for (int j = 0; j < 4; j++) {
				out[4 * i + j] = (byte) (v >>> (8 * j));
			}
		}
		return out;
	}

	private static void quarter(int[] x, int a, int b, int c, int d) {
		x[b] ^= Integer.rotateLeft(x[a] + x[d], 7);
		x[c] ^= Integer.rotateLeft(x[b] + x[a], 9);
		x[d] ^= Integer.rotateLeft(x[c] + x[b], 13);
		x[a] ^= Integer.rotateLeft(x[d] + x[c], 18);
	}

	private static int le(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}
}
