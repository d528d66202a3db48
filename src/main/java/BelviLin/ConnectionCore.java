package BelviLin;

/** QboConnection's engine: an OAuth/JSON REST client whose request encoding the first commit does not show; it keeps its settings and cannot send. */
public class ConnectionCore extends ComponentCore {
	public ConnectionCore(Object events, Object owner) {
		super(events, owner);
	}

	public void setLogRawData(boolean logRawData) { set("LogRawData", logRawData); }
	public void setAuthScheme(String authScheme) { set("AuthScheme", authScheme); }
	public void setAccessToken(String accessToken) { set("AccessToken", accessToken); }
	public void setConnectTimeout(int connectTimeout) { set("ConnectTimeout", connectTimeout); }
	public void setSendTimeout(int sendTimeout) { set("SendTimeout", sendTimeout); }
	public void setServer(String server) { set("Server", server); }
	public void setCallbackUrl(String callbackUrl) { set("CallbackUrl", callbackUrl); }
	public void setRefreshToken(String refreshToken) { set("RefreshToken", refreshToken); }
	public void setAuthMode(int authMode) { set("AuthMode", authMode); }
	public void setTimeout(int timeout) { set("Timeout", timeout); }
	public void setTokenExpiry(long tokenExpiry) { set("TokenExpiry", tokenExpiry); }
	public void setClientId(String clientId) { set("ClientId", clientId); }
	public void setClientSecret(String clientSecret) { set("ClientSecret", clientSecret); }

	public String getProperty(String setting) { return config(setting); }

	public void send(CommandMessage message) {
		throw new EngineException(2007, "Not supported; the component's protocol is not known.");
	}
}
