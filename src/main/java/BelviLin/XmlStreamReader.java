package BelviLin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Sends the request of an HttpTransport with HttpURLConnection and hands the reply body to the listener block by block
 * (onData(1, total, percent, bytes)), also to the transport's output stream if set. A non-2xx status throws a ReportException2
 * with the status as code, after the body was delivered. Without an Accept setting the request's content type is accepted.
 */
public class XmlStreamReader {
	private final HttpTransport transport;
	private ConfigSource listener;
	private HttpURLConnection connection;
	private int statusCode;

	public XmlStreamReader(HttpTransport transport) { this.transport = transport; }

	public void setListener(ConfigSource listener) { this.listener = listener; }
	public void setContentType(String contentType) { transport.setContentType(contentType); }
	public void setPostData(String body) { transport.setBody(body); }
	public void setBody(String body) { transport.setBody(body); }

	public void get() throws ReportException2 { execute("GET"); }
	public void post() throws ReportException2 { execute("POST"); }
	/** POST when there is a body, else GET. */
	public void execute() throws ReportException2 { execute(transport.body != null ? "POST" : "GET"); }
	public void send() throws ReportException2 { execute(); }

	public void execute(String method) throws ReportException2 {
		try {
			connection = (HttpURLConnection) new URL(transport.url).openConnection(transport.proxy == null ? Proxy.NO_PROXY : transport.proxy);
			connection.setRequestMethod(method);
			connection.setConnectTimeout(transport.timeout * 1000);
			connection.setReadTimeout(transport.timeout * 1000);
			connection.setInstanceFollowRedirects(transport.followRedirects);
			transport.headers.forEach(connection::setRequestProperty);
			String accept = transport.accept != null || StringUtils.startsWith(transport.contentType, "multipart", true) ? transport.accept : transport.contentType;
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			if (transport.contentType != null) {
				connection.setRequestProperty("Content-Type", transport.contentType);
			}
			if (transport.body != null && method.equals("POST")) {
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(transport.body);
				}
			}
			statusCode = connection.getResponseCode();
			InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			long length = connection.getContentLengthLong(), total = 0;
			byte[] block = new byte[8192];
			for (int n; in != null && (n = in.read(block)) > 0;) {
				total += n;
				byte[] bytes = java.util.Arrays.copyOf(block, n);
				if (listener != null) {
					listener.onData(1, total, length > 0 ? (int) (total * 100 / length) : 0, bytes);
				}
				if (transport.outputStream != null && statusCode < 300) {
					transport.outputStream.write(bytes);
				}
			}
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			throw ErrorFactory.create(262145, ErrorCategory.HTTP, "{0} {1} failed: {2}", method, transport.url, ErrorUtils.describe(e));
		}
		if (statusCode < 200 || statusCode >= 300) {
			throw new ReportException2(String.valueOf(statusCode), "HTTP protocol error. " + statusCode + " " + StringUtils.nonNull(responseMessage()));
		}
	}

	private String responseMessage() {
		try {
			return connection.getResponseMessage();
		} catch (IOException e) {
			return "";
		}
	}

	public void close() {
		if (connection != null) {
			connection.disconnect();
		}
	}
	public void disconnect() { close(); }

	public int getStatusCode() { return statusCode; }

	/** Reply headers, one "Name: value" line each. */
	public String getHeaders() {
		StringBuilder sb = new StringBuilder();
		if (connection != null) {
			for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
				if (e.getKey() != null) {
					e.getValue().forEach(v -> sb.append(e.getKey()).append(": ").append(v).append("\r\n"));
				}
			}
		}
		return sb.toString();
	}

	/** Content type of the reply, or of the request before it was sent. */
	public String getContentType() {
		String type = connection == null ? null : connection.getContentType();
		return type != null ? type : StringUtils.nonNull(transport.contentType);
	}

	public String getCharset() {
		String type = getContentType();
		int i = type.toLowerCase().indexOf("charset=");
		return i < 0 ? "UTF-8" : type.substring(i + 8).replace("\"", "").split(";")[0].trim();
	}
}
