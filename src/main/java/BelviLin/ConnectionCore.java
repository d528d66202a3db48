package BelviLin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * QboConnection's engine: an OAuth/JSON REST client. A request (verb 0 GET or 1 POST, resource, "Name: value" header lines,
 * JSON body) goes to Server/resource with AccessToken as the bearer token, through the driver's own HttpTransport; a plain
 * text is POSTed to Server. The reply comes back by onResponseData, and by onJson when it is JSON.
 */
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
		boolean text = message.text != null;
		int verb = text ? 1 : message.code;
		String resource = text ? "" : StringUtils.nonNull(message.args[0]), headers = text ? "" : StringUtils.nonNull(message.args[1]);
		String body = text ? message.text : message.args[2];
		HttpTransport transport = new HttpTransport(null, Integer.parseInt(getString("Timeout")), null);
		transport.setUrl(resource.startsWith("http") ? resource : getString("Server") + (resource.isEmpty() || resource.startsWith("/") ? "" : "/") + resource);
		if (!getString("AccessToken").isEmpty()) {
			transport.setAuthorization("Bearer " + getString("AccessToken"));
		}
		for (String line : headers.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				transport.setHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
		transport.setAccept("application/json");
		if (!StringUtils.isEmpty(body) && verb == 1) {
			transport.setContentType("application/json");
			transport.setBody(body);
		}
		ConnectionListener listener = (ConnectionListener) events;
		listener.onRequestSent("REST", verb, transport.url);
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		transport.setOutputStream(reply);
		XmlStreamReader reader = new XmlStreamReader(transport);
		try {
			reader.execute(verb == 1 ? "POST" : "GET");
		} catch (ReportException2 e) {
			listener.onError(reader.getStatusCode(), e.getMessage());
			throw new EngineException(reader.getStatusCode(), e.getMessage());
		} finally {
			reader.close();
		}
		byte[] data = reply.toByteArray();
		listener.onResponseData(data, "", "", reader.getContentType(), new boolean[1]);
		if (reader.getContentType().contains("json")) {
			listener.onJson(new String(data, Charset.forName(reader.getCharset())));
		}
	}
}
