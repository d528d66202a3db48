package BelviLin;

import java.io.OutputStream;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

/** Settings of one HTTP request, sent by XmlStreamReader. */
public class HttpTransport {
	String url = "", contentType, accept, charset;
	final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
	byte[] body;
	boolean followRedirects = true;
	OutputStream outputStream;
	final int timeout;
	final Proxy proxy;

	/** timeout in seconds; proxy may be null. */
	public HttpTransport(ResultRow row, int timeout, Proxy proxy) {
		this.timeout = timeout;
		this.proxy = proxy;
	}

	public void setUrl(String url) { this.url = url; }
	public void setHeader(String name, String value) { headers.put(name, value); }
	public void setAuthorization(String value) { setHeader("Authorization", value); }
	/** Only OAuth (a bearer Authorization header) is used. */
	public void setAuthScheme(String scheme) {}
	public void setAccept(String value) { accept = value; }
	public void setContentType(String value) { contentType = value; }
	/** The length is taken from the body when it is sent. */
	public void setContentLength(int length) {}
	public void setCharset(String value) { charset = value; }
	public String getEncoding() { return StringUtils.isEmpty(charset) ? "UTF-8" : charset; }
	public void setFollowRedirects(boolean on) { followRedirects = on; }
	public void setOutputStream(OutputStream out) { outputStream = out; }
	public void setBody(byte[] bytes) { body = bytes; }
	public void setBody(String text) { body = text == null ? null : text.getBytes(StandardCharsets.UTF_8); }

	/** "Name=Value" setting; UserAgent sets the User-Agent header, any other name a header of that name. */
	public void config(String setting) {
		int eq = setting.indexOf('=');
		String name = setting.substring(0, eq);
		setHeader(name.equalsIgnoreCase("UserAgent") ? "User-Agent" : name, setting.substring(eq + 1));
	}

	/** No limit: -1. */
	public int getMaxResponseSize() { return -1; }
}
