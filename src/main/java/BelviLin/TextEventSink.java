package BelviLin;

public interface TextEventSink {
	void reportError(int code, String data);

	void reportFlags(long data, int length, int kind, boolean[] flags);

	void reportText(String data);
}
