package BelviLin;

public interface ProgressCallback {
	void onStatus(int code, String data);

	void onOperation(int optType, String id, String fname);

	void onChange(String field, String value, String oldValue, String newValue);

	void onKeyData(String fmt, String origSize, String encSize, byte[] key);
}
