package BelviLin;

public interface CipherEventSink {
	void reportError(int code, String data);

	void reportEntry(String name, String type, String part, String format);

	void reportBytes(String name, String type, String format, byte[] entry);
}
