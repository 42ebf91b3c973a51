package net.brirodor.util;

import java.text.ParseException;
import java.util.Calendar;

/**
 * An interval of time from its start (inclusive) to its end (exclusive), in milliseconds since 1970.
 * <p>
 * Also converts durations to and from text: a sequence of numbers with a unit each,
 * <code>w</code> (week), <code>d</code>, <code>h</code>, <code>m</code>, <code>s</code> and
 * <code>ms</code>, e.g. <code>"1d 12h"</code> or <code>"90s"</code>; a number without unit counts
 * milliseconds.
 * </p>
 */
public final class TimeInterval implements TimeIntervalInfo {
	private static final String[] UNITS = { "w", "d", "h", "m", "s", "ms" };

	private static final long[] UNIT_MILLIS = { 7L * 24 * 3600000, 24L * 3600000, 3600000L, 60000L, 1000L, 1L };

	private final long start;

	private final long end;

	/**
	 * Constructs an interval.
	 * @param pStart the start (inclusive).
	 * @param pEnd the end (exclusive).
	 */
	public TimeInterval(long pStart, long pEnd) {
		start = pStart;
		end = pEnd;
	}

	/**
	 * Returns the calendar interval of a granularity that holds a time, e.g. the day (from
	 * midnight to midnight in the default time zone) for {@link TimeGranularity#DAILY}.
	 * @param pTime the time in milliseconds since 1970.
	 * @param pGranularity the granularity.
	 * @return the interval holding the time.
	 */
	public static TimeInterval intervalOf(long pTime, TimeGranularity pGranularity) {
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(pTime);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		if (pGranularity != TimeGranularity.HOURLY) {
			cal.set(Calendar.HOUR_OF_DAY, 0);
			if (pGranularity == TimeGranularity.WEEKLY) {
				while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek()) {
					cal.add(Calendar.DAY_OF_MONTH, -1);
				}
			} else if (pGranularity != TimeGranularity.DAILY) {
				cal.set(Calendar.DAY_OF_MONTH, 1);
				if (pGranularity == TimeGranularity.YEARLY) {
					cal.set(Calendar.MONTH, Calendar.JANUARY);
				}
			}
		}
		final long intervalStart = cal.getTimeInMillis();
		cal.add(pGranularity.calendarField, 1);
		return new TimeInterval(intervalStart, cal.getTimeInMillis());
	}

	@Override
	public long getStart() {
		return start;
	}

	@Override
	public boolean isEmpty() {
		return end <= start;
	}

	/**
	 * @param pTime a time in milliseconds since 1970.
	 * @return whether the interval holds the time.
	 */
	public boolean contains(long pTime) {
		return (pTime >= start) && (pTime < end);
	}

	@Override
	public boolean equals(Object pObj) {
		if (!(pObj instanceof TimeInterval)) {
			return false;
		}
		final TimeInterval other = (TimeInterval) pObj;
		return (start == other.start) && (end == other.end);
	}

	@Override
	public int hashCode() {
		return Long.hashCode(start) * 31 + Long.hashCode(end);
	}

	@Override
	public String toString() {
		return String.format("%1$tF %1$tT - %2$tF %2$tT", start, end);
	}

	/**
	 * Parses a duration (see the class comment).
	 * @param pText the text, e.g. <code>"2h 30m"</code>.
	 * @return the duration in milliseconds.
	 * @exception ParseException if the text is no duration.
	 */
	public static long parseDuration(String pText) throws ParseException {
		final String text = pText.trim().toLowerCase();
		if (text.isEmpty()) {
			throw new ParseException("empty duration", 0);
		}
		long total = 0L;
		int pos = 0;
		try {
			while (pos < text.length()) {
				final int numberStart = pos;
				while ((pos < text.length()) && Character.isDigit(text.charAt(pos))) {
					pos++;
				}
				if (pos == numberStart) {
					throw new ParseException("number expected in duration '" + pText + "'", pos);
				}
				final long number = Long.parseLong(text.substring(numberStart, pos));
				final int unitStart = pos;
				while ((pos < text.length()) && Character.isLetter(text.charAt(pos))) {
					pos++;
				}
				final String unit = text.substring(unitStart, pos);
				long factor = unit.isEmpty() ? 1L : 0L;
				for (int i = 0; i < UNITS.length; i++) {
					if (UNITS[i].equals(unit)) {
						factor = UNIT_MILLIS[i];
					}
				}
				if (factor == 0L) {
					throw new ParseException("unknown unit '" + unit + "' in duration '" + pText + "'", unitStart);
				}
				total = Math.addExact(total, Math.multiplyExact(number, factor));
				while ((pos < text.length()) && Character.isWhitespace(text.charAt(pos))) {
					pos++;
				}
			}
		} catch (NumberFormatException | ArithmeticException ex) {
			throw new ParseException("duration too long: '" + pText + "'", pos);
		}
		return total;
	}

	/**
	 * Formats a duration so that {@link #parseDuration(String)} reads it back, e.g. 90000 as "1m 30s".
	 * @param pMillis the duration in milliseconds.
	 * @return the text.
	 */
	public static String formatDuration(long pMillis) {
		if (pMillis == 0L) {
			return "0ms";
		}
		final StringBuilder sb = new StringBuilder();
		long rest = Math.abs(pMillis);
		for (int i = 0; i < UNITS.length; i++) {
			final long count = rest / UNIT_MILLIS[i];
			if (count > 0L) {
				sb.append((sb.length() > 0) ? " " : "").append(count).append(UNITS[i]);
				rest -= count * UNIT_MILLIS[i];
			}
		}
		return ((pMillis < 0L) ? "-" : "") + sb;
	}
}
