// Stand-in NAESB EDM (GISB) receiver for tests; not a real trading partner
package gisb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** JDK HttpServer on 127.0.0.1 (free port), path /edm: parses the multipart form and answers a gisb-acknowledgement-receipt. */
public class GisbReceiver implements AutoCloseable {
	private final HttpServer server;
	public final Map<String, byte[]> lastForm = new LinkedHashMap<>();

	public GisbReceiver(String serverId) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/edm", ex -> answer(ex, serverId));
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/edm";
	}

	@Override
	public void close() {
		server.stop(0);
	}

	private void answer(HttpExchange ex, String serverId) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		lastForm.clear();
		if (type != null && type.contains("boundary=")) {
			parse(body, type.substring(type.indexOf("boundary=") + 9));
		}
		String error = null;
		for (String required : new String[] { "from", "to", "version", "input-data" }) {
			if (!lastForm.containsKey(required) && error == null) {
				error = "EEDM101: missing " + required;
			}
		}
		if (error == null && !serverId.equals(field("to"))) {
			error = "EEDM109: unknown to " + field("to");
		}
		StringBuilder receipt = new StringBuilder("<HTML><BODY>\r\n<PRE>\r\n");
		receipt.append("time-c=20261210231500\r\n");
		receipt.append("request-status=").append(error == null ? "ok" : "error").append("\r\n");
		if (error != null) {
			receipt.append("error=").append(error).append("\r\n");
		}
		receipt.append("server-id=").append(serverId).append("\r\n");
		receipt.append("trans-id=").append(field("transaction-id")).append("\r\n");
		receipt.append("</PRE>\r\n</BODY></HTML>\r\n");
		byte[] out = receipt.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	public String field(String name) {
		byte[] v = lastForm.get(name);
		return v == null ? "" : new String(v, StandardCharsets.UTF_8);
	}

	private void parse(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
			int headEnd = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (headEnd < 0 || name < 0 || name > headEnd) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(headEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			lastForm.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
		}
	}
}
