package BelviLin;

/** A MySQL error: code, SQLSTATE and message. */
class ServerError {
	public static final ServerError GENERAL_ERROR = new ServerError(1105, "HY000", "Unknown error.");
	public static final ServerError ACCESS_DENIED = new ServerError(1045, "28000", "Access denied.");
	public static final ServerError PARSE_ERROR = new ServerError(1064, "42000", "Syntax error.");
	public static final ServerError UNKNOWN_DATABASE = new ServerError(1049, "42000", "Unknown database.");

	public final int code;
	public final String state;
	private final String message;

	public ServerError(int code, String state, String message) {
		this.code = code;
		this.state = state;
		this.message = message;
	}

	public ServerError withMessage(String message) {
		return new ServerError(code, state, message);
	}

	public String getMessage() {
		return message;
	}
}
