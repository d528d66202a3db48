package BelviLin;

public class AuthHeaderBuilder extends OAuthHelper {
	public static String build(OAuthClient client, String verb, String url) { return getAuthorizationHeader(client, verb, url); }
}
