package BelviLin;

public class ErrorUtils {
	public static ReportException2 wrap(Throwable e) {
		if (e instanceof ReportException2) {
			return (ReportException2) e;
		}
		ReportException2 error = new ReportException2("", describe(e));
		error.initCause(e);
		return error;
	}

	public static ReportException2 wrap(ErrorBuilder builder) {
		return toException(builder);
	}

	public static ReportException2 toException(ErrorBuilder builder) {
		return new ReportException2(String.valueOf(builder.code), builder.getMessage());
	}

	public static ReportException2 create(ErrorBuilder builder) {
		return toException(builder);
	}

	public static ReportException2 createAuthError(ErrorBuilder builder) {
		return toException(builder);
	}

	public static RuntimeException unchecked(ReportException2 e) {
		return new RuntimeException(e.getMessage(), e);
	}

	public static String describe(Throwable e) {
		String message = e.getMessage();
		return message == null || message.isEmpty() ? e.getClass().getSimpleName() : message;
	}

	private static final java.util.Map<ReportException2, Integer> retryDelays = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

	public static ReportException2 createWithCause(ErrorBuilder builder, Throwable cause) {
		ReportException2 error = toException(builder);
		error.initCause(cause);
		return error;
	}

	/** Milliseconds to wait before retrying the failed request, -1 when not set. */
	public static int getRetryDelay(ReportException2 e) { return retryDelays.getOrDefault(e, -1); }
	public static void setRetryDelay(ReportException2 e, int millis) { retryDelays.put(e, millis); }
}
