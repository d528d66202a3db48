package BelviLin;

public class ValidationException extends ReportException {
	public ValidationException(String message) {
		super(message);
	}
}
