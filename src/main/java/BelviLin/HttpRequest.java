package BelviLin;

public class HttpRequest extends HttpTransport {
	private final String baseUrl;

	public HttpRequest(ResultRow row, String baseUrl, int timeout) {
		super(row, timeout, null);
		this.baseUrl = baseUrl;
		setUrl(baseUrl);
	}

	/** A path starting with '/' is taken relative to the base URL. */
	@Override
	public void setUrl(String url) { super.setUrl(url.startsWith("/") ? baseUrl + url : url); }
}
