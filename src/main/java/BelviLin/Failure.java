package BelviLin;

/** A failed command: its MySQL error code and message. */
class Failure {
	private final int code;
	private final String message;

	public Failure(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public static String describe(int code) {
		return "Error " + code;
	}
}
