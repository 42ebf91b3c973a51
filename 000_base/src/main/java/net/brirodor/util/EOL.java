package net.brirodor.util;

/**
 * The ends of a line.
 */
public enum EOL {
	CRLF("\r\n"), LF("\n"), CR("\r");

	/**
	 * The characters that end a line.
	 */
	private final String delimiter;

	private EOL(String pDelimiter) {
		delimiter = pDelimiter;
	}

	/**
	 * @return the characters that end a line.
	 */
	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * @param pName the name.
	 * @return the line end of that name, or <code>null</code>.
	 */
	public static EOL fromName(String pName) {
		for (EOL lEOL : values()) {
			if (lEOL.name().equals(pName)) {
				return lEOL;
			}
		}
		return null;
	}

	/**
	 * @param pDelimiter the characters that end a line.
	 * @return the line end of those characters, or <code>null</code>.
	 */
	public static EOL fromDelimiter(String pDelimiter) {
		for (EOL lEOL : values()) {
			if (lEOL.delimiter.equals(pDelimiter)) {
				return lEOL;
			}
		}
		return null;
	}
}
