package BelviLin;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;

/**
 * A date-time value with the zone it was read in. Patterns are java.time patterns, except that "zzz"
 * means the numeric zone offset ("+05:00"), as in the driver's preferred formats.
 * Parse flags: utc = read values without an offset as UTC (else as local time);
 * lenient = also accept US-style dates (MM-dd-yyyy, MM/dd/yyyy) and yyyy/MM/dd besides ISO forms.
 */
public class DateHelper {
	private static final DateTimeFormatter[] ISO = { dateTime("uuuu-M-d", ResolverStyle.STRICT) };
	private static final DateTimeFormatter[] LENIENT = { ISO[0], dateTime("M/d/uuuu", ResolverStyle.STRICT),
			dateTime("M-d-uuuu", ResolverStyle.STRICT), dateTime("uuuu/M/d", ResolverStyle.STRICT) };

	private ZonedDateTime value;

	public DateHelper() {
		this(ZonedDateTime.now());
	}

	public DateHelper(Date date) {
		this(ZonedDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault()));
	}

	public DateHelper(int year, int month, int day, int hour, int minute, int second) {
		this(ZonedDateTime.of(year, month, day, hour, minute, second, 0, ZoneId.systemDefault()));
	}

	protected DateHelper(ZonedDateTime value) {
		this.value = value;
	}

	public static DateHelper now() {
		return new DateHelper();
	}

	public static DateHelper getInstance() {
		return now();
	}

	public static DateHelper parse(String s) {
		return parse(s, false, false);
	}

	public static DateHelper parse(String s, boolean utc) {
		return parse(s, utc, false);
	}

	public static DateHelper parse(String s, boolean utc, boolean lenient) {
		if (s != null) {
			for (DateTimeFormatter f : lenient ? LENIENT : ISO) {
				try {
					return of(f.parse(s.trim()), utc);
				} catch (DateTimeParseException e) {
					// try the next form
				}
			}
		}
		throw new IllegalArgumentException("Invalid date: '" + s + "'.");
	}

	public static DateHelper parseDate(String s, String pattern) {
		return of(dateTime(toJavaPattern(pattern), ResolverStyle.SMART).parse(s), false);
	}

	public String format(String pattern) {
		return DateTimeFormatter.ofPattern(toJavaPattern(pattern), Locale.US).format(value);
	}

	public void addDays(int days) {
		value = value.plusDays(days);
	}

	public DateHelper toUtc() {
		return new DateHelper(value.withZoneSameInstant(ZoneOffset.UTC));
	}

	public long toMillis() {
		return value.toInstant().toEpochMilli();
	}

	/** mode 0 counts calendar days (time of day ignored), any other mode counts whole 24-hour periods. */
	public long daysSince(DateHelper from, int mode) {
		if (mode == 0) {
			return ChronoUnit.DAYS.between(from.value.toLocalDate(), value.toLocalDate());
		}
		return ChronoUnit.DAYS.between(from.value, value);
	}

	public int getYear() {
		return value.getYear();
	}

	public int getMonth() {
		return value.getMonthValue();
	}

	public int getDay() {
		return value.getDayOfMonth();
	}

	public int getHour() {
		return value.getHour();
	}

	public int getMinute() {
		return value.getMinute();
	}

	public int getSecond() {
		return value.getSecond();
	}

	public int getMicroseconds() {
		return value.getNano() / 1000;
	}

	@Override
	public String toString() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	private static DateHelper of(TemporalAccessor t, boolean utc) {
		ZoneId zone = t.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.from(t) : utc ? ZoneOffset.UTC : ZoneId.systemDefault();
		return new DateHelper(ZonedDateTime.of(LocalDateTime.from(t), zone));
	}

	private static String toJavaPattern(String pattern) {
		return pattern.replace("zzz", "xxx");
	}

	/** The date pattern, then an optional time ('T' or space, H:mm[:ss[.fraction]]) and offset; missing time fields are 0. */
	private static DateTimeFormatter dateTime(String datePattern, ResolverStyle style) {
		return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(datePattern)
				.optionalStart().appendPattern("['T'][ ]H:mm[:ss]").optionalStart().appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true)
				.optionalEnd().appendPattern("[XXX][X]").optionalEnd()
				.parseDefaulting(ChronoField.HOUR_OF_DAY, 0).parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0)
				.parseDefaulting(ChronoField.SECOND_OF_MINUTE, 0).parseDefaulting(ChronoField.NANO_OF_SECOND, 0)
				.toFormatter(Locale.US).withResolverStyle(style);
	}
}
