package BelviLin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

public class OAuthHelper {

	public static String getAuthorizationHeader(OAuthClient client, String verb, String url) { return "Bearer " + client.getAccessToken(); }

	/**
	 * Gets tokens from the token URL: with the refresh token if there is one, else with the verifier (authorization code).
	 * mode 0 = Web; mode 1 = APP (sign-in in a local browser), which a driver cannot do. The flag is true at the only caller.
	 */
	public static void authorize(OAuthClient client, RequestContext context, boolean exchange, int mode) throws ReportException2 {
		if (mode == 1) {
			throw ErrorFactory.create(196612, ErrorCategory.OAUTH, "The APP authorization mode (browser sign-in) is not supported; use the Web mode with OAuthVerifier or OAuthRefreshToken.");
		}
		String form;
		if (!StringUtils.isEmpty(client.refreshToken)) {
			form = "grant_type=refresh_token&refresh_token=" + encode(client.refreshToken);
		} else if (!StringUtils.isEmpty(client.verifier)) {
			form = "grant_type=authorization_code&code=" + encode(client.verifier) + "&redirect_uri=" + encode(client.callbackUrl);
		} else {
			throw ErrorFactory.create(196613, ErrorCategory.OAUTH, "OAuthVerifier or OAuthRefreshToken must be specified to get an access token.");
		}
		HttpTransport transport = new HttpTransport(null, 60, null);
		transport.setUrl(client.tokenUrl);
		transport.setAuthorization("Basic " + Base64.getEncoder().encodeToString((client.clientId + ":" + client.clientSecret).getBytes(StandardCharsets.UTF_8)));
		transport.setAccept("application/json");
		transport.setContentType("application/x-www-form-urlencoded");
		transport.setBody(form);
		ResponseBuffer reply = new ResponseBuffer();
		XmlStreamReader connection = new XmlStreamReader(transport);
		connection.setListener(new ConfigSource() {
			@Override
			public void onData(int direction, long total, int percent, byte[] bytes) { reply.append(bytes); }
		});
		try {
			connection.post();
		} catch (ReportException2 e) {
			client.errorBody = reply.getString();
			client.errorContentType = connection.getContentType();
			throw e;
		} finally {
			connection.close();
		}
		JsonResultParser parser = new JsonResultParser(context);
		parser.parse(reply.getString(), "/json");
		ArrayList<ResultRow> rows = parser.getRows();
		ResultRow row = rows.isEmpty() ? new ResultRow() : rows.get(0);
		client.setAccessToken(row.get("access_token"));
		client.setRefreshToken(StringUtils.defaultIfEmpty(row.get("refresh_token"), client.refreshToken));
		client.expiresIn = StringUtils.toLong(row.get("expires_in"), 0);
		if (!StringUtils.isEmpty(row.get("realmId"))) {
			client.responseParameters.put("realmId", row.get("realmId"));
		}
	}

	private static String encode(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
}
