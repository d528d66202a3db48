package BelviLin;

public interface SshCallbacks {
	void onMessage(int messageType, String message);
	void onReport(String fileName, int fileSize, String modTime);
	void onError(int code, String message);
	void onPrompt(int code, String caption, String challenge, String response);
	void onPromptAll(int code, String caption, String challenges, String responses, String walletName);
	void onAlert(int code, String component, String message);
	void onLines(String[] fields);
	void onAuth(String info, String fileName, String what, String[] entity, boolean isCertificate);
	void onKey(byte[] key, String what, String fileName, String type, String fingerprint, String text, boolean[] firstFlag);
	void onText(String text);
	void onInfo(int mode, String info, String type, String data, String[] contents);
	void onFile(int what, String fullPath, String fileName, String curDir, long fileSize, int modTime, byte[] contents);
}
