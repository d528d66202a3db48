package BelviLin;

public interface SenderListener {
	void onConnected(int code, String description);
	void onDisconnected(int code, String description);
	void onError(int code, String description);
	void onHeader(String field, String value);
	void onData(String name, byte[] data);
	void onServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);
	void onStatus(String message);
	void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);
}
