package BelviLin;

public interface ResponseListener {
	void onStatus(int engine, String message);
	void onData(String contentType, byte[] message);
}
