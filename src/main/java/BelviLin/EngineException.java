package BelviLin;

public class EngineException extends RuntimeException {
	public EngineException(String message) {
		super(message);
	}

	public EngineException(int code, String message) {
		super(message);
	}

	public EngineException(Throwable cause) {
		super(cause);
	}

	public EngineException(Throwable cause, int code, String message) {
		super(message, cause);
	}

	public static String describe(Exception e) {
		return ErrorUtils.describe(e);
	}

	public static String messageOf(Exception e) {
		return describe(e);
	}
}
