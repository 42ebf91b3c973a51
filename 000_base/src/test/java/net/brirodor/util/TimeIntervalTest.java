/*
 * Checks TimeInterval's duration text both ways and the interval intervalOf cuts around a moment
 * for each granularity. Parsing takes w, d, h, m, s and ms, also capital M for minutes and a bare
 * number as milliseconds; formatting uses lower-case units separated by spaces. Intervals hold
 * their start but not their end.
 */
package net.brirodor.util;

import static org.junit.jupiter.api.Assertions.*;

import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class TimeIntervalTest {
	@Test
	void parsesAndFormatsDurations() throws ParseException {
		assertEquals(90000L, TimeInterval.parseDuration("90s"));
		assertEquals(90000L, TimeInterval.parseDuration(" 1M 30s "));
		assertEquals(500L, TimeInterval.parseDuration("500"));
		// 1w2h5ms is 604800000 + 7200000 + 5 = 612000005 ms; units may follow each other without
		// spaces.
		assertEquals(7L * 24 * 3600000 + 2 * 3600000 + 5, TimeInterval.parseDuration("1w2h5ms"));
		assertEquals("1m 30s", TimeInterval.formatDuration(90000L));
		// Zero still prints one unit rather than empty text.
		assertEquals("0ms", TimeInterval.formatDuration(0L));
		// Eight days are 1w 1d, and 3723004 = 3600000 + 120000 + 3000 + 4, giving 1h 2m 3s 4ms.
		final long odd = 8L * 24 * 3600000 + 3723004L;
		assertEquals("1w 1d 1h 2m 3s 4ms", TimeInterval.formatDuration(odd));
		assertEquals(odd, TimeInterval.parseDuration(TimeInterval.formatDuration(odd)));
	}

	@Test
	void rejectsNonDurations() {
		// Refused: empty or blank text, unknown words or units, a unit with no number, a sign, and
		// numbers too big for a long, directly or once multiplied by a week's 604800000 ms.
		for (String text : new String[] { "", "  ", "soon", "5 years", "h", "-5s", "99999999999999999999ms", "9999999999999w" }) {
			assertThrows(ParseException.class, () -> TimeInterval.parseDuration(text), text);
		}
	}

	/**
	 * Local time in the default time zone, to the hour; months are Calendar's 0-based constants.
	 */
	static long time(int pYear, int pMonth, int pDay, int pHour) {
		return new GregorianCalendar(pYear, pMonth, pDay, pHour, 0).getTimeInMillis();
	}

	@Test
	void intervalsOfEachGranularity() {
		// A moment 4 h 5 min 26 s after midnight, inside the day, hour, month and year checked
		// below.
		final long t = time(2016, Calendar.JULY, 10, 4) + 5 * 60000 + 26000;
		final TimeInterval day = TimeInterval.intervalOf(t, TimeGranularity.DAILY);
		assertEquals(new TimeInterval(time(2016, Calendar.JULY, 10, 0), time(2016, Calendar.JULY, 11, 0)), day);
		// Any moment of the same day, 23:00 included, gives an equal interval with the same hash.
		assertEquals(day, TimeInterval.intervalOf(time(2016, Calendar.JULY, 10, 23), TimeGranularity.DAILY));
		assertEquals(day.hashCode(), TimeInterval.intervalOf(time(2016, Calendar.JULY, 10, 0), TimeGranularity.DAILY).hashCode());
		// The start belongs to the day, the next midnight does not.
		assertTrue(day.contains(day.getStart()) && !day.contains(time(2016, Calendar.JULY, 11, 0)) && !day.isEmpty());
		assertEquals(time(2016, Calendar.JULY, 10, 4), TimeInterval.intervalOf(t, TimeGranularity.HOURLY).getStart());
		assertEquals(new TimeInterval(time(2016, Calendar.JULY, 1, 0), time(2016, Calendar.AUGUST, 1, 0)), TimeInterval.intervalOf(t, TimeGranularity.MONTHLY));
		assertEquals(new TimeInterval(time(2016, Calendar.JANUARY, 1, 0), time(2017, Calendar.JANUARY, 1, 0)), TimeInterval.intervalOf(t, TimeGranularity.YEARLY));
		// The week start follows the default locale's first day of week, so it is checked against
		// a Calendar, not a fixed weekday.
		final TimeInterval week = TimeInterval.intervalOf(t, TimeGranularity.WEEKLY);
		final Calendar start = Calendar.getInstance();
		start.setTimeInMillis(week.getStart());
		assertEquals(start.getFirstDayOfWeek(), start.get(Calendar.DAY_OF_WEEK));
		assertTrue(week.contains(t) && week.contains(day.getStart()));
		start.add(Calendar.DAY_OF_MONTH, 7);
		// The week ends exactly seven calendar days after its start.
		assertEquals(new TimeInterval(week.getStart(), start.getTimeInMillis()), week);
		// An interval whose start equals its end is empty.
		assertTrue(new TimeInterval(5, 5).isEmpty());
	}
}
