package BelviLin;

public final class ErrorSource {
	public static final ErrorCategory SQL = ErrorCategory.SQL;
	public static final ErrorCategory HTTP = ErrorCategory.HTTP;
	public static final ErrorCategory DATA_SOURCE = ErrorCategory.DATA_SOURCE;

	private ErrorSource() {
	}
}
