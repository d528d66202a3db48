package BelviLin;

/** Events of PlainSession's engine (ProtocolClient). */
public interface SessionCallback {
	void onStatus(int msg);

	void onEvent(int id, String text);

	void onFlags(int type, int intParam, boolean[] flags);

	void onPair(String name, String value);

	void onRecord(int type, String name, String value);

	void onProgress(int id, long size, long limit, int status);

	void onBlock(byte[] buffer, String type, String name, String text, boolean[] flags);

	void onMessage(String value);

	void onCode(int code);

	void onChunk(int code, long size, int len, byte[] data);
}
