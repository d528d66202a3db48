package BelviLin;

/**
 * The licence check. No licence can be validated in this build (no licence format, no key, no setting
 * passes it): every check refuses and leaves the refusal as the licence text.
 */
class LicenseBase {
	private static String text = "";

	public static void check(int product, Class<?> caller, String licenseFile, boolean silent, int[] loaded) {
		loaded[0] = 0;
		text = "No valid licence was found" + (StringUtils.isEmpty(licenseFile) ? "" : " in '" + licenseFile + "'")
				+ ". The remoting daemon needs a server licence.";
	}

	public static String getLicenseText() {
		return text;
	}

	/** The licence's server mode: none, as no licence is loaded. */
	public static String getServerMode() {
		return null;
	}
}
