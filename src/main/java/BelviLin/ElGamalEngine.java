/*
 * Implements ElGamal encryption over a prime modulus with a PKCS#1 v1.5 style type 2 padding,
 * reached through the codec's split and join calls. init must run first: it loads p, g and y, and
 * x when one is given. split pads a message and returns the pair (g^k, m·y^k) mod p. join turns
 * such a pair back into the message and needs x.
 */
package BelviLin;

import java.math.BigInteger;

public class ElGamalEngine extends BinaryCodec {
	private BigInteger p = null;
	private BigInteger g = null;
	private BigInteger y = null;
	private BigInteger x = null;

	public ElGamalEngine() {
		// Default size used until init replaces it with the bit length of the modulus.
		legalKeySizes = new SizeRange[] {
			new SizeRange(512, 4096, 64)
		};
		
		keySize = 1024;
	}

	@Override
	public byte[] join(byte[][] blocks) throws ProtocolException {
		return decryptBlock(blocks);
	}

	@Override
	public byte[][] split(byte[] data) throws ProtocolException {
		return encryptBlock(data);
	}

	@Override
	public void init(ElGamalKeyParameters parameters) throws ProtocolException {
		BigInteger modulus = null;
		if ((parameters.p == null) || ((modulus = new BigInteger(1, parameters.p)).intValue() == 0) ||
			(parameters.g == null) || (parameters.y == null)) {
			throw new ProtocolException("Specified ElGamal parameters are invalid.");
		}

		keySize = modulus.bitLength();
		p = modulus;
		g = new BigInteger(1, parameters.g);

		if (parameters.y != null) {
			y = new BigInteger(1, parameters.y);
		}
		// x is optional; without it encryption still works, but decryptBlock refuses to run.
		if (parameters.x != null) {
			x = new BigInteger(1, parameters.x);
		}
	}

	private byte[] decryptBlock(byte[][] blocks) throws ProtocolException {
		if (blocks == null) {
			throw new CipherInputException("rgb");
		}
		if (blocks.length != 2) {
			throw new ProtocolException("Invalid ElGamal data.");
		}
		if (g == null) {
			throw new ProtocolException("ElGamal parameters not set.");
		}
		if (x == null) {
			throw new ProtocolException("Cannot decrypt without a private key.");
		}

		// Number of bytes that holds any value below p; for example, a 1024-bit p gives (1024 + 7)
		// / 8 = 128.
		int byteLength = (p.bitLength() + 7) / 8;
		BigInteger first = new BigInteger(1, blocks[0]);
		BigInteger second = new BigInteger(1, blocks[1]);

		// Computes a^(p-1-x)·b mod p. For a prime p, a^(p-1) is 1, so a^(p-1-x) is the inverse of
		// a^x = y^k, which leaves the padded message m.
		BigInteger decrypted = (first.modPow(p.subtract(BigInteger.ONE).subtract(x), p)).multiply(second).mod(p);
		byte[] padded = decrypted.toByteArray();

		if (padded.length > byteLength) {
			throw new ProtocolException("Invalid cipher text length.");
		}
		// toByteArray drops the leading zero byte of the padded block, so a well-formed result
		// starts with the 0x02 marker at index 0.
		if (padded[0] > 2) {
			throw new ProtocolException("Invalid cipher text. The data may not have been encrypted with the public key corresponding to the specified private key data.");
		}

		// find the zero byte that ends the padding
		int index;
		for (index = 1; (index < padded.length) && (padded[index] != 0); index += 1) { }
		// The delimiter must sit at index 9 or later, which means at least 8 filler bytes; that is
		// the minimum encryptBlock leaves when the message is byteLength - 11 bytes long.
		if (index < 9) {
			throw new ProtocolException("Inadequate amount of padding in encrypted message.");
		}
		if (index == padded.length) {
			throw new ProtocolException("No delimiter between padding and encrypted data found.");
		}

		byte[] result = new byte[padded.length - index - 1];
		System.arraycopy(padded, index + 1, result, 0, result.length);
		return result;
	}

	public byte[][] encryptBlock(byte[] message) throws ProtocolException {
		if (message == null) {
			throw new CipherInputException("rgb");
		}
		if (g == null) {
			throw new ProtocolException("ElGamal parameters not set.");
		}

		int byteLength = (p.bitLength() + 7) / 8;

		// Eleven bytes are kept for the 0x00 0x02 header, at least 8 filler bytes and the zero
		// delimiter, so a 128-byte block allows messages of up to 117 bytes.
		if (message.length > byteLength - 11) {
			throw new ProtocolException("Message too long.");
		}

		byte[] padded = new byte[byteLength];
		padded[1] = 2;
		NameMatcher.randomize(padded, 2, byteLength - message.length - 3);
		// Zero filler bytes become 1, so the only zero after the header is the delimiter at
		// byteLength - message.length - 1, which this loop never reaches. For example, 128 bytes
		// and a 10-byte message give filler at 2..116, the zero at 117 and the message at
		// 118..127.
		for (int i = 2; i < byteLength - message.length - 1; i += 1) {
			if (padded[i] == 0) {
				padded[i] = 1;
			}
		}

		System.arraycopy(message, 0, padded, byteLength - message.length, message.length);

		BigInteger m = new BigInteger(1, padded);
		BigInteger k = new BigInteger(1, NameMatcher.randomBytes(keySize - 1));

		// A k above p-1 is drawn a second time, and the second draw is not compared again.
		if (k.compareTo(p.subtract(BigInteger.ONE)) > 0) {
			k = new BigInteger(1, NameMatcher.randomBytes(keySize - 1));
		}

		byte[][] r = new byte[2][];
		r[0] = g.modPow(k, p).toByteArray();
		r[1] = (m.multiply(y.modPow(k, p))).mod(p).toByteArray();

		return r;
	}
}
