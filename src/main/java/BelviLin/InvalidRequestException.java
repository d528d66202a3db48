package BelviLin;

public class InvalidRequestException extends ReportException {
	public InvalidRequestException(String message) {
		super(message);
	}
}
