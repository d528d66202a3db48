// Stand-in AS2 receiver for tests; not a real trading partner
package as2;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/** JDK HttpServer on 127.0.0.1 (free port), path /as2: stores the payload and answers a synchronous, unsigned MDN (multipart/report). */
public class As2Receiver implements AutoCloseable {
	private final HttpServer server;
	private final String as2Id;
	public volatile byte[] payload;
	public volatile String from;
	public volatile String messageId;

	public As2Receiver(String as2Id) throws IOException {
		this.as2Id = as2Id;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/as2", this::answer);
		server.start();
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
		if (!as2Id.equals(to)) {
			disposition += "/error: unknown-trading-partnership";
		} else {
			payload = body;
			from = sender;
			messageId = id;
			mic = sha256(body) + ", sha-256";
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
		ex.getResponseHeaders().set("AS2-Version", "1.0");
		ex.getResponseHeaders().set("AS2-From", as2Id);
		ex.getResponseHeaders().set("AS2-To", sender == null ? "" : sender);
		ex.getResponseHeaders().set("Content-Type", "multipart/report; report-type=disposition-notification; boundary=\"" + boundary + "\"");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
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
