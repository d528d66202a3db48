package BelviLin;

public class QueryErrors {
	public static ReportException2 create(String message, Object... args) {
		return ErrorBuilder.create("Query", message, args);
	}
}
