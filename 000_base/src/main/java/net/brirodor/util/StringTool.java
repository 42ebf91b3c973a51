package net.brirodor.util;

/**
 * String helpers.
 */
public final class StringTool {
	private StringTool() {
	}

	/**
	 * @return the value as hex digits.
	 */
	public static String toHexString(int pValue) {
		return Integer.toHexString(pValue);
	}

	/**
	 * @return the value as hex digits.
	 */
	public static String toHexString(long pValue) {
		return Long.toHexString(pValue);
	}

	/**
	 * @return the value as hex digits, padded with zeros to at least the given count.
	 */
	public static String toHexString(long pValue, int pDigits) {
		return toHexString(new StringBuilder(), pValue, pDigits, false).toString();
	}

	/**
	 * Appends the value as the given count of hex digits (the low digits of the value).
	 * @param pBuilder the builder.
	 * @param pValue the value.
	 * @param pDigits the count of digits.
	 * @param pUpperCase whether the letters are upper case.
	 * @return the builder.
	 */
	public static StringBuilder toHexString(StringBuilder pBuilder, long pValue, int pDigits, boolean pUpperCase) {
		for (int lShift = (pDigits - 1) * 4; lShift >= 0; lShift -= 4) {
			final char lDigit = Character.forDigit((int)((pValue >>> lShift) & 0xf), 16);
			pBuilder.append(pUpperCase ? Character.toUpperCase(lDigit) : lDigit);
		}
		return pBuilder;
	}

	/**
	 * @return the text with the first occurrence of the search replaced.
	 */
	public static String replaceOnce(String pText, String pSearch, String pReplacement) {
		final int lIndex = pText.indexOf(pSearch);
		return lIndex < 0 ? pText : pText.substring(0, lIndex) + pReplacement + pText.substring(lIndex + pSearch.length());
	}
}
