package BelviLin;

import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

/** A relative date range such as TODAY, LAST_MONTH or LAST_N_DAYS(n): [getStart(), getEnd()) around now; weeks start on Sunday. */
public class DateLiteral {
	public static final String[] NAMES = { "TODAY", "YESTERDAY", "TOMORROW", "LAST_WEEK", "THIS_WEEK", "NEXT_WEEK", "LAST_MONTH", "THIS_MONTH",
			"NEXT_MONTH", "LAST_QUARTER", "THIS_QUARTER", "NEXT_QUARTER", "LAST_YEAR", "THIS_YEAR", "NEXT_YEAR", "LAST_N_DAYS", "NEXT_N_DAYS",
			"LAST_N_WEEKS", "NEXT_N_WEEKS", "LAST_N_MONTHS", "NEXT_N_MONTHS", "LAST_N_QUARTERS", "NEXT_N_QUARTERS", "LAST_N_YEARS", "NEXT_N_YEARS",
			"LAST_N_HOURS", "NEXT_N_HOURS" };
	private final String name;
	private int parameter = 1;

	public DateLiteral(String name, QueryContext context) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setParameter(int parameter) {
		this.parameter = parameter;
	}

	private String unit() {
		String u = name.substring(name.lastIndexOf('_') + 1);
		return name.length() <= 9 && !name.contains("_") ? "DAY" : u.endsWith("S") ? u.substring(0, u.length() - 1) : u;
	}

	private static LocalDateTime plus(LocalDateTime t, String unit, long k) {
		switch (unit) {
			case "HOUR": return t.plusHours(k);
			case "DAY": return t.plusDays(k);
			case "WEEK": return t.plusWeeks(k);
			case "MONTH": return t.plusMonths(k);
			case "QUARTER": return t.plusMonths(3 * k);
			default: return t.plusYears(k);
		}
	}

	/** The start of the current day, week, month, quarter or year (now itself for hours). */
	private static LocalDateTime unitStart(LocalDateTime now, String unit) {
		LocalDateTime d = now.toLocalDate().atStartOfDay();
		switch (unit) {
			case "HOUR": return now.withNano(0);
			case "DAY": return d;
			case "WEEK": return d.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
			case "MONTH": return d.withDayOfMonth(1);
			case "QUARTER": return d.withDayOfMonth(1).withMonth((d.getMonthValue() - 1) / 3 * 3 + 1);
			default: return d.withDayOfYear(1);
		}
	}

	/** Start (inclusive) and end (exclusive) of the range at the given moment. */
	public LocalDateTime[] range(LocalDateTime now) {
		String unit = unit();
		LocalDateTime s = unitStart(now, unit);
		if (name.contains("_N_")) {
			boolean last = name.startsWith("LAST");
			int first = unit.equals("HOUR") ? 0 : 1, extra = unit.equals("DAY") ? 1 : 0;
			return last ? new LocalDateTime[] { plus(s, unit, -parameter), plus(s, unit, extra) }
					: new LocalDateTime[] { plus(s, unit, first), plus(s, unit, first + parameter) };
		}
		int offset = name.startsWith("LAST") || name.equals("YESTERDAY") ? -1 : name.startsWith("NEXT") || name.equals("TOMORROW") ? 1 : 0;
		return new LocalDateTime[] { plus(s, unit, offset), plus(s, unit, offset + 1) };
	}

	/** A bound as SQL text: yyyy-MM-dd at midnight, else yyyy-MM-ddTHH:mm:ss. */
	public static String format(LocalDateTime t) {
		return t.toLocalTime().toSecondOfDay() == 0 ? t.toLocalDate().toString() : t.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
	}
}
