package BelviLin;

import java.security.SecureRandom;

public class NameMatcher {
	private static final SecureRandom RANDOM = new SecureRandom();

	public static boolean matches(String a, String b) {
		return StringEncoder.sameText(a, b);
	}

	public static byte[] randomBytes(int count) {
		byte[] data = new byte[count];
		RANDOM.nextBytes(data);
		return data;
	}

	public static void randomize(byte[] data, int offset, int count) {
		System.arraycopy(randomBytes(count), 0, data, offset, count);
	}
}
