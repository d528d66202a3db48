package BelviLin;

/** An auth switch request: plugin name (url) and plugin data (token). */
class ConnectionSettings2 {
	private final String url;
	private final String token;

	public ConnectionSettings2(String url, String token) {
		this.url = url;
		this.token = token;
	}

	public String getUrl() {
		return url;
	}

	public String getToken() {
		return token;
	}
}
