/*
 * Mutable holder for one request's connection, authentication, proxy and response settings. Every
 * string defaults to empty, the payload to empty bytes, retries to zero and enabled to false. The
 * accessors only store and return values; setPayload alone passes its argument through
 * StringEncoder.copyOf before storing.
 */
package BelviLin;

import java.util.Vector;

public class RequestParams {
    /**
     * Starts as the shared EmptyBytes.EMPTY array. getPayload returns the stored array itself, so
     * callers must not modify it.
     */
    private byte[] payload = EmptyBytes.EMPTY;
    private int maxRetries = 0;

    private String tableName = "";
    private String schemaName = "";
    private String userName = "";
    private String password = "";
    private String host = "";
    private String database = "";
    private String url = "";
    private String token = "";
    private String refreshToken = "";
    private String redirectUri = "";
    private String realm = "";
    private String proxyUser="";
    private String proxyHost="";
    private boolean enabled =false;
    private String responseText = "";
    private String contentType = "";
    /**
     * Raw Vector kept by reference: setHeaders stores the caller's Vector and getHeaders returns
     * the same one, so a change made through either is visible through the other.
     */
    private Vector headers = new Vector();

    /**
     * Package-private, so instances can be created only from within this package.
     */
    RequestParams() {
    }
    public String getResponseText() {
        return responseText;
    }
    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }
    public String getContentType() {
        return contentType;
    }
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
    public byte[] getPayload() {
        return payload;
    }
    public void setPayload(byte[] payload) {
        this.payload =  StringEncoder.copyOf(payload);
    }
    public String getTableName() {
        return tableName;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    public String getSchemaName() {
        return schemaName;
    }
    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }
    public Vector getHeaders() {
        return headers;
    }
    public void setHeaders(Vector headers) {
        this.headers = headers;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getHost() {
        return host;
    }
    public void setHost(String host) {
        this.host = host;
    }
    public int getMaxRetries() {
      return maxRetries;
    }
    /**
     * No range check is made, so any int, including a negative one, is stored as given.
     */
    public void setMaxRetries(int n){
      this.maxRetries = n;
    }
    public String getDatabase() {
        return database;
    }
    public void setDatabase(String database) {
        this.database = database;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getRefreshToken() {
		return refreshToken;
	}
	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}


  public String getRedirectUri() {
    return redirectUri;
  }

  public void setRedirectUri(String redirectUri) {
    this.redirectUri = redirectUri;
  }

  public String getRealm() {
    return realm;
  }

  public void setRealm(String realm) {
    this.realm = realm;
  }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
