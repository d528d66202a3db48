package BelviLin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * EdiGisbSender's engine: NAESB WGQ EDM (GISB) 1.6 send. "Post" sends EdiData as a multipart/form-data POST to Url with the
 * EDM form fields and reads the gisb-acknowledgement-receipt (name=value lines) from the reply: ReceiptData holds it, and each
 * receipt field (request-status, server-id, trans-id, time-c, error...) can be read with config(name). "Reset" clears the
 * message. PGP signing/encryption/compression are not available (no OpenPGP library).
 */
public class GisbSenderEngine extends ComponentCore {
	public static final int ERR_COMMAND = 3001;
	public static final int ERR_SETTING = 3002;
	public static final int ERR_HTTP = 3003;
	public static final int ERR_RECEIPT = 3004;
	public static final int ERR_SERVER_CERT = 3005;

	private static final String[] RECEIPT_FIELDS = { "time-c", "request-status", "server-id", "trans-id", "error", "warning" };

	public GisbSenderEngine(Object events, Object owner) {
		super(events, owner);
	}

	public void setCompressionEnabled(boolean enabled) { set("CompressionEnabled", enabled); }
	public void setFromId(String fromId) { set("FromId", fromId); }
	public void setToId(String toId) { set("ToId", toId); }
	public void setAsyncReceipt(boolean async) { set("AsyncReceipt", async); }
	public void setVersion(String version) { set("Version", version); }
	public void setTransactionId(String transactionId) { set("TransactionId", transactionId); }
	public void setEdiData(byte[] data) { set("EdiData", data); }
	public void setReceiptOptions(String options) { set("ReceiptOptions", options); }
	public void setReceiptTo(String receiptTo) { set("ReceiptTo", receiptTo); }
	public void setReceiptType(String receiptType) { set("ReceiptType", receiptType); }
	public void setReceiptData(byte[] data) { set("ReceiptData", data); }
	public void setEncryptionEnabled(boolean enabled) { set("EncryptionEnabled", enabled); }
	public void setSignatureAlgorithm(int algorithm) { set("SignatureAlgorithm", algorithm); }
	public void setUrl(String url) { set("Url", url); }
	public void setTimeout(int seconds) { set("Timeout", seconds); }
	public void setLocalHost(String localHost) { set("LocalHost", localHost); }
	public void setDescription(String description) { set("Description", description); }

	private SenderEvents events() {
		return events instanceof SenderEvents ? (SenderEvents) events : null;
	}

	private EngineException fail(int code, String message) {
		if (events() != null) {
			events().fireError(code, message);
		}
		return new EngineException(code, message);
	}

	/** The command is the message text, or the first argument of the coded form. */
	public void execute(CommandMessage message) {
		String command = message.text != null ? message.text : message.args.length > 0 ? message.args[0] : null;
		if ("Post".equalsIgnoreCase(command)) {
			post();
		} else if ("Reset".equalsIgnoreCase(command)) {
			setEdiData(new byte[0]);
			setReceiptData(new byte[0]);
			setTransactionId("");
		} else {
			throw fail(ERR_COMMAND, "Unknown command: " + command);
		}
	}

