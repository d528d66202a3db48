package BelviLin;

/** Puts the OAuth connection properties into the request row under the names the OAuth requests read. */
public class ConnectionHelper {
	private static final String[][] NAMES = {{"OAuthClientId", "client_id"}, {"OAuthClientSecret", "client_secret"}, {"OAuthAccessToken", "token"},
			{"OAuthRefreshToken", "refresh_token"}, {"CallbackURL", "callback_url"}, {"OAuthVerifier", "verifier"}, {"OAuthGrantType", "grant_type"},
			{"ProxyServer", "proxy_server"}, {"ProxyPort", "proxy_port"}, {"Timeout", "timeout"}};

	public static void populate(ApiConnection connection, ResultRow row) {
		for (String[] name : NAMES) {
			if (!StringUtils.isEmpty(connection.getProperty(name[0]))) {
				row.put(name[1], connection.getProperty(name[0]));
			}
		}
	}
}
