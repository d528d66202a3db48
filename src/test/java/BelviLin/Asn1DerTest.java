package BelviLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Base64;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class Asn1DerTest {
	// openssl req -x509 -newkey ec (P-256) -subj "/CN=a/O=b"
	//   -addext "subjectAltName=DNS:x,email:a@b,IP:1.2.3.4,URI:http://u" -addext "nameConstraints=critical,permitted;DNS:x" -outform DER
	private static final byte[] CERT = Base64.getDecoder().decode(
			"MIIBvzCCAWWgAwIBAgIUTaGwwTvzkeXLsuhClhEHV0IOvP8wCgYIKoZIzj0EAwIwGDEKMAgGA1UEAwwBYTEKMAgGA1UECgwBYjAeFw0yNjEy"
			+ "MTAyMjU4MzhaFw0zNjEyMDcyMjU4MzhaMBgxCjAIBgNVBAMMAWExCjAIBgNVBAoMAWIwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARBhTB/"
			+ "2C+2zxobzuUPIeyzj20Vn4KK+sndpZefbEg1lHxG0t+lKWRYA7qHF75kpgPpyh9vyraRxJEgvIdUH3lAo4GMMIGJMB0GA1UdDgQWBBQWoYay"
			+ "EnQa1N0y5EHytaGi0Su6sjAfBgNVHSMEGDAWgBQWoYayEnQa1N0y5EHytaGi0Su6sjAPBgNVHRMBAf8EBTADAQH/MCEGA1UdEQQaMBiCAXiB"
			+ "A2FAYocEAQIDBIYIaHR0cDovL3UwEwYDVR0eAQH/BAkwB6AFMAOCAXgwCgYIKoZIzj0EAwIDSAAwRQIgIKsYesxfKgQdelrpCN9uJWSarI+q"
			+ "w2Un7Tghc8qQV1ACIQDE5gCH9083F3UA4AB05Sv1Y+XLueWhhaDj0VNBM5pLTg==");

	@Test
	void certificateRoundTripIsByteIdentical() {
		Record cert = new Record();
		cert.readFrom(new AsnReader(CERT));
		DerWriter w = new DerWriter();
		cert.writeTo(w);
		assertArrayEquals(CERT, w.toByteArray());
		assertEquals("1.2.840.10045.4.3.2", cert.metadata.algorithm);
		assertNull(cert.metadata.parameterBytes);
		assertEquals(72, cert.payload.length);
		assertEquals(0, cert.payload[0]);
	}

	@Test
	void tbsFieldsDecode() {
		Record cert = new Record();
		cert.readFrom(new AsnReader(CERT));
		AsnReader r = new AsnReader(cert.sequence.encoded);
		r.enterSequence();
		r.beginTagged(160);
		assertEquals(2, r.readInteger());
		r.endTagged();
		assertEquals(20, r.readBytes().length);
		AlgorithmIdentifier sigAlg = new AlgorithmIdentifier();
		sigAlg.decode(r);
		assertEquals("1.2.840.10045.4.3.2", sigAlg.algorithm);

		byte[] issuerDer = r.readElement();
		DirectoryName issuer = new DirectoryName();
		issuer.decode(new AsnReader(issuerDer));
		assertEquals(2, issuer.items.size());
		assertEquals("2.5.4.3", issuer.items.get(0).oid);
		assertEquals("a", issuer.items.get(0).value);
		assertEquals("2.5.4.10", issuer.items.get(1).oid);
		assertEquals("b", issuer.items.get(1).value);
		DerWriter iw = new DerWriter();
		issuer.encode(iw);
		assertArrayEquals(issuerDer, iw.toByteArray());

		r.readElement(); // validity
		r.readElement(); // subject
		r.enterSequence();
		AlgorithmIdentifier keyAlg = new AlgorithmIdentifier();
		keyAlg.decode(r);
		assertEquals("1.2.840.10045.2.1", keyAlg.algorithm);
		r.exitSequence();

		r.beginTagged(163);
		r.mark();
		Vector<PropertyRecord> exts = new Vector<>();
		PropertyRecord.readList(r, exts);
		byte[] extsDer = r.readSinceMark();
		r.endTagged();
		r.exitSequence();
		assertFalse(r.hasMore());
		assertEquals(5, exts.size());
		assertEquals("2.5.29.19", exts.get(2).name);
		assertTrue(exts.get(2).flag);
		assertEquals("2.5.29.17", exts.get(3).name);
		assertFalse(exts.get(3).flag);
		DerWriter ew = new DerWriter();
		PropertyRecord.writeList(exts, ew);
		assertArrayEquals(extsDer, ew.toByteArray());

		Vector<GeneralName> san = new Vector<>();
		GeneralName.decodeSequence(new AsnReader(exts.get(3).data), san);
		assertEquals("x", san.get(0).dNSName);
		assertEquals("a@b", san.get(1).rfc822Name);
		assertEquals("1.2.3.4", san.get(2).iPAddress);
		assertEquals("http://u", san.get(3).uniformResourceIdentifier);
		DerWriter sw = new DerWriter();
		GeneralName.encodeSequence(san, sw);
		assertArrayEquals(exts.get(3).data, sw.toByteArray());

		ItemListParser nc = new ItemListParser();
		nc.parseFrom(new AsnReader(exts.get(4).data), 48);
		assertEquals(1, nc.primaryEntries.size());
		assertEquals("x", nc.primaryEntries.get(0).base.dNSName);
		assertNull(nc.secondaryEntries);
	}

	@Test
	void attributeValueQuotingAndOidNames() {
		AttributeTypeAndValue atv = new AttributeTypeAndValue();
		atv.oid = "O";
		atv.value = "\"Acme, \\\"Inc\\\"\"";
		DerWriter w = new DerWriter();
		atv.encode(w);
		AttributeTypeAndValue back = new AttributeTypeAndValue();
		back.decode(new AsnReader(w.toByteArray()));
		assertEquals("2.5.4.10", back.oid);
		assertEquals(atv.value, back.value);
		assertEquals(12, w.toByteArray()[7]);
	}

	@Test
	void truncatedInputAndWrongTagFail() {
		Record cert = new Record();
		byte[] cut = java.util.Arrays.copyOf(CERT, 100);
		assertThrows(EngineException.class, () -> cert.readFrom(new AsnReader(cut)));
		GeneralName gn = new GeneralName();
		assertThrows(EngineException.class, () -> gn.decode(new AsnReader(new byte[] { 0x04, 0x00 })));
	}

	@Test
	void berDataContentInSlices() {
		// [0] { OCTET STRING constructed, indefinite { "abc", "de" } }, indefinite, then 2 bytes of the next element
		byte[] ber = { (byte) 0xA0, (byte) 0x80, 0x24, (byte) 0x80, 0x04, 0x03, 'a', 'b', 'c', 0x04, 0x02, 'd', 'e', 0, 0, 0, 0, 0x31, 0x00 };
		java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
		BerDecoder dec = new BerDecoder((b, off, len) -> got.write(b, off, len));
		int taken = 0;
		for (int i = 0; i < ber.length && !dec.complete; i += 3) {
			byte[] slice = java.util.Arrays.copyOfRange(ber, i, Math.min(ber.length, i + 3));
			int n = dec.decodeChunk(slice, slice.length);
			taken = i + n;
		}
		assertTrue(dec.complete);
		assertEquals("abcde", got.toString());
		assertEquals(17, taken);

		BerDecoder plain = new BerDecoder();
		plain.decodeChunk(new byte[] { 0x04, 0x02, 'h', 'i' }, 4);
		assertArrayEquals("hi".getBytes(), plain.content);
		AsnEncoder out = new AsnEncoder();
		plain.encode(out);
		assertArrayEquals(new byte[] { 0x04, 0x02, 'h', 'i' }, out.toByteArray());
		AsnEncoder empty = new AsnEncoder();
		new BerDecoder().encode(empty);
		assertArrayEquals(new byte[] { 0x24, 0x00 }, empty.toByteArray());
	}

	@Test
	void mimeBodyPartCodecRoundTripIncrementally() {
		MimeBodyPartCodec codec = new MimeBodyPartCodec();
		codec.firstField.tag = 2;
		codec.firstField.content = new byte[] { 0 };
		codec.secondField.tag = 49;
		codec.thirdField.content = new byte[] { 6, 1, 42 };
		codec.certificatePart.setPresent(true);
		codec.certificatePart.content = new byte[] { 4, 1, 7 };
		codec.contentPart.content = new byte[] { 4, 2, 8, 9 };
		codec.digestPart.setPresent(true);
		codec.digestPart.content = new byte[] { 5, 0 };
		OutputBuffer out = new OutputBuffer();
		codec.encode(out);
		byte[] der = out.toByteArray();

		MimeBodyPartCodec back = new MimeBodyPartCodec();
		int off = 0;
		for (int n = 1; n <= der.length && !back.decoded; n++) {
			off = back.decode(java.util.Arrays.copyOf(der, n), off);
		}
		assertTrue(back.decoded);
		assertEquals(der.length, off);
		assertTrue(back.certificatePart.isPresent());
		assertTrue(back.digestPart.isPresent());
		assertArrayEquals(new byte[] { 4, 2, 8, 9 }, back.contentPart.content);
		OutputBuffer again = new OutputBuffer();
		back.encode(again);
		assertArrayEquals(der, again.toByteArray());

		MimeBodyPartCodec noOptional = new MimeBodyPartCodec();
		noOptional.decode(new byte[] { 0x30, 0x08, 0x02, 0x01, 0x00, 0x31, 0x00, 0x30, 0x01, 0x05 }, 0);
		assertFalse(noOptional.certificatePart.isPresent());
	}

	@Test
	void nestedDecoderExplicitTag() {
		byte[] der = { (byte) 0xA0, 0x04, 0x04, 0x02, 'h', 'i' };
		NestedDecoder dec = new NestedDecoder();
		assertEquals(2, dec.decode(java.util.Arrays.copyOf(der, 2), 0));
		assertEquals(6, dec.decode(der, 2));
		assertTrue(dec.done);
		assertArrayEquals(new byte[] { 0x04, 0x02, 'h', 'i' }, dec.content);
		EncodingBuffer out = new EncodingBuffer();
		dec.encode(out);
		assertArrayEquals(der, out.toByteArray());

		LatinTextBlock text = new LatinTextBlock();
		assertEquals(4, text.decode(new byte[] { 0x30, 0x02, (byte) 0xE9, 'x' }, 0));
		assertEquals("\u00e9x", text.text);
	}
}
