package BelviLin;

public class ExceptionWrapper extends ErrorUtils {
	public static String getMessage(Throwable e) {
		return describe(e);
	}

	public static ReportException2 newServerException(ErrorBuilder builder) {
		return create(builder);
	}

	public static ReportException2 newAuthException(ErrorBuilder builder) {
		return createAuthError(builder);
	}

	public static ReportException2 newRetryException(ErrorBuilder builder, Throwable cause) { return createWithCause(builder, cause); }
}
