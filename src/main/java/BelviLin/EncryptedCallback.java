package BelviLin;

public interface EncryptedCallback {
	void onEvent(int id, String text);
	void onWarning(int code, String value);
	void onInfo(int code, String value);
	void onFlags(String type, boolean[] flags);
	void onHeader(String name, String value, String space, String prefix, String text, boolean required);
	void onBlock(byte[] buffer, String type, String name, String text, boolean[] flags);
	void onMessage(String value);
	void onChunk(int code, long size, int len, byte[] data);
}
