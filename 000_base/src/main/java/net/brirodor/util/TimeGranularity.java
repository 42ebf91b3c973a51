package net.brirodor.util;

import java.util.Calendar;

/**
 * Lengths of calendar time intervals (in the default time zone), declared from finer to coarser.
 */
public enum TimeGranularity {
	/** One hour. */
	HOURLY(Calendar.HOUR_OF_DAY),
	/** One day. */
	DAILY(Calendar.DAY_OF_MONTH),
	/** One week, starting on the first day of the week of the default locale. */
	WEEKLY(Calendar.WEEK_OF_YEAR),
	/** One month. */
	MONTHLY(Calendar.MONTH),
	/** One year. */
	YEARLY(Calendar.YEAR);

	/**
	 * The calendar field that one interval spans.
	 */
	final int calendarField;

	private TimeGranularity(int pCalendarField) {
		calendarField = pCalendarField;
	}
}
