/*
 * Configures an OAuth 2.0 client from either a parameter row or the request context, then issues
 * HTTP calls through a response collector. Both constructors apply the same rules. The grant type
 * defaults to code, a random state is used when none is given, and scope is sent only when set.
 * The token and authorization URLs come from CustomBaseURL plus a fixed path, or from built-in
 * defaults. The context-based constructor also applies timeout, SSL, firewall and proxy settings.
 * executeRequest uses prepareRequest, sends GET or POST, and turns failures into retry, server or
 * authentication errors based on the HTTP status.
 */
package BelviLin;

import java.util.Hashtable;
import java.util.Iterator;

public class OAuthSettings extends OAuthClient {
  RequestContext context = null;
  ResultRow params = null;
  public OAuthSettings(RequestContext context,ResultRow params) throws ReportException2 {
    this.context = context;
    this.params = params;
    // Extra authorization-request parameters; state is always set, and scope only when one is
    // given.
    Hashtable customQuerys = new Hashtable();

    setContext(context);

    setOAuthVersion("2.0");
    setClientId(this.params.get("client_id"));
    setClientSecret(this.params.get("client_secret"));
    // When CustomBaseURL is set, the token URL becomes that base followed by
    // /oauth2/v1/tokens/bearer; otherwise the built-in default is used.
    setTokenUrl(StringHelper.isNullOrEmpty(this.params.get("CustomBaseURL")) ? "https://oauth.platform.intuit.com/oauth2/v1/tokens/bearer" : this.params.get("CustomBaseURL") + "/oauth2/v1/tokens/bearer");
    setGrantType(StringHelper.ifEmpty(this.params.get("grant_type"), "code"));
    setBuiltInApp(StringHelper.toBoolean(context.getProperty("iscdataapp"), false));
    String scopes = this.params.get("scope");
    if (!StringHelper.isNullOrEmpty(scopes)) {
      customQuerys.put("scope", scopes);
    }
    customQuerys.put("state", StringHelper.ifEmpty(this.params.get("state"), StringHelper.randomId()));
    setAuthorizationParams(customQuerys);

    // An explicit auth_url wins over both CustomBaseURL and the default authorization URL.
    if (!StringHelper.isNullOrEmpty(this.params.get("auth_url"))) {
      setAuthorizationUrl(this.params.get("auth_url"));
    }
    else {
      setAuthorizationUrl(StringHelper.isNullOrEmpty(this.params.get("CustomBaseURL")) ? "https://appcenter.intuit.com/connect/oauth2" : this.params.get("CustomBaseURL") + "/connect/oauth2");
    }
    if (!StringHelper.isNullOrEmpty(this.params.get("callback_url"))) {
      setCallbackUrl(this.params.get("callback_url"));
    }

    // authmode defaults to Web and is compared upper-cased, so app, App or APP all skip loading
    // the token, refresh token and verifier; any other mode loads them.
    if (!StringHelper.ifEmpty(this.params.get("authmode"), "Web").toUpperCase().equals("APP")) {
      setAccessToken(this.params.get("token"));
      setRefreshToken(this.params.get("refresh_token"));
      setVerifier(this.params.get("verifier"));
    }

    setLogFile(this.params.get("logfile"));
    setVerbosity(this.params.get("verbosity"));
  }
  OAuthSettings(RequestContext context) throws ReportException2 {
    this.context = context;
    Hashtable customQuerys = new Hashtable();

    setContext(context);
    
    setOAuthVersion("2.0");
    setClientId(context.getProperty("client_id"));
    setClientSecret(context.getProperty("client_secret"));
    setTokenUrl(StringHelper.isNullOrEmpty(context.getProperty("CustomBaseURL")) ? "https://oauth.platform.intuit.com/oauth2/v1/tokens/bearer" : context.getProperty("CustomBaseURL") + "/oauth2/v1/tokens/bearer");
    setGrantType(StringHelper.ifEmpty(context.getProperty("grant_type"), "code"));
    setBuiltInApp(StringHelper.toBoolean(context.getProperty("iscdataapp"), false));
    String scopes = context.getProperty("scope");
    if (!StringHelper.isNullOrEmpty(scopes)) {
      customQuerys.put("scope", scopes);
    }
    customQuerys.put("state", StringHelper.ifEmpty(context.getProperty("state"), StringHelper.randomId()));
    setAuthorizationParams(customQuerys);

    if (!StringHelper.isNullOrEmpty(context.getProperty("auth_url"))) {
      setAuthorizationUrl(context.getProperty("auth_url"));
    }
    else {
      setAuthorizationUrl(StringHelper.isNullOrEmpty(context.getProperty("CustomBaseURL")) ? "https://appcenter.intuit.com/connect/oauth2" : context.getProperty("CustomBaseURL") + "/connect/oauth2");
    }
    if (!StringHelper.isNullOrEmpty(context.getProperty("callback_url"))) {
      setCallbackUrl(context.getProperty("callback_url"));
    }

    if (!StringHelper.ifEmpty(context.getProperty("authmode"), "Web").toUpperCase().equals("APP")) {
      setAccessToken(context.getProperty("token"));
      setRefreshToken(context.getProperty("refresh_token"));
      setVerifier(context.getProperty("verifier"));
    }

    setLogFile(context.getProperty("logfile"));
    setVerbosity(context.getProperty("verbosity"));


    // The web server timeout defaults to 120 when the property is not usable.
    setWebServerTimeout(StringHelper.toInt(context.getProperty("webservertimeout"), 120));
    setSslCert(context.getProperty("SSLCert"));
    setFirewallServer(context.getProperty("firewall_server"));
    setFirewallType(context.getProperty("firewall_type"));
    setFirewallUser(context.getProperty("firewall_user"));
    setFirewallPassword(context.getProperty("firewall_password"));
    setFirewallPort(context.getProperty("firewall_port"));
    setProxyAuto(context.getProperty("proxy_auto"));
    setProxyAuthScheme(context.getProperty("proxy_authscheme"));
    setProxySslType(context.getProperty("proxy_ssltype"));
    setProxyServer(context.getProperty("proxy_server"));
    setProxyUser(context.getProperty("proxy_user"));
    setProxyPassword(context.getProperty("proxy_password"));
    setProxyPort(context.getProperty("proxy_port"));
  }

