package BelviLin;

public interface SenderEvents {
	void fireConnected(int code, String description);
	void fireDisconnected(int code, String description);
	void fireError(int code, String description);
	void fireHeader(String field, String value);
	void fireData(String name, byte[] data);
	void fireServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);
	void fireStatus(String message);
	void fireTransfer(int direction, long bytesTransferred, int percentDone, byte[] data);
}
