// Stand-in AS2 receiver for tests; not a real trading partner
package as2;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * JDK HttpServer on 127.0.0.1 (free port), path /as2: stores the payload and answers a synchronous MDN (multipart/report).
 * With a key (PKCS12 file) it decrypts S/MIME EnvelopedData, verifies a multipart/signed body with the sender's certificate
 * (bcpkix) and signs the MDN when Disposition-Notification-Options asks for signed-receipt-protocol.
 */
public class As2Receiver implements AutoCloseable {
	private final HttpServer server;
	private final String as2Id;
	public volatile byte[] payload;
	public volatile String from;
	public volatile String messageId;
	public volatile String contentType;
	private PrivateKey key;
	private X509Certificate cert;
	private X509Certificate senderCert;

	public As2Receiver(String as2Id) throws IOException {
		this.as2Id = as2Id;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/as2", this::answer);
		server.start();
	}

	public As2Receiver(String as2Id, Path keyStore, String password, Path senderCertificate) throws IOException, GeneralSecurityException {
		this(as2Id);
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keyStore)) {
			store.load(in, password.toCharArray());
		}
		String alias = store.aliases().nextElement();
		key = (PrivateKey) store.getKey(alias, password.toCharArray());
		cert = (X509Certificate) store.getCertificate(alias);
		try (InputStream in = Files.newInputStream(senderCertificate)) {
			senderCert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/as2";
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void answer(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String to = unquote(ex.getRequestHeaders().getFirst("AS2-To"));
		String sender = unquote(ex.getRequestHeaders().getFirst("AS2-From"));
		String id = ex.getRequestHeaders().getFirst("Message-ID");
		String disposition = "automatic-action/MDN-sent-automatically; processed";
		String mic = null;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		contentType = type;
		byte[] micBytes = body;
		String failure = null;
		try {
			if (type.contains("pkcs7-mime")) {
				failure = "decryption-failed";
				RecipientInformation recipient = key == null ? null : new CMSEnvelopedData(body).getRecipientInfos().get(new JceKeyTransRecipientId(cert));
				micBytes = recipient.getContent(new JceKeyTransEnvelopedRecipient(key));
				type = header(micBytes);
				body = content(micBytes);
			}
			if (type.startsWith("multipart/signed")) {
				failure = "authentication-failed";
				List<String> parts = parts(new String(body, StandardCharsets.ISO_8859_1), type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
				micBytes = parts.get(0).getBytes(StandardCharsets.ISO_8859_1);
				CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(micBytes), Base64.getMimeDecoder().decode(content(parts.get(1).getBytes(StandardCharsets.ISO_8859_1))));
				SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
				body = signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(senderCert)) ? content(micBytes) : null;
			}
			failure = body == null ? failure : null;
		} catch (CMSSignerDigestMismatchException e) {
			failure = "integrity-check-failed";
		} catch (Exception e) {
			// failure names the step that failed
		}
		if (failure != null) {
			disposition += "/error: " + failure;
		} else if (!as2Id.equals(to)) {
			disposition += "/error: unknown-trading-partnership";
		} else {
			payload = body;
			from = sender;
			messageId = id;
			mic = sha256(micBytes) + ", sha-256";
		}
		if (ex.getRequestHeaders().getFirst("Disposition-Notification-To") == null) {
			ex.sendResponseHeaders(200, -1);
			ex.close();
			return;
		}
		String boundary = "----=_mdn_" + Long.toHexString(System.nanoTime());
		StringBuilder mdn = new StringBuilder();
		mdn.append("--").append(boundary).append("\r\n");
		mdn.append("Content-Type: text/plain\r\n\r\n");
		mdn.append("MDN for Message-ID ").append(id).append(" from ").append(sender).append(" to ").append(to).append("\r\n");
		mdn.append("--").append(boundary).append("\r\n");
		mdn.append("Content-Type: message/disposition-notification\r\n\r\n");
		mdn.append("Reporting-UA: As2Receiver stand-in\r\n");
		mdn.append("Original-Recipient: rfc822; ").append(to).append("\r\n");
		mdn.append("Final-Recipient: rfc822; ").append(to).append("\r\n");
		mdn.append("Original-Message-ID: ").append(id).append("\r\n");
		mdn.append("Disposition: ").append(disposition).append("\r\n");
		if (mic != null) {
			mdn.append("Received-Content-MIC: ").append(mic).append("\r\n");
		}
		mdn.append("\r\n--").append(boundary).append("--\r\n");
		byte[] out = mdn.toString().getBytes(StandardCharsets.US_ASCII);
		String reply = "multipart/report; report-type=disposition-notification; boundary=\"" + boundary + "\"";
		String options = ex.getRequestHeaders().getFirst("Disposition-Notification-Options");
		if (key != null && options != null && options.contains("signed-receipt-protocol")) {
			byte[] entity = ("Content-Type: " + reply + "\r\n\r\n" + mdn).getBytes(StandardCharsets.US_ASCII);
			String outer = "----=_smdn_" + Long.toHexString(System.nanoTime());
			reply = "multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=sha-256; boundary=\"" + outer + "\"";
			out = ("--" + outer + "\r\n" + new String(entity, StandardCharsets.US_ASCII) + "\r\n--" + outer
					+ "\r\nContent-Type: application/pkcs7-signature; name=smime.p7s\r\nContent-Transfer-Encoding: base64\r\n\r\n"
					+ Base64.getMimeEncoder().encodeToString(sign(entity)) + "\r\n--" + outer + "--\r\n").getBytes(StandardCharsets.US_ASCII);
		}
		ex.getResponseHeaders().set("AS2-Version", "1.0");
		ex.getResponseHeaders().set("AS2-From", as2Id);
		ex.getResponseHeaders().set("AS2-To", sender == null ? "" : sender);
		ex.getResponseHeaders().set("Content-Type", reply);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private byte[] sign(byte[] entity) throws IOException {
		try {
			CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
			generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder("SHA256withRSA").build(key), cert));
			generator.addCertificates(new JcaCertStore(List.of(cert)));
			return generator.generate(new CMSProcessableByteArray(entity), false).getEncoded();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Content-Type of a MIME entity (headers, blank line, content). */
	private static String header(byte[] entity) {
		String text = new String(entity, StandardCharsets.ISO_8859_1);
		String headers = text.substring(0, Math.max(0, text.indexOf("\r\n\r\n")));
		return headers.replaceAll("(?is).*content-type:\\s*([^\r\n]*).*", "$1");
	}

	private static byte[] content(byte[] entity) {
		String text = new String(entity, StandardCharsets.ISO_8859_1);
		return text.substring(text.indexOf("\r\n\r\n") + 4).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static List<String> parts(String body, String boundary) {
		List<String> parts = new java.util.ArrayList<>();
		String delimiter = "--" + boundary;
		int at = body.indexOf(delimiter);
		while (at >= 0 && !body.startsWith("--", at + delimiter.length())) {
			int start = body.indexOf("\r\n", at) + 2;
			int end = body.indexOf("\r\n" + delimiter, start);
			if (start < 2 || end < 0) {
				break;
			}
			parts.add(body.substring(start, end));
			at = end + 2;
		}
		return parts;
	}

	private static String unquote(String s) {
		return s == null ? null : s.replace("\"", "").trim();
	}

	private static String sha256(byte[] data) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
