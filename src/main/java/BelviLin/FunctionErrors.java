package BelviLin;

public class FunctionErrors {
	public static ReportException2 create(String code, String message, Object[] args) {
		return ErrorBuilder.create(code, message, args);
	}

	public static String message(String text) {
		return Messages.get(text);
	}
}
