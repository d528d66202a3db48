package BelviLin;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES on the JDK. Modes as in .NET CipherMode (1 CBC, 2 ECB) plus 6 = CTR; padding 1 = none, otherwise PKCS#7. */
class CcmBlockCipher {
	private byte[] key;
	private byte[] iv;
	private int mode = 1;
	private int paddingMode = 2;

	void setKey(byte[] value) {
		key = value.clone();
	}

	void setIv(byte[] value) {
		iv = value.clone();
	}

	void setMode(int value) {
		mode = value;
	}

	void setPaddingMode(int value) {
		paddingMode = value;
	}

	int getBlockSizeBits() {
		return 128;
	}

	BlockTransform createEncryptor() throws ProtocolException {
		return create(Cipher.ENCRYPT_MODE);
	}

	BlockTransform createDecryptor() throws ProtocolException {
		return create(Cipher.DECRYPT_MODE);
	}

	private BlockTransform create(int direction) throws ProtocolException {
		String name = mode == 6 ? "CTR" : mode == 2 ? "ECB" : mode == 1 ? "CBC" : null;
		if (name == null) {
			throw new ProtocolException("Unsupported cipher mode: " + mode);
		}
		try {
			Cipher c = Cipher.getInstance("AES/" + name + "/" + (paddingMode == 1 ? "NoPadding" : "PKCS5Padding"));
			if (mode == 2) {
				c.init(direction, new SecretKeySpec(key, "AES"));
			} else {
				c.init(direction, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			}
			return new JdkTransform(c);
		} catch (GeneralSecurityException e) {
			throw new ProtocolException("Could not create AES transform: " + e.getMessage());
		}
	}

	private static class JdkTransform implements BlockTransform {
		private final Cipher cipher;

		JdkTransform(Cipher cipher) {
			this.cipher = cipher;
		}

		@Override
		public boolean isEnabled() {
			return true;
		}

		@Override
		public int getBlockSize() {
			return 16;
		}

		@Override
		public int getOutputSize() {
			return 16;
		}

		@Override
		public int transformBlock(byte[] source, int sourceIndex, int sourceLength, byte[] destination, int destinationIndex) throws Exception {
			return cipher.update(source, sourceIndex, sourceLength, destination, destinationIndex);
		}

		@Override
		public byte[] transformFinalBlock(byte[] source, int sourceIndex, int sourceLength) throws Exception {
			return cipher.doFinal(source, sourceIndex, sourceLength);
		}
	}
}
