package BelviLin;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * ForwardingHandler's engine: a command/reply client whose protocol the first commit does not show; it keeps its settings and cannot send.
 * SmimeSessionWrapper's engine: an AS2 sender (RFC 4130) over the JDK HttpClient, unsigned and unencrypted only; it reads the MDN reply.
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
		if (!getString("SigningCertificate").isEmpty() || !getString("RecipientCertificate").isEmpty()) {
			throw new EngineException(2007, "S/MIME signing and encryption are not supported");
		}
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
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(getString("Url")))
				.timeout(Duration.ofSeconds(Math.max(1, Integer.parseInt(getString("Timeout").isEmpty() ? "60" : getString("Timeout")))))
				.header("AS2-Version", getString("ProtocolVersion"))
				.header("AS2-From", quote(getString("SenderId")))
				.header("AS2-To", quote(getString("RecipientId")))
				.header("Message-ID", id)
				.header("MIME-Version", "1.0")
				.header("Content-Type", type)
				.header("Content-Transfer-Encoding", "binary")
				.POST(HttpRequest.BodyPublishers.ofByteArray(payload));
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
		readMdn(response, payload, id, ev);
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
		boolean[] signed = new boolean[1];
		String type = response.headers().firstValue("Content-Type").orElse("text/plain");
		parseEntity(type, new String(response.body(), StandardCharsets.ISO_8859_1), fields, signed, 0);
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
		if (signed[0] && ev != null) {
			ev.onWarning(2008, "The MDN is signed; its signature was not checked");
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

	/** The MIC of unsigned content (RFC 4130 7.3.1): digest of the payload, base64, then ", algorithm" as the MDN names it. */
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
	private static void parseEntity(String type, String body, Map<String, String> fields, boolean[] signed, int depth) {
		String lower = type.toLowerCase();
		if (lower.startsWith("multipart/")) {
			signed[0] |= lower.startsWith("multipart/signed");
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
				parseEntity(partHeaders.getOrDefault("Content-Type", "text/plain"), end < 0 ? part : part.substring(end + skip), fields, signed, depth + 1);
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
