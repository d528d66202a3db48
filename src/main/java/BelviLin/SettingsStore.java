package BelviLin;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The configured users (name -> password). */
class SettingsStore {
	private final Map<String, String> users;

	public SettingsStore(Map<String, String> users) {
		this.users = new ConcurrentHashMap<>(users);
	}

	/** authData is the 20-byte scramble followed by the client's mysql_native_password response. */
	public void login(String id, String user, byte[] authData) throws Exception {
		String password = users.get(user);
		byte[] response = Arrays.copyOfRange(authData, 20, authData.length);
		if (password == null || !Arrays.equals(response, nativePassword(Arrays.copyOf(authData, 20), password))) {
			throw new ReportException2("1045", Messages.format("Access denied for user '{0}' (using password: {1})", user,
					response.length > 0 ? "YES" : "NO"));
		}
	}

	/** After shutdown nobody can log in. */
	public void shutdown() {
		users.clear();
	}

	/** SHA1(password) XOR SHA1(scramble + SHA1(SHA1(password))); empty for an empty password. */
	static byte[] nativePassword(byte[] scramble, String password) throws Exception {
		if (password.isEmpty()) {
			return new byte[0];
		}
		MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
		byte[] stage1 = sha1.digest(password.getBytes(CharsetConstants.DEFAULT));
		byte[] stage2 = sha1.digest(stage1);
		sha1.update(scramble);
		byte[] token = sha1.digest(stage2);
		for (int i = 0; i < token.length; i++) {
			token[i] ^= stage1[i];
		}
		return token;
	}
}
