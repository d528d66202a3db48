package BelviLin;

public class OAuthHeaders extends OAuthHelper {
	public static String create(OAuthClient client, String verb, String url) { return getAuthorizationHeader(client, verb, url); }
}
