package BelviLin;

/** Events of QueryListenerAdapter's engine (QueryTranslator). */
public interface ParseListener {
	void onFlags(int type, boolean[] flags);

	void onCode(int code);

	void onToken(String text, int code, int flags, String state, boolean[] flags2);

	void onNames(String[] names, boolean[] extra);

	void onBlock(byte[] data, String state, long offset, int length);
}
