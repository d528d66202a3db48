package BelviLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * ForwardingHandler's engine: a command/reply client whose protocol the first commit does not show; it keeps its settings and cannot send.
 * SmimeSessionWrapper's engine: an AS2 sender (RFC 4130) over the JDK HttpClient; S/MIME with Bouncy Castle's bcpkix: detached CMS signature
 * (multipart/signed) with the key of the PKCS12 file SigningCertificate, EnvelopedData to the X.509 file RecipientCertificate;
 * it reads the MDN reply and checks its signature (with RecipientCertificate, else the certificate the MDN carries).
 */
public class ProtocolEngine extends ComponentCore {
	public boolean configuring;

	public ProtocolEngine(Object events, Object owner) {
		super(events, owner);
	}

	public void setMode(int mode) { set("Mode", mode); }
	public void setLabel(String label) { set("Label", label); }
	public void setTimeout(int timeout) { set("Timeout", timeout); }

	public String query(String setting) { return config(setting); }

	public void send(CommandMessage message) {
		throw new EngineException(2007, "Not supported; the component's protocol is not known.");
	}

	public void setStreaming(boolean streaming) { set("Streaming", streaming); }
	public void setSenderId(String id) { set("SenderId", id); }
	public void setRecipientId(String id) { set("RecipientId", id); }
	public void setProtocolVersion(String version) { set("ProtocolVersion", version); }
	public void setCompressionFormat(int format) { set("CompressionFormat", format); }
	public void setEncryptionAlgorithm(String algorithm) { set("EncryptionAlgorithm", algorithm); }
	public void setSubject(String subject) { set("Subject", subject); }
	public void setReceiptOptions(String options) { set("ReceiptOptions", options); }
	public void setReceiptUrl(String url) { set("ReceiptUrl", url); }
	public void setReceiptRecipient(String recipient) { set("ReceiptRecipient", recipient); }
	public void setRequestReceipt(boolean request) { set("RequestReceipt", request); }
	public void setSigningCertificate(String certificate) { set("SigningCertificate", certificate); }
	public void setCertificatePassword(String password) { set("CertificatePassword", password); }
	public void setSigningAlgorithm(String algorithm) { set("SigningAlgorithm", algorithm); }
	public void setSignatureFormat(int format) { set("SignatureFormat", format); }
	public void setMaxRetries(int retries) { set("MaxRetries", retries); }
	public void setContentType(String type) { set("ContentType", type); }
	public void setUrl(String url) { set("Url", url); }

	public String getValue(String tag) { return config(tag); }

	/** "Name=Value" sets a setting; "Post" sends the Data setting; code 1 sends tag as the payload with id as the Message-ID. */
	public void execute(EngineCommand command) {
		if (command.text != null) {
			if (command.text.indexOf('=') > 0) {
				config(command.text);
			} else if (command.text.trim().equalsIgnoreCase("Post")) {
				post(getString("Data").getBytes(StandardCharsets.UTF_8), "");
			} else {
				throw new EngineException(2002, "Unknown command: " + command.text);
			}
		} else if (command.code == 1) {
			post(command.args[0] == null ? new byte[0] : command.args[0].getBytes(StandardCharsets.UTF_8), command.args[1]);
		} else {
			throw new EngineException(2002, "Unknown command code: " + command.code);
		}
	}

	private EngineEvents listener() {
		return events instanceof EngineEvents ? (EngineEvents) events : null;
	}

