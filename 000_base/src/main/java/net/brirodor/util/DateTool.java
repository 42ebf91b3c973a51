package net.brirodor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses and formats dates with a pattern of {@link SimpleDateFormat}, with English names.
 */
public final class DateTool {
	private DateTool() {
	}

	/**
	 * Parses the date at the start of the text; text after the date is ignored.
	 * @param pPattern the pattern.
	 * @param pText the text.
	 * @return the date.
	 * @throws ParseException if the text does not start with a valid date.
	 */
	public static Date parse(String pPattern, String pText) throws ParseException {
		final SimpleDateFormat lFormat = new SimpleDateFormat(pPattern, Locale.ENGLISH);
		lFormat.setLenient(false);
		return lFormat.parse(pText);
	}

	/**
	 * @param pPattern the pattern.
	 * @param pDate the date.
	 * @return the formatted date.
	 */
	public static String format(String pPattern, Date pDate) {
		return new SimpleDateFormat(pPattern, Locale.ENGLISH).format(pDate);
	}
}
