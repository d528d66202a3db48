package BelviLin;

public class ExceptionMessages extends StringUtils {

	public static String get(Throwable e) { return getMessage(e); }
	public static String format(Throwable e) { return getMessage(e); }
}
