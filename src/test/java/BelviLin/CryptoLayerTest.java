package BelviLin;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipFile;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptoLayerTest {
	private static byte[] hex(String s) {
		return HexFormat.of().parseHex(s);
	}

	@Test
	void md5KnownAnswer() throws Exception {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HexFormat.of().formatHex(new MD5Digest("abc".getBytes()).getHash()));
	}

	@Test
	void ccmNistExample1() throws Exception {
		CcmParameters p = new CcmParameters();
		p.key = hex("404142434445464748494a4b4c4d4e4f");
		p.nonce = hex("10111213141516");
		p.associatedData = hex("0001020304050607");
		p.macLength = 4;
		p.mac = new byte[4];
		byte[] data = hex("20212223");
		CcmCipher.processCcm(p, data, 0, 4, true);
		assertEquals("7162015b", HexFormat.of().formatHex(data));
		assertEquals("4dac255d", HexFormat.of().formatHex(p.mac));
		CcmCipher.processCcm(p, data, 0, 4, false);
		assertEquals("20212223", HexFormat.of().formatHex(data));
		p.mac[0] ^= 1;
		assertThrows(ProtocolException.class, () -> CcmCipher.processCcm(p, data, 0, 4, false));
	}

	@Test
	void elGamalRoundTrip() throws Exception {
		BigInteger p = BigInteger.probablePrime(1024, new Random(1));
		BigInteger x = new BigInteger(1000, new Random(2));
		ElGamalKeyParameters k = new ElGamalKeyParameters();
		k.p = p.toByteArray();
		k.g = BigInteger.TWO.toByteArray();
		k.x = x.toByteArray();
		k.y = BigInteger.TWO.modPow(x, p).toByteArray();
		ElGamalEngine e = new ElGamalEngine();
		e.init(k);
		assertArrayEquals("hello".getBytes(), e.join(e.split("hello".getBytes())));
		assertThrows(ProtocolException.class, () -> e.split(new byte[200]));
	}

	@Test
	void aeadMatchesJdkGcmAndChecksTag() throws Exception {
		byte[] key = NameMatcher.randomBytes(32);
		byte[] iv = NameMatcher.randomBytes(12);
		byte[] aad = "hdr".getBytes();
		byte[] msg = "the quick brown fox jumps".getBytes();
		CipherOperation enc = new AeadFactory().createCipher(key, iv, aad);
		byte[] out = new byte[msg.length];
		int n = enc.transformBlock(msg, 0, 10, out, 0);
		byte[] rest = enc.doFinal(msg, 10, msg.length - 10);
		System.arraycopy(rest, 0, out, n, rest.length);

		Cipher jdk = Cipher.getInstance("AES/GCM/NoPadding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		jdk.updateAAD(aad);
		byte[] expected = jdk.doFinal(msg);
		byte[] mine = Arrays.copyOf(out, out.length + 16);
		System.arraycopy(enc.getTag(), 0, mine, out.length, 16);
		assertArrayEquals(expected, mine);

		CipherOperation dec = new AeadFactory().createTaggedCipher(key, iv, aad, enc.getTag());
		assertArrayEquals(msg, dec.transformFinalBlock(out, 0, out.length));
		byte[] bad = enc.getTag();
		bad[0] ^= 1;
		CipherOperation dec2 = new AeadFactory().createTaggedCipher(key, iv, aad, bad);
		assertThrows(ProtocolException.class, () -> dec2.doFinal(out, 0, out.length));
	}

	@Test
	void desCbcAndSalsa20() throws Exception {
		byte[] key = hex("0102030405060708");
		byte[] msg = "12345678abc".getBytes();
		Cipher jdk = Cipher.getInstance("DES/CBC/PKCS5Padding");
		jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(new byte[8]));
		assertArrayEquals(jdk.doFinal(msg), new KeyedBlockCipher(key, new byte[8], 1, 0, 0).transformFinalBlock(msg, 0, msg.length));
		// eSTREAM Salsa20/20 128-bit set 1 vector 0
		byte[] salsaKey = new byte[16];
		salsaKey[0] = (byte) 0x80;
		byte[] stream = new CipherStreamEngine(salsaKey, null, 0, 0, 0).transformFinalBlock(new byte[64], 0, 64);
		assertEquals("4dfa5e481da23ea09a31022050859936", HexFormat.of().formatHex(stream, 0, 16));
	}

	@Test
	void tripleDesRoundTripThroughBothFacades() {
		List<String> texts = new ArrayList<>();
		String armored = new TripleDesCipher().encryptString("secret text");
		assertNotEquals(armored, new TripleDesCipher().encryptString("secret text"));
		TextEventListener l = new TextEventListener() {
			public void onError(int code, String data) {
				texts.add("error " + data);
			}

			public void onFlags(long data, int length, int kind, boolean[] flags) {
			}

			public void onText(String data) {
				texts.add(data);
			}
		};
		assertEquals("secret text", new CipherEngine(l).decryptString(armored));
		byte[] raw = java.util.Base64.getDecoder().decode(armored);
		raw[raw.length - 40] ^= 1;
		String tampered = java.util.Base64.getEncoder().encodeToString(raw);
		assertThrows(EngineRuntimeException.class, () -> new CipherEngine(l).decryptString(tampered));
		assertTrue(texts.get(0).startsWith("error MAC check failed"));
	}

	@Test
	void pemEncryptorWritesEncryptedBlock() throws Exception {
		List<String> status = new ArrayList<>();
		String pem = new PemEncryptor(new ProgressListener() {
			@Override
			public void onStatus(int code, String data) {
				status.add(code + " " + data);
			}
		}).encrypt("hello");
		String[] lines = pem.split("\n");
		assertEquals("-----BEGIN ENCRYPTED MESSAGE-----", lines[0]);
		assertEquals("Proc-Type: 4,ENCRYPTED", lines[1]);
		assertTrue(lines[2].matches("DEK-Info: DES-EDE3-CBC,[0-9A-F]{16}"));
		byte[] iv = hex(lines[2].substring(lines[2].indexOf(',') + 1));
		// the key of an empty password: EVP_BytesToKey(SHA-256, "", first 8 IV bytes), as openssl derives it
		byte[] key = Arrays.copyOf(java.security.MessageDigest.getInstance("SHA-256").digest(iv), 24);
		Cipher des = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(iv));
		assertEquals("hello", new String(des.doFinal(java.util.Base64.getDecoder().decode(lines[4])), StandardCharsets.UTF_8));
		assertEquals("-----END ENCRYPTED MESSAGE-----", lines[5]);
		assertEquals(List.of("0 Encrypted 5 bytes with DES-EDE3-CBC."), status);
	}

	@Test
	void configurableArchiveZipsDirectory(@TempDir Path tmp) throws Exception {
		Path d = Files.createDirectories(tmp.resolve("d"));
		Files.writeString(d.resolve("a.txt"), "alpha");
		Files.createDirectories(d.resolve("sub"));
		Files.writeString(d.resolve("sub/b.txt"), "beta");
		List<Integer> progress = new ArrayList<>();
		String zip = new ConfigurableArchive(new ProgressListener() {
			@Override
			public void onProgress(int percentage) {
				progress.add(percentage);
			}
		}).transform(d.toString());
		List<String> names = new ArrayList<>();
		try (ZipFile z = new ZipFile(zip)) {
			z.stream().forEach(e -> names.add(e.getName()));
			assertEquals("alpha", new String(z.getInputStream(z.getEntry("d/a.txt")).readAllBytes(), StandardCharsets.UTF_8));
		}
		assertEquals(List.of("d/a.txt"), names);
		assertEquals(List.of(100), progress);
		assertThrows(EngineRuntimeException.class, () -> new ConfigurableArchive().transform(tmp.resolve("none").toString()));
	}

	@Test
	void dsaKeyPairSignsAndVerifies() throws Exception {
		java.security.KeyPairGenerator gen = java.security.KeyPairGenerator.getInstance("DSA");
		gen.initialize(2048);
		java.security.interfaces.DSAPrivateKey jdk = (java.security.interfaces.DSAPrivateKey) gen.generateKeyPair().getPrivate();
		DsaKeyPair k = new DsaKeyPair();
		k.prime = jdk.getParams().getP();
		k.subprime = jdk.getParams().getQ();
		k.generator = jdk.getParams().getG();
		k.privateValue = jdk.getX();
		k.initKeys(null);
		java.security.Signature s = java.security.Signature.getInstance("SHA256withDSA");
		s.initSign(k.privateKey);
		s.update("msg".getBytes());
		byte[] sig = s.sign();
		s.initVerify(k.publicKey);
		s.update("msg".getBytes());
		assertTrue(s.verify(sig));
		assertThrows(ToolkitException.class, () -> new DsaKeyPair().initKeys(null));
	}

	@Test
	void fipsModeRefusesMd5() throws Exception {
		CryptoProvider.setFipsMode(true);
		try {
			assertFalse(CryptoProvider.getProvider().isSupported("MD5"));
			assertNull(CryptoProvider.getProvider().lookupCert("MD5"));
			assertNotNull(CryptoProvider.getProvider().lookupPrivateKey("aes-256-gcm"));
		} finally {
			CryptoProvider.setFipsMode(false);
		}
		assertNotNull(CryptoProvider.getProvider().lookupCert("md5"));
	}

	@Test
	void streamTransformerDeflatesAndInflates() {
		StreamTransformer z = new StreamTransformer();
		String a = z.transform("hello hello hello ");
		String b = z.transform("world");
		z.finish();
		byte[] all = z.getBytes();
		StreamTransformer u = new StreamTransformer();
		u.setMode(1);
		assertEquals("hello hello hello world", u.transform(a) + u.transform(b) + u.transform(java.util.Base64.getEncoder()
				.encodeToString(Arrays.copyOfRange(all, java.util.Base64.getDecoder().decode(a).length + java.util.Base64.getDecoder().decode(b).length, all.length))));
		u.finish();
		assertThrows(EngineRuntimeException.class, () -> u.setMode(2));
	}
}