	private void post() {
		if (Boolean.parseBoolean(getString("EncryptionEnabled")) || Boolean.parseBoolean(getString("CompressionEnabled"))) {
			throw fail(ERR_SETTING, "PGP encryption and compression are not supported");
		}
		String url = getString("Url");
		if (url.isEmpty() || getString("FromId").isEmpty() || getString("ToId").isEmpty()) {
			throw fail(ERR_SETTING, "Url, FromId and ToId are required");
		}
		if (getString("TransactionId").isEmpty()) {
			setTransactionId(UUID.randomUUID().toString().replace("-", ""));
		}
		byte[] edi = get("EdiData") instanceof byte[] ? (byte[]) get("EdiData") : getString("EdiData").getBytes(StandardCharsets.UTF_8);
		String boundary = "----gisb" + UUID.randomUUID().toString().replace("-", "");
		byte[] body = multipart(boundary, edi);
		Duration timeout = Duration.ofSeconds(Math.max(1, Integer.parseInt(getString("Timeout").trim())));
		HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(timeout)
				.header("Content-Type", "multipart/form-data; boundary=" + boundary)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
		SenderEvents ev = events();
		HttpResponse<byte[]> response;
		try {
			HttpClient client = HttpClient.newBuilder().connectTimeout(timeout).build();
			if (ev != null) {
				ev.fireConnected(0, "Posting to " + url);
			}
			response = client.send(request, HttpResponse.BodyHandlers.ofByteArray());
		} catch (IOException e) {
			throw fail(ERR_HTTP, "POST to " + url + " failed: " + e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw fail(ERR_HTTP, "POST to " + url + " interrupted");
		}
		if (ev != null) {
			ev.fireTransfer(0, body.length, 100, body);
			ev.fireDisconnected(0, "HTTP " + response.statusCode());
		}
		checkServerCertificate(response);
		readReceipt(response);
	}

	private byte[] multipart(String boundary, byte[] edi) {
		MultipartBuilder form = new MultipartBuilder();
		String[][] fields = { { "from", "FromId" }, { "to", "ToId" }, { "version", "Version" }, { "receipt-disposition-to", "ReceiptTo" },
				{ "receipt-report-type", "ReceiptType" }, { "receipt-security-selection", "ReceiptOptions" }, { "transaction-id", "TransactionId" } };
		for (String[] field : fields) {
			form.addText(getString(field[1])).setName(field[0]);
		}
		form.addText(startsWith(edi, "ISA") ? "X12" : "FF").setName("input-format");
		form.addStream(new ByteArrayInputStream(edi)).setName("input-data").setFileName(getString("TransactionId") + ".dat")
				.addHeader("Content-Type: application/octet-stream");
		try {
			return form.toBytes(boundary);
		} catch (IOException e) {
			throw fail(ERR_SETTING, "The message could not be built: " + e);
		}
	}

	private static boolean startsWith(byte[] data, String prefix) {
		return new String(data, 0, Math.min(data.length, prefix.length()), StandardCharsets.US_ASCII).equals(prefix);
	}

	/** For https, reports the server certificate; the listener may refuse it by clearing accept[0]. */
	private void checkServerCertificate(HttpResponse<byte[]> response) {
		SSLSession ssl = response.sslSession().orElse(null);
		if (ssl == null || events() == null) {
			return;
		}
		try {
			Certificate[] chain = ssl.getPeerCertificates();
			X509Certificate cert = (X509Certificate) chain[0];
			boolean[] accept = { true };
			events().fireServerAuthentication(cert.getEncoded(), cert.getSubjectX500Principal().getName(), cert.getIssuerX500Principal().getName(), "OK", accept);
			if (!accept[0]) {
				throw fail(ERR_SERVER_CERT, "Server certificate refused: " + cert.getSubjectX500Principal().getName());
			}
		} catch (SSLPeerUnverifiedException | CertificateEncodingException e) {
			throw fail(ERR_SERVER_CERT, "Server certificate unreadable: " + e.getMessage());
		}
	}

	private void readReceipt(HttpResponse<byte[]> response) {
		SenderEvents ev = events();
		byte[] body = response.body();
		if (ev != null) {
			for (Map.Entry<String, List<String>> h : response.headers().map().entrySet()) {
				for (String value : h.getValue()) {
					ev.fireHeader(h.getKey(), value);
				}
			}
			ev.fireTransfer(1, body.length, 100, body);
		}
		if (response.statusCode() / 100 != 2) {
			throw fail(ERR_HTTP, "HTTP " + response.statusCode() + " from " + getString("Url"));
		}
		setReceiptData(body);
		for (String name : RECEIPT_FIELDS) {
			set(name, "");
		}
		for (String line : new String(body, StandardCharsets.UTF_8).replaceAll("<[^>]*>", "\n").split("\r?\n")) {
			int eq = line.indexOf('=');
			if (eq > 0 && List.of(RECEIPT_FIELDS).contains(line.substring(0, eq).trim().toLowerCase())) {
				set(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
			}
		}
		if (ev != null) {
			ev.fireData("receipt", body);
		}
		String status = getString("request-status");
		if (status.isEmpty() && Boolean.parseBoolean(getString("AsyncReceipt"))) {
			return;
		}
		if (!status.equalsIgnoreCase("ok")) {
			throw fail(ERR_RECEIPT, "Receipt request-status " + (status.isEmpty() ? "missing" : status) + ": " + getString("error"));
		}
		if (ev != null) {
			ev.fireStatus("Receipt ok, trans-id " + getString("trans-id"));
		}
	}
}
