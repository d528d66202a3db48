package BelviLin;

class LicenseUtils {
	/** One line: whitespace runs become single spaces. */
	public static String normalize(String text) {
		return text == null ? "" : text.trim().replaceAll("\\s+", " ");
	}
}
