package BelviLin;

/** User listener of PemEncryptor (status, operation, change, key data) and ConfigurableArchive (progress). */
public class ProgressListener {
	public void onProgress(int percentage) {
	}

	public void onStatus(int code, String data) {
	}

	public void onOperation(int optType, String id, String fname) {
	}

	public void onChange(String field, String value, String oldValue, String newValue) {
	}

	public void onKeyData(String fmt, String origSize, String encSize, byte[] key) {
	}
}
