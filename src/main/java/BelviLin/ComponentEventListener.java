package BelviLin;

/** Events of ForwardingListener's engine (XmlParser). */
public interface ComponentEventListener {
	void onError(int code, String description);

	void onLog(int level, String message, String type);

	void onProgress(int code, String text, int value, String detail, boolean flag);

	void onSslServerAuthentication(String host, int port, byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

	void onConnectionStatus(String event, int code, String description);
}
