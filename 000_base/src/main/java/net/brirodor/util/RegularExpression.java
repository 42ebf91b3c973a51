package net.brirodor.util;

import java.io.Serializable;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A compiled regular expression (syntax of {@link Pattern}).
 */
public class RegularExpression implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Pattern pattern;

	/**
	 * @param pPattern the pattern.
	 * @throws RegularExpressionException if the pattern is <code>null</code> or invalid.
	 */
	public RegularExpression(String pPattern) throws RegularExpressionException {
		if (pPattern == null) {
			throw new RegularExpressionException("no pattern", null);
		}
		try {
			pattern = Pattern.compile(pPattern);
		}
		catch (PatternSyntaxException e) {
			throw new RegularExpressionException("invalid pattern: " + pPattern, e);
		}
	}

	/**
	 * @param pText the text.
	 * @return whether the whole text matches the pattern.
	 */
	public boolean isMatch(String pText) {
		return pattern.matcher(pText).matches();
	}

	@Override
	public String toString() {
		return pattern.pattern();
	}
}
