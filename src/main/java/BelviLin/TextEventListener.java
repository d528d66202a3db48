package BelviLin;

public interface TextEventListener {
	void onError(int code, String data);

	void onFlags(long data, int length, int kind, boolean[] flags);

	void onText(String data);
}
