package BelviLin;

public class DateFormatter extends DateHelper {
	public static final DateFormatter FORMATTER = new DateFormatter();

	public String format(DateHelper value, String pattern) {
		return value.format(pattern);
	}
}
