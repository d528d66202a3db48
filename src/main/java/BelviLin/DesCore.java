package BelviLin;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES block function (forward direction) on the JDK; the schedule holds the 8 key bytes in ks[0], ks[1]. */
class DesCore {
	static void expandKey(byte[] key, int offset, int[] ks) {
		for (int i = 0; i < 8; i++) {
			ks[i / 4] = (ks[i / 4] << 8) | (key[offset + i] & 0xFF);
		}
	}

	static void crypt(byte[] block, int[] ks) throws Exception {
		byte[] key = new byte[8];
		for (int i = 0; i < 8; i++) {
			key[i] = (byte) (ks[i / 4] >>> (24 - 8 * (i % 4)));
		}
		Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
		des.doFinal(block, 0, 8, block, 0);
	}
}
