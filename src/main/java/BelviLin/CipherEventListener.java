package BelviLin;

public interface CipherEventListener {
	void onError(int code, String data);

	void onEntry(String name, String type, String part, String format);

	void onBytes(String name, String type, String format, byte[] entry);
}
