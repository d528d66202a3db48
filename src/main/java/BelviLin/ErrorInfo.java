package BelviLin;

public class ErrorInfo {
	final String message;
	final Throwable cause;

	public ErrorInfo(Throwable cause) {
		this.message = StringUtils.getMessage(cause);
		this.cause = cause;
	}
}
