package BelviLin;

import java.util.HashMap;
import java.util.Hashtable;

/** OAuth 2.0 settings and results of OAuthHelper.authorize: client, URLs, tokens, and the body of a failed token request. */
public class OAuthClient {
	RequestContext context;
	String clientId = "", clientSecret = "", tokenUrl = "", authorizationUrl = "", callbackUrl = "", grantType = "";
	String accessToken = "", refreshToken = "", verifier = "", contentType = "", errorBody = "", errorContentType = "";
	long expiresIn;
	Hashtable<String, String> authorizationParams = new Hashtable<>();
	final Hashtable<String, String> responseParameters = new Hashtable<>();
	/** Settings of the original component this client takes but does not use (proxy, firewall, logging, messages...). */
	private final HashMap<String, Object> other = new HashMap<>();

	public void setContext(RequestContext context) { this.context = context; }
	public void setClientId(String v) { clientId = StringUtils.nonNull(v); }
	public void setClientSecret(String v) { clientSecret = StringUtils.nonNull(v); }
	public void setTokenUrl(String v) { tokenUrl = v; }
	public void setAuthorizationUrl(String v) { authorizationUrl = v; }
	public void setCallbackUrl(String v) { callbackUrl = StringUtils.nonNull(v); }
	public String getCallbackUrl() { return callbackUrl; }
	public void setGrantType(String v) { grantType = v; }
	@SuppressWarnings("unchecked")
	public void setAuthorizationParams(Hashtable params) { authorizationParams = params; }
	public void setAccessToken(String v) { accessToken = StringUtils.nonNull(v); }
	public String getAccessToken() { return accessToken; }
	public void setRefreshToken(String v) { refreshToken = StringUtils.nonNull(v); }
	public String getRefreshToken() { return refreshToken; }
	public void setVerifier(String v) { verifier = StringUtils.nonNull(v); }
	public void setContentType(String v) { contentType = v; }
	public long getExpiresIn() { return expiresIn; }
	public Hashtable<String, String> getResponseParameters() { return responseParameters; }
	public String getErrorBody() { return errorBody; }
	public String getErrorContentType() { return errorContentType; }

	public void setOAuthVersion(String v) { other.put("oauthversion", v); }
	public void setBuiltInApp(boolean v) { other.put("builtinapp", v); }
	public void setLogFile(String v) { other.put("logfile", v); }
	public void setVerbosity(String v) { other.put("verbosity", v); }
	public void setWebServerTimeout(int v) { other.put("webservertimeout", v); }
	public void setSslCert(String v) { other.put("sslcert", v); }
	public void setFirewallServer(String v) { other.put("firewall_server", v); }
	public void setFirewallType(String v) { other.put("firewall_type", v); }
	public void setFirewallUser(String v) { other.put("firewall_user", v); }
	public void setFirewallPassword(String v) { other.put("firewall_password", v); }
	public void setFirewallPort(String v) { other.put("firewall_port", v); }
	public void setProxyAuto(String v) { other.put("proxy_auto", v); }
	public void setProxyAuthScheme(String v) { other.put("proxy_authscheme", v); }
	public void setProxySslType(String v) { other.put("proxy_ssltype", v); }
	public void setProxyServer(String v) { other.put("proxy_server", v); }
	public void setProxyUser(String v) { other.put("proxy_user", v); }
	public void setProxyPassword(String v) { other.put("proxy_password", v); }
	public void setProxyPort(String v) { other.put("proxy_port", v); }
	public void setSuccessMessage(String v) { other.put("successmessage", v); }
	public void setFailureMessage(String v) { other.put("failuremessage", v); }
}
