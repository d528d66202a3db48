package BelviLin;

/** CBC-MAC over any byte count; the last partial block is zero-padded (as CCM needs). */
class CbcMacEngine {
	private final BlockTransform encryptor;
	private final byte[] state = new byte[16];
	private final byte[] block = new byte[16];
	private int count;

	CbcMacEngine(CcmBlockCipher cipher, byte[] key) throws ProtocolException {
		cipher.setKey(key);
		cipher.setMode(2);
		cipher.setPaddingMode(1);
		encryptor = cipher.createEncryptor();
	}

	void reset() {
		java.util.Arrays.fill(state, (byte) 0);
		count = 0;
	}

	void processByte(byte b) throws ProtocolException {
		block[count++] = b;
		if (count == 16) {
			mix();
		}
	}

	void processBytes(byte[] data, int offset, int length) throws ProtocolException {
		for (int i = 0; i < length; i++) {
			processByte(data[offset + i]);
		}
	}

	/** Feeds length bytes; the output arguments are not used (the MAC comes from getMac). */
	void processBlock(byte[] data, int offset, int length, byte[] out, int outOffset) throws ProtocolException {
		processBytes(data, offset, length);
	}

	byte[] getMac() throws ProtocolException {
		if (count > 0) {
			java.util.Arrays.fill(block, count, 16, (byte) 0);
			mix();
		}
		return state.clone();
	}

	private void mix() throws ProtocolException {
		for (int i = 0; i < 16; i++) {
			state[i] ^= block[i];
		}
		try {
			encryptor.transformBlock(state, 0, 16, state, 0);
		} catch (Exception e) {
			throw new ProtocolException(e.toString());
		}
		count = 0;
	}
}
