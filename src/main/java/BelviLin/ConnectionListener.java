package BelviLin;

/** Events of QboConnection's engine (ConnectionCore). */
public interface ConnectionListener {
	void onMessage(int messageType, String text);

	void onAlert(String title, int type, String text);

	void onError(int type, String text);

	void onStateChange(int type);

	void onWarning(int type, String text);

	void onUserInfo(String name, String email);

	void onAuthorized(int status, String realmId, String scopeStr);

	void onRedirect(String url, boolean[] cancel);

	void onRequest(String method, String path, String queryParams, String requestHeaders, String requestBody, boolean bReplaceVars);

	void onResponseData(byte[] responseBody, String filename, String extra, String contentType, boolean[] saveAsFile);

	void onJson(String json);

	void onBufferSize(int dataBufSize);

	void onRequestSent(String requestType, int httpVerb, String requestPath);

	void onTransfer(int httpStatus, long folderId, int depth, byte[] acl);
}
