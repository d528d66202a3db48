package BelviLin;

/** Input defaults the report operations put into their request rows (names and values, pairwise); none are needed. */
public class ReportDefaults {
	public static final String[] DEFAULT_KEY = {}, DEFAULT_VALUE = {};
	public static final String[] JSON_KEY = {}, JSON_VALUE = {};
	public static final String[] OUTPUT_KEY = {}, OUTPUT_VALUE = {};
}
