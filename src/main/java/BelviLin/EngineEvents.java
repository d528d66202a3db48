package BelviLin;

/** Events of SmimeSessionWrapper's AS2 engine. */
public interface EngineEvents {
	void onValueChanged(String tag, int value, String stringValue);

	void onRequest(String request, String value, boolean flag, long source, String detail);

	void onProgress(int value);

	void onError(int command, String text);

	void onData(String tag, byte[] ticket);

	void onWarning(int command, String text);

	void onCertificateCheck(byte[] response, String name, String detail, String varData, boolean[] resultArray);

	void onLog(String message);

	void onStateChanged(int state);

	void onMessage(int message, long wparam, int lparam, byte[] data);
}
