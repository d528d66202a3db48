/*
 * Units a date truncation can target, from year down to microsecond.
 */
package BelviLin;

public enum DateTruncUnit {
    YEAR, QUARTER, MONTH, WEEK, DAY, HOUR, MINUTE, SECOND, MILLISECOND, MICROSECOND
}
