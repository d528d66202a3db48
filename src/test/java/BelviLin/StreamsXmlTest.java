package BelviLin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamsXmlTest {
	@TempDir
	Path tmp;

	private static byte[] sample(int size) {
		byte[] data = new byte[size];
		new Random(42).nextBytes(data);
		for (int i = 0; i < size / 2; i++) {
			data[i] = (byte) ('a' + i % 7);
		}
		return data;
	}

	private static byte[] inflateRaw(byte[] deflated, int expectedSize) throws Exception {
		Inflater inflater = new Inflater(true);
		inflater.setInput(deflated);
		byte[] out = new byte[expectedSize + 10];
		int n = inflater.inflate(out);
		inflater.end();
		return java.util.Arrays.copyOf(out, n);
	}

	@Test
	void filteredOutputStreamWritesMimeBase64() throws Exception {
		byte[] data = sample(1000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (FilteredOutputStream encoder = new FilteredOutputStream(out, 76, null)) {
			encoder.write(data, 0, 1);
			encoder.write(data, 1, 998);
			encoder.write(data[999]);
		}
		assertEquals(Base64.getMimeEncoder().encodeToString(data), out.toString(StandardCharsets.US_ASCII));
	}

	@Test
	void deflateCodecRoundTripsChunks() {
		byte[] data = sample(5000);
		DeflateCodec packer = new DeflateCodec();
		byte[] first = packer.compressChunk(data, 0, 3000);
		byte[] second = packer.compressChunk(data, 3000, 2000);
		assertTrue(first.length + second.length < data.length);

		DeflateCodec unpacker = new DeflateCodec();
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		plain.writeBytes(unpacker.decompress(first, 0, first.length));
		assertEquals(3000, plain.size());
		plain.writeBytes(unpacker.decompress(second, 0, second.length));
		assertArrayEquals(data, plain.toByteArray());
	}

	@Test
	void compressionTaskRoundTripsFile() throws Exception {
		byte[] data = sample(20000);
		File source = tmp.resolve("in.bin").toFile();
		File packed = tmp.resolve("in.z").toFile();
		File restored = tmp.resolve("out.bin").toFile();
		Files.write(source.toPath(), data);
		run(new CompressionTask(true), source, packed);
		run(new CompressionTask(false), packed, restored);
		assertTrue(packed.length() < data.length);
		assertArrayEquals(data, Files.readAllBytes(restored.toPath()));
	}

	private static void run(CompressionTask task, File from, File to) throws Exception {
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			task.setInput(0, new ReadableStream(in));
			task.setOutput(0, new OutputSink(out));
			task.process();
		}
	}

	@Test
	void deflaterOutputBaseWritesRawDeflate() throws Exception {
		byte[] data = sample(3500);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputBase writer = new DeflaterOutputBase(new SinkStream(out, null));
		writer.setLevel(9);
		writer.deflateInput(data, 0, data.length);
		writer.finish();
		assertArrayEquals(data, inflateRaw(out.toByteArray(), data.length));
	}

	@Test
	void deflaterOutputBaseSyncFlushMakesDataReadable() throws Exception {
		byte[] data = sample(1500);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputBase writer = new DeflaterOutputBase(new SinkStream(out, null));
		writer.deflateInput(data, 0, data.length);
		writer.flushAndFinish();
		assertArrayEquals(data, inflateRaw(out.toByteArray(), data.length));
	}

	private static XmlStreamProcessor processor(List<String> events) {
		XmlStreamProcessor xml = new XmlStreamProcessor(null, null);
		xml.setSequence(7);
		xml.setListener(new XmlOutputListener() {
			@Override
			public void onOutput(int sequence, String text) {
				events.add(text);
			}

			@Override
			public void onFinished(int sequence) {
				events.add("finished " + sequence);
			}
		});
		return xml;
	}

	@Test
	void xmlStreamProcessorPassesEventsThrough() {
		List<String> events = new ArrayList<>();
		XmlStreamProcessor pieces = processor(events);
		pieces.writeText("<a><b>x", false);
		pieces.writeText("</b></a>", true);
		assertEquals(List.of("<a>", "<b>", "x", "</b>", "</a>", "finished 7"), events);

		events.clear();
		XmlStreamProcessor xml = processor(events);
		xml.setInput(new ByteArrayInputStream("<r xmlns=\"urn:x\" k=\"1 &amp; 2\"><!--c--><![CDATA[<y>]]></r>".getBytes(StandardCharsets.UTF_8)));
		xml.drainPending();
		assertEquals("<r xmlns=\"urn:x\" k=\"1 &amp; 2\"><!--c--><![CDATA[<y>]]></r>finished 7", String.join("", events));
	}

	@Test
	void xmlStreamProcessorRejectsBadXml() {
		XmlStreamProcessor xml = processor(new ArrayList<>());
		assertThrows(EngineException.class, () -> xml.writeText("<a><b></a>", true));
	}

	private static String header(String receiverDomain) {
		String party = "<PartnerIdentification><domain><FreeFormText>%s</FreeFormText></domain>"
				+ "<GlobalBusinessIdentifier>%s</GlobalBusinessIdentifier><locationID><Value>%s</Value></locationID></PartnerIdentification>";
		return "<DeliveryHeader><isSecureTransportRequired><AffirmationIndicator>Yes</AffirmationIndicator></isSecureTransportRequired>"
				+ "<messageDateTime><DateTimeStamp>20240102T030405.000Z</DateTimeStamp></messageDateTime>"
				+ "<messageReceiverIdentification>" + String.format(party, receiverDomain, "123456789", "Austin") + "</messageReceiverIdentification>"
				+ "<messageSenderIdentification>" + String.format(party, "DUNS", "987654321", "Boston") + "</messageSenderIdentification>"
				+ "<messageTrackingID><InstanceIdentifier>T-42</InstanceIdentifier></messageTrackingID></DeliveryHeader>";
	}

	@Test
	void deliveryHeaderValidatesDomainsAndRequiredParts() {
		new DeliveryHeaderBuilder(header("DUNS"));
		EngineException bad = assertThrows(EngineException.class, () -> new DeliveryHeaderBuilder(header("XYZ")));
		assertEquals("Unknown value for message receiver domain.", bad.getMessage());
		String noTracking = header("DUNS").replaceAll("<messageTrackingID>.*</messageTrackingID>", "");
		assertThrows(EngineException.class, () -> new DeliveryHeaderBuilder(noTracking));
	}

	@Test
	void trustRequestReadsUserKeyStore() throws Exception {
		File store = tmp.resolve(".keystore").toFile();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-storetype", "JKS",
				"-keystore", store.getPath(), "-storepass", "secret1", "-keypass", "secret1", "-alias", "partner", "-keyalg", "EC",
				"-dname", "CN=Partner, O=Example, ST=Texas", "-validity", "30").redirectErrorStream(true).start();
		assertEquals(0, keytool.waitFor());
		String home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.toString());
		try {
			TrustRequest request = new TrustRequest();
			String xml = request.toTrustRequestXml(true);
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(request.getCertificate()));
			assertTrue(xml.contains("<ds:X509IssuerName>CN=Partner,O=Example,ST=Texas</ds:X509IssuerName>"), xml);
			assertTrue(xml.contains("<ds:X509SerialNumber>" + cert.getSerialNumber() + "</ds:X509SerialNumber>"), xml);
			assertTrue(xml.contains(request.getContentId()));
		} finally {
			System.setProperty("user.home", home);
		}
		assertEquals("255", TrustRequest.hexToDecimal("FF"));
		assertEquals(new BigInteger("F1020304050607080910", 16).toString(), TrustRequest.hexToDecimal("F1020304050607080910"));
	}
}
