// Stand-in AS4 receiver (MSH) for tests; not a real trading partner
package as4;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** JDK HttpServer on 127.0.0.1 (free port), path /as4: splits the SwA message, keeps the payload, answers a Receipt or eb:Error EBMS:0003. */
public class As4Receiver implements AutoCloseable {
	private static final String EB = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/";
	private final HttpServer server;
	private final String partyId;
	public volatile byte[] payload;
	public volatile String messageId;

	public As4Receiver(String partyId) throws IOException {
		this.partyId = partyId;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/as4", this::answer);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/as4";
	}

	private void answer(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String reply;
		if (!b.find()) {
			reply = error("", "EBMS:0004", "Other", "not a multipart/related message");
		} else {
			String[] parts = text.split("\r\n--" + Pattern.quote(b.group(1)));
			String soap = parts[0].substring(parts[0].indexOf("\r\n\r\n") + 4);
			messageId = tag(soap, "MessageId");
			String to = tag(soap.substring(soap.indexOf("<eb:To>")), "PartyId");
			String href = soap.replaceAll("(?s).*href=\"cid:([^\"]+)\".*", "$1");
			if (!to.equals(partyId)) {
				reply = error(messageId, "EBMS:0003", "ValueInconsistent", "unknown To party " + to);
			} else {
				for (int i = 1; i < parts.length; i++) {
					int start = parts[i].indexOf("\r\n\r\n") + 4;
					if (parts[i].substring(0, start).contains("<" + href + ">")) {
						int offset = text.indexOf(parts[i]) + start;
						payload = Arrays.copyOfRange(body, offset, offset + parts[i].length() - start);
					}
				}
				reply = payload == null ? error(messageId, "EBMS:0011", "ExternalPayloadError", "no part for cid:" + href)
						: signal(messageId, "<eb:Receipt><UserMessage>" + messageId + "</UserMessage></eb:Receipt>");
			}
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/soap+xml; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static String tag(String xml, String name) {
		int s = xml.indexOf("<eb:" + name + ">");
		return s < 0 ? "" : xml.substring(s + name.length() + 5, xml.indexOf("</eb:" + name + ">", s));
	}

	private static String error(String ref, String code, String shortDescription, String detail) {
		return signal(ref, "<eb:Error errorCode=\"" + code + "\" severity=\"failure\" shortDescription=\"" + shortDescription
				+ "\"><eb:ErrorDetail>" + detail + "</eb:ErrorDetail></eb:Error>");
	}

	private static String signal(String ref, String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S12:Envelope xmlns:S12=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:eb=\""
				+ EB + "\"><S12:Header><eb:Messaging S12:mustUnderstand=\"true\"><eb:SignalMessage><eb:MessageInfo><eb:Timestamp>"
				+ Instant.now() + "</eb:Timestamp><eb:MessageId>" + UUID.randomUUID() + "@receiver</eb:MessageId><eb:RefToMessageId>"
				+ ref + "</eb:RefToMessageId></eb:MessageInfo>" + content + "</eb:SignalMessage></eb:Messaging></S12:Header><S12:Body/></S12:Envelope>";
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
