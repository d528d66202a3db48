package BelviLin;

/** Default input names and values the operations put into their request rows (none are needed). */
public class ColumnConstants {
	public static final String[] KEYS = {}, VALUES = {}, PRIMARY = {}, SECONDARY = {}, DEFAULT_NAMES = {}, DEFAULT_VALUES = {};
}
