package net.brirodor.util;

/**
 * Character tests restricted to the US-ASCII range, independent of any locale or of the Unicode
 * categories that {@link Character} knows.
 */
public final class ASCIITool {

	private ASCIITool() {
	}

	/**
	 * Tells whether the given character is an ASCII letter ('a'..'z', 'A'..'Z') or digit ('0'..'9').
	 *
	 * @param pChar the character to test
	 * @return true if it is an ASCII letter or digit
	 */
	public static boolean isLetterOrDigit(char pChar) {
		return ('a' <= pChar && pChar <= 'z') || ('A' <= pChar && pChar <= 'Z') || ('0' <= pChar && pChar <= '9');
	}

	/**
	 * Tells whether the given text is not empty and consists of ASCII letters and digits only.
	 *
	 * @param pText the text to test, may be null
	 * @return true if the text has at least one character and all are ASCII letters or digits
	 */
	public static boolean isAlphaNumeric(String pText) {
		if (pText == null || pText.isEmpty()) {
			return false;
		}
		for (int i = 0; i < pText.length(); i++) {
			if (!isLetterOrDigit(pText.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
