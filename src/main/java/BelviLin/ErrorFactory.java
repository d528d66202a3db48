package BelviLin;

public class ErrorFactory {
	public static final String MESSAGE_KEY = "message";
	public static final String MESSAGE = MESSAGE_KEY;

	public static ReportException2 create(int code, ErrorCategory category, String message, Object... args) {
		return ErrorUtils.toException(new ErrorBuilder(category, code, Messages.format(message, args)));
	}

	public static ReportException2 notFound(String message, Exception cause) {
		ReportException2 error = new ReportException2("404", message);
		error.initCause(cause);
		return error;
	}
}
