package BelviLin;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM on the JDK. The nonce is the IV with the counter XORed into its last 8 bytes.
 * setTagLength(n): n tag bytes travel inside the data (appended when encrypting; when decrypting at the start or end
 * of the cipher text, see setTagAtStart); 0 means the tag travels apart (getTag after encryption, tag argument or setTag before decryption).
 */
class AeadEngine {
	private Cipher cipher;
	private boolean encrypt;
	private byte[] key;
	private int tagBytes;
	private byte[] tag;
	private boolean tagAtStart;
	private int embeddedTag;
	private final ByteArrayOutputStream input = new ByteArrayOutputStream();

	void init(byte[] key, byte[] iv, byte[] aad, byte[] tag, int tagLength, long counter, boolean encrypt) throws ProtocolException {
		this.key = key;
		this.tagBytes = tagLength;
		this.encrypt = encrypt;
		start(aad, iv, tag, counter);
	}

	private void start(byte[] aad, byte[] iv, byte[] expectedTag, long counter) throws ProtocolException {
		if (iv == null || iv.length < 8) {
			throw new ProtocolException("Invalid IV.");
		}
		byte[] nonce = iv.clone();
		for (int i = 0; i < 8; i++) {
			nonce[nonce.length - 1 - i] ^= (byte) (counter >>> (8 * i));
		}
		try {
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(tagBytes * 8, nonce));
			if (aad != null && aad.length > 0) {
				cipher.updateAAD(aad);
			}
		} catch (GeneralSecurityException e) {
			throw new ProtocolException("Could not initialize AEAD cipher: " + e.getMessage());
		}
		tag = expectedTag == null ? null : expectedTag.clone();
		input.reset();
	}

	void setTagAtStart(boolean value) {
		tagAtStart = value;
	}

	void setTagLength(int length) {
		embeddedTag = length;
	}

	/** Starts the next message on the same key: new associated data, IV, expected tag and counter. */
	void update(byte[] aad, byte[] iv, byte[] expectedTag, int counter) throws ProtocolException {
		start(aad, iv, expectedTag, counter);
	}

	/** Encrypts a piece of outgoing data. */
	byte[] processOutgoing(byte[] data) {
		byte[] out = cipher.update(data);
		return out == null ? new byte[0] : out;
	}

	/** Takes a piece of incoming cipher text; plain text comes out of doFinal once the tag is checked. */
	byte[] processIncoming(byte[] data) {
		input.write(data, 0, data.length);
		return new byte[0];
	}

	byte[] doFinal(byte[] data, int offset, int length) throws ProtocolException {
		try {
			if (encrypt) {
				byte[] out = cipher.doFinal(data, offset, length);
				int n = out.length - tagBytes;
				tag = new byte[tagBytes];
				System.arraycopy(out, n, tag, 0, tagBytes);
				byte[] result = new byte[n + embeddedTag];
				System.arraycopy(out, 0, result, 0, n);
				System.arraycopy(tag, 0, result, n, embeddedTag);
				return result;
			}
			input.write(data, offset, length);
			byte[] all = input.toByteArray();
			input.reset();
			int start = 0;
			int end = all.length;
			if (embeddedTag > 0) {
				if (all.length < embeddedTag) {
					throw new ProtocolException("The data is too short to hold the tag.");
				}
				tag = new byte[embeddedTag];
				start = tagAtStart ? embeddedTag : 0;
				end = tagAtStart ? all.length : all.length - embeddedTag;
				System.arraycopy(all, tagAtStart ? 0 : end, tag, 0, embeddedTag);
			}
			if (tag == null || tag.length != tagBytes) {
				throw new ProtocolException("Tag is not set.");
			}
			cipher.update(all, start, end - start);
			return cipher.doFinal(tag);
		} catch (AEADBadTagException e) {
			throw new ProtocolException("Failed to decrypt. Invalid tag.");
		} catch (GeneralSecurityException e) {
			throw new ProtocolException(e.getMessage());
		}
	}

	byte[] getTag() {
		return tag == null ? null : tag.clone();
	}

	void setTag(byte[] value) {
		tag = value == null ? null : value.clone();
	}
}