	private void post(byte[] payload, String messageId) {
		EngineEvents ev = listener();
		if (!getString("CompressionFormat").isEmpty() && !getString("CompressionFormat").equals("0")) {
			throw new EngineException(2007, "Compression is not supported");
		}
		if (getString("Url").isEmpty()) {
			throw new EngineException(2003, "Url is not set");
		}
		if (payload.length == 0) {
			throw new EngineException(2004, "No data to send");
		}
		String id = messageId == null || messageId.isEmpty() ? UUID.randomUUID() + "@" + getString("SenderId") : messageId;
		id = id.startsWith("<") ? id : "<" + id + ">";
		set("MessageId", id);
		String type = getString("ContentType").isEmpty() ? "application/edi-x12" : getString("ContentType");
		byte[] body = payload;
		byte[] micBytes = payload;
		boolean sign = !getString("SigningCertificate").isEmpty();
		if (sign || !getString("RecipientCertificate").isEmpty()) {
			byte[] entity = bytes("Content-Type: " + type + "\r\nContent-Transfer-Encoding: binary\r\n\r\n", payload);
			micBytes = entity;
			try {
				if (sign) {
					String boundary = "----=_sig_" + UUID.randomUUID();
					type = "multipart/signed; protocol=\"application/pkcs7-signature\"; micalg=" + getString("SigningAlgorithm").toLowerCase()
							+ "; boundary=\"" + boundary + "\"";
					body = bytes("--" + boundary + "\r\n", entity, "\r\n--" + boundary + "\r\nContent-Type: application/pkcs7-signature; name=smime.p7s\r\n"
							+ "Content-Transfer-Encoding: base64\r\nContent-Disposition: attachment; filename=smime.p7s\r\n\r\n"
							+ Base64.getMimeEncoder().encodeToString(signature(entity)) + "\r\n--" + boundary + "--\r\n");
					entity = bytes("Content-Type: " + type + "\r\n\r\n", body);
				}
				if (!getString("RecipientCertificate").isEmpty()) {
					CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
					generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(partnerCertificate()));
					body = generator.generate(new CMSProcessableByteArray(entity), new JceCMSContentEncryptorBuilder(cipher()).build()).getEncoded();
					type = "application/pkcs7-mime; smime-type=enveloped-data; name=smime.p7m";
				}
			} catch (GeneralSecurityException | CMSException | OperatorCreationException | IOException e) {
				throw new EngineException(e, 2010, "S/MIME: " + e.getMessage());
			}
		}
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(getString("Url")))
				.timeout(Duration.ofSeconds(Math.max(1, Integer.parseInt(getString("Timeout").isEmpty() ? "60" : getString("Timeout")))))
				.header("AS2-Version", getString("ProtocolVersion"))
				.header("AS2-From", quote(getString("SenderId")))
				.header("AS2-To", quote(getString("RecipientId")))
				.header("Message-ID", id)
				.header("MIME-Version", "1.0")
				.header("Content-Type", type)
				.header("Content-Transfer-Encoding", "binary")
				.POST(HttpRequest.BodyPublishers.ofByteArray(body));
		if (!getString("Subject").isEmpty()) {
			request.header("Subject", getString("Subject"));
		}
		boolean receipt = Boolean.parseBoolean(getString("RequestReceipt"));
		if (receipt) {
			String to = getString("ReceiptRecipient").isEmpty() ? getString("SenderId") : getString("ReceiptRecipient");
			request.header("Disposition-Notification-To", to);
			if (!getString("ReceiptOptions").isEmpty()) {
				request.header("Disposition-Notification-Options", getString("ReceiptOptions"));
			}
			if (!getString("ReceiptUrl").isEmpty()) {
				request.header("Receipt-Delivery-Option", getString("ReceiptUrl"));
			}
		}
		if (ev != null) {
			ev.onStateChanged(1);
			ev.onLog("POST " + getString("Url") + " Message-ID " + id + ", " + payload.length + " bytes");
		}
		HttpResponse<byte[]> response = send(request.build(), ev);
		if (ev != null) {
			ev.onProgress(100);
			ev.onStateChanged(2);
		}
		if (response.statusCode() / 100 != 2) {
			String text = "HTTP " + response.statusCode() + ": " + new String(response.body(), StandardCharsets.UTF_8).trim();
			if (ev != null) {
				ev.onError(response.statusCode(), text);
			}
			throw new EngineException(response.statusCode(), text);
		}
		if (!receipt || !getString("ReceiptUrl").isEmpty()) {
			return;
		}
		readMdn(response, micBytes, id, ev);
	}

	private HttpResponse<byte[]> send(HttpRequest request, EngineEvents ev) {
		int retries = getString("MaxRetries").isEmpty() ? 0 : Integer.parseInt(getString("MaxRetries"));
		HttpClient client = HttpClient.newBuilder().connectTimeout(request.timeout().orElse(Duration.ofSeconds(60))).build();
		for (int attempt = 0;; attempt++) {
			try {
				return client.send(request, HttpResponse.BodyHandlers.ofByteArray());
			} catch (IOException e) {
				if (attempt >= retries) {
					if (ev != null) {
						ev.onError(2005, "POST failed: " + e);
					}
					throw new EngineException(e, 2005, "POST failed: " + e);
				}
				if (ev != null) {
					ev.onWarning(2005, "POST failed, retrying: " + e);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new EngineException(e, 2005, "POST interrupted");
			}
		}
	}

	private void readMdn(HttpResponse<byte[]> response, byte[] payload, String id, EngineEvents ev) {
		Map<String, String> fields = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		String type = response.headers().firstValue("Content-Type").orElse("text/plain");
		String text = new String(response.body(), StandardCharsets.ISO_8859_1);
		parseEntity(type, text, fields, 0);
		if (ev != null) {
			ev.onData("MDN", response.body());
		}
		String disposition = fields.getOrDefault("Disposition", "");
		if (disposition.isEmpty()) {
			if (ev != null) {
				ev.onError(2006, "The reply is not an MDN");
			}
			throw new EngineException(2006, "The reply is not an MDN");
		}
		String failure = null;
		if (type.toLowerCase().startsWith("multipart/signed")) {
			failure = verify(parts(text, parameter(type, "boundary")));
		} else if (getString("ReceiptOptions").toLowerCase().contains("signed-receipt-protocol=required")) {
			failure = "The MDN is not signed";
		}
		if (failure != null) {
			if (ev != null) {
				ev.onError(2008, failure);
			}
			throw new EngineException(2008, failure);
		}
		set("MdnDisposition", disposition);
		set("ReceivedContentMic", fields.getOrDefault("Received-Content-MIC", ""));
		String status = disposition.substring(disposition.indexOf(';') + 1).trim();
		boolean processed = status.toLowerCase().startsWith("processed") && !status.contains("/");
		if (ev != null) {
			ev.onValueChanged("Disposition", processed ? 0 : 1, disposition);
		}
		String original = fields.getOrDefault("Original-Message-ID", "").trim();
		if (processed && !original.isEmpty() && !original.equals(id)) {
			processed = false;
			status = "Original-Message-ID " + original + " does not match " + id;
		}
		String mic = fields.getOrDefault("Received-Content-MIC", "");
		if (processed && !mic.isEmpty() && !mic.equals(mic(payload, mic))) {
			processed = false;
			status = "Received-Content-MIC " + mic + " does not match " + mic(payload, mic);
		}
		if (!processed) {
			if (ev != null) {
				ev.onError(2009, "MDN: " + status);
			}
			throw new EngineException(2009, "MDN: " + status);
		}
	}

	/** Checks a multipart/signed MDN (parts: signed entity, signature); returns null or what is wrong. */
	private String verify(List<String> parts) {
		if (parts.size() < 2) {
			return "The signed MDN has no signature part";
		}
		try {
			String sig = parts.get(1);
			int start = sig.indexOf("\r\n\r\n");
			CMSSignedData data = new CMSSignedData(new CMSProcessableByteArray(parts.get(0).getBytes(StandardCharsets.ISO_8859_1)),
					Base64.getMimeDecoder().decode(sig.substring(start < 0 ? 0 : start + 4).trim()));
			SignerInformation signer = data.getSignerInfos().getSigners().iterator().next();
			X509Certificate cert = getString("RecipientCertificate").isEmpty()
					? new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) data.getCertificates().getMatches(signer.getSID()).iterator().next())
					: partnerCertificate();
			return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)) ? null : "The MDN signature is not valid";
		} catch (CMSException | OperatorCreationException | GeneralSecurityException | IOException | RuntimeException e) {
			return "The MDN signature is not valid: " + e.getMessage();
		}
	}

	private byte[] signature(byte[] entity) throws GeneralSecurityException, IOException, OperatorCreationException, CMSException {
		KeyStore store = KeyStore.getInstance("PKCS12");
		char[] password = getString("CertificatePassword").toCharArray();
		try (InputStream in = Files.newInputStream(Path.of(getString("SigningCertificate")))) {
			store.load(in, password);
		}
		for (String alias : Collections.list(store.aliases())) {
			if (store.isKeyEntry(alias)) {
				PrivateKey key = (PrivateKey) store.getKey(alias, password);
				X509Certificate cert = (X509Certificate) store.getCertificate(alias);
				String signer = getString("SigningAlgorithm").toUpperCase().replace("-", "") + "with" + (key.getAlgorithm().equals("EC") ? "ECDSA" : key.getAlgorithm());
				CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
				generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
						.build(new JcaContentSignerBuilder(signer).build(key), cert));
				generator.addCertificates(new JcaCertStore(List.of(cert)));
				return generator.generate(new CMSProcessableByteArray(entity), false).getEncoded();
			}
		}
		throw new EngineException(2010, "No private key in " + getString("SigningCertificate"));
	}

	private X509Certificate partnerCertificate() throws GeneralSecurityException, IOException {
		try (InputStream in = Files.newInputStream(Path.of(getString("RecipientCertificate")))) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
	}

	private ASN1ObjectIdentifier cipher() {
		String name = getString("EncryptionAlgorithm").toUpperCase().replaceAll("[^A-Z0-9]", "");
		if (name.isEmpty() || name.equals("3DES") || name.equals("DESEDE") || name.equals("TRIPLEDES")) {
			return CMSAlgorithm.DES_EDE3_CBC;
		}
		if (name.startsWith("AES")) {
			return name.contains("256") ? CMSAlgorithm.AES256_CBC : name.contains("192") ? CMSAlgorithm.AES192_CBC : CMSAlgorithm.AES128_CBC;
		}
		throw new EngineException(2007, "Encryption algorithm not supported: " + getString("EncryptionAlgorithm"));
	}

	/** The parts of a multipart body, byte for byte (ISO-8859-1 text), each from after its boundary line to before the next CRLF--boundary. */
	private static List<String> parts(String body, String boundary) {
		List<String> parts = new ArrayList<>();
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

	private static byte[] bytes(Object... pieces) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object piece : pieces) {
			out.writeBytes(piece instanceof byte[] ? (byte[]) piece : ((String) piece).getBytes(StandardCharsets.ISO_8859_1));
		}
		return out.toByteArray();
	}

	/** The MIC (RFC 4130 7.3.1): digest of the payload (plain) or of the MIME entity (signed or encrypted), base64, then ", algorithm" as the MDN names it. */
	private String mic(byte[] payload, String received) {
		int comma = received.lastIndexOf(',');
		String algorithm = comma < 0 ? getString("SigningAlgorithm") : received.substring(comma + 1).trim();
		String jdk = algorithm.toUpperCase();
		if (jdk.startsWith("SHA") && !jdk.contains("-")) {
			jdk = "SHA-" + jdk.substring(3);
		}
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance(jdk).digest(payload)) + ", " + algorithm;
		} catch (NoSuchAlgorithmException e) {
			throw new EngineException(e, 2007, "MIC algorithm not supported: " + algorithm);
		}
	}

	/** Collects the MDN fields of a reply: multipart/report or multipart/signed (recursively), or a plain field list. */
	private static void parseEntity(String type, String body, Map<String, String> fields, int depth) {
		String lower = type.toLowerCase();
		if (lower.startsWith("multipart/")) {
			String boundary = parameter(type, "boundary");
			String[] parts = body.split("(?:\\r?\\n)?--" + java.util.regex.Pattern.quote(boundary));
			for (int i = 1; i < parts.length; i++) {
				if (parts[i].startsWith("--")) {
					break;
				}
				String part = parts[i].replaceFirst("^\\r?\\n", "");
				int end = part.indexOf("\r\n\r\n");
				int skip = 4;
				if (end < 0 || part.indexOf("\n\n") >= 0 && part.indexOf("\n\n") < end) {
					end = part.indexOf("\n\n");
					skip = 2;
				}
				String headers = end < 0 ? "" : part.substring(0, end);
				Map<String, String> partHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
				readFields(headers, partHeaders);
				parseEntity(partHeaders.getOrDefault("Content-Type", "text/plain"), end < 0 ? part : part.substring(end + skip), fields, depth + 1);
			}
		} else if (lower.contains("disposition-notification") || depth == 0) {
			readFields(body, fields);
		}
	}

	private static void readFields(String text, Map<String, String> fields) {
		String name = null;
		for (String line : text.split("\\r?\\n")) {
			if (!line.isEmpty() && (line.charAt(0) == ' ' || line.charAt(0) == '\t') && name != null) {
				fields.put(name, fields.get(name) + " " + line.trim());
			} else if (line.indexOf(':') > 0) {
				name = line.substring(0, line.indexOf(':')).trim();
				fields.put(name, line.substring(line.indexOf(':') + 1).trim());
			}
		}
	}

	private static String parameter(String type, String name) {
		for (String p : type.split(";")) {
			int eq = p.indexOf('=');
			if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) {
				return p.substring(eq + 1).trim().replace("\"", "");
			}
		}
		return "";
	}

	private static String quote(String id) {
		return id.indexOf(' ') >= 0 ? "\"" + id + "\"" : id;
	}
}
