package BelviLin;

/** Events of ForwardingHandler's engine (ProtocolEngine). */
public interface EngineCallbacks {
	void onStatus(int b, String s);

	void onCommandMessage(String s, int cmdId, String message);

	void onCommandSent(int cmdId, String message);

	void onCommandReply(int cmdId, String message);

	void onCommandDetail(int cmdId, String m1, String m2);

	void onProgress(int len, int numRead, int cmdId, int id);

	void onDataSent(int numRead, String numRows, int len, byte[] b, boolean isLast, boolean isUpload);

	void onDataReceived(int numWritten, String numRows, int len, byte[] b, boolean isLast, boolean isDownload);

	void onFinished();

	void onVerify(byte[] b, String ds, String algo, String user, boolean[] idleTimeFlags);

	void onNotice(String reason);

	void onRetry(String message, int timeBetweenRetriesMS, int maxRetries);

	void onWait(String message, int timeToWaitMilliseconds);
}