  /**
   * Readies rc for one call without sending it. It sets the user agent and body, builds the path,
   * and sets the content type only when non-empty. If useAuth is true, it sets an Authorization
   * header computed from the upper-cased verb and the final path, including its query string, so
   * the header matches exactly the URL that is set.
   */
  public void prepareRequest(XmlRequestBuilder.ResponseCollector rc,String HttpVerb, String restOfTheUrl, Hashtable headerFields, String qbEdition, String body, boolean useAuth, String contentType) throws ReportException2 {
      rc.transport.config("UserAgent=Acme Data Provider Engine - www.acme.example - Accepts: gzip");
      rc.connection.setPostData(body);
      String qs = "";
    // Adding querystring
    if (headerFields != null && headerFields.size() != 0) {
      StringBuffer sb = new StringBuffer();
      Object key;
      // Each entry becomes key=value, joined with &, so {a=1, b=2} gives a=1&b=2 in the
      // Hashtable's iteration order rather than insertion order. Keys and values are appended in
      // their string form without encoding, and the substring cuts the trailing &.
      for (Iterator it = headerFields.keySet().iterator(); it.hasNext(); ) {
        key = it.next();
                sb.append(key.toString() + "=");
        sb.append(headerFields.get(key.toString()));
        sb.append("&");
      }
      qs = sb.substring(0, sb.length() - 1);
    }
    String path = restOfTheUrl + ((qs.length() > 0 ? "?" + qs : ""));
    if (!StringHelper.isNullOrEmpty(contentType)) {
      rc.connection.setContentType(contentType);
    }
    String verb = HttpVerb.toUpperCase();
    if(useAuth){
       rc.transport.setAuthorization(OAuthHeaderBuilder.build(this, verb, path));
    }
        rc.transport.setUrl(path);
  }
  
    /**
     * Sends the request built by prepareRequest and returns the response text. GET is matched
     * ignoring case, but POST only when written exactly so. Any other verb sends nothing and
     * returns whatever text rc already holds.
     */
    public String executeRequest(XmlRequestBuilder.ResponseCollector rc,String HttpVerb, String restOfTheUrl, Hashtable headerFields, String qbEdition, String body, boolean useAuth, String contentType) throws ReportException2 {
    prepareRequest(rc,HttpVerb, restOfTheUrl,headerFields, qbEdition, body, useAuth, contentType);
    try {
        if (StringHelper.equalsIgnoreCase(HttpVerb, "GET")) {
       rc.connection.get();
        }
        else if (HttpVerb.equals("POST")) {
       rc.connection.post();
        }

      } catch (ReportException2 e2) {
        // The status is checked in order. 429 becomes a retryable error with code 262148. 500 with
        // a non-empty body becomes a server error with code 262149 that carries the body. 403 with
        // ApplicationAuthorizationFailed, or 401 with Token expired or AuthenticationFailed,
        // becomes an authentication error with code 262147. Anything else, including a 500 with an
        // empty body, rethrows the original exception.
        String response = rc.getText();
        if (rc.connection.getStatusCode()==429){
          throw ExceptionWrapper.newRetryException(new ErrorBuilder.Builder().code(262148).source(ErrorSource.HTTP).detail(ErrorFactory.MESSAGE, "Retry this request").detail("http.status_code", StringHelper.valueOf(rc.connection.getStatusCode())).build(), e2);
        }
        else if (rc.connection.getStatusCode()==500 && !StringHelper.isNullOrEmpty(response)){
           throw ExceptionWrapper.newServerException(new ErrorBuilder.Builder().source(ErrorSource.HTTP).code(262149).detail("http.status_code", StringHelper.valueOf(rc.connection.getStatusCode())).detail(ErrorFactory.MESSAGE, ExceptionWrapper.getMessage(e2) + ": " + response).build());

        }
        if ((rc.connection.getStatusCode()==403 && StringHelper.contains(response, "ApplicationAuthorizationFailed", true))||
          (rc.connection.getStatusCode()==401 && (StringHelper.contains(response, "Token expired", true)||StringHelper.contains(response, "AuthenticationFailed", true))))
        {
          throw ExceptionWrapper.newAuthException(new ErrorBuilder.Builder().source(ErrorSource.HTTP).code(262147).detail("http.status_code", StringHelper.valueOf(rc.connection.getStatusCode())).detail(ErrorFactory.MESSAGE, ExceptionWrapper.getMessage(e2) + ": " + response).build());
        }
        else {
          throw e2;
        }
      }
    return rc.getText();
  }
}
