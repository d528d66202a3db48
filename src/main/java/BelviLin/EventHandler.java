package BelviLin;

/** Events of ForwardingHandler2's engine (EngineCore). */
public interface EventHandler {
	void onStatus(int status);

	void onText(int code, String text);

	void onFlags(int code, int count, boolean[] flags);

	void onPair(String name, String value);

	void onEntry(int code, String name, String value);

	void onRange(int code, long start, long end, int count);

	void onBlob(byte[] data, String first, String second, String third, boolean[] flags);

	void onMessage(String message);

	void onCode(int code);

	void onRecord(int code, long position, int length, byte[] data);
}
