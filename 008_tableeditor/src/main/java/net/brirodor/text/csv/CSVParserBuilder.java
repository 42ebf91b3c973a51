package net.brirodor.text.csv;

/**
 * Mutable settings of a {@link CSVParser}: separator, quote and escape character.
 * A character 0 stands for "none" (no quoting, no escaping). The {@code with...}
 * methods change this builder and return it.
 */
public class CSVParserBuilder {

	private char mSeparator = ',';
	private char mQuoteChar = '"';
	private char mEscapeChar = '\\';

	/**
	 * Creates a builder with separator ',', quote '"' and escape '\'.
	 */
	public CSVParserBuilder() {
		super();
	}

	/**
	 * Creates a copy of the given builder.
	 * 
	 * @param pOther the builder to copy
	 */
	public CSVParserBuilder(final CSVParserBuilder pOther) {
		mSeparator = pOther.mSeparator;
		mQuoteChar = pOther.mQuoteChar;
		mEscapeChar = pOther.mEscapeChar;
	}

	public final char getSeparator() {
		return mSeparator;
	}

	public final void setSeparator(final char pSeparator) {
		mSeparator = pSeparator;
	}

	public final char getQuoteChar() {
		return mQuoteChar;
	}

	/**
	 * @param pQuoteChar the quote character, 0 for none
	 */
	public final void setQuoteChar(final char pQuoteChar) {
		mQuoteChar = pQuoteChar;
	}

	public final char getEscapeChar() {
		return mEscapeChar;
	}

	/**
	 * @param pEscapeChar the escape character, 0 for none
	 */
	public final void setEscapeChar(final char pEscapeChar) {
		mEscapeChar = pEscapeChar;
	}

	/**
	 * Sets the separator of this builder.
	 * 
	 * @param pSeparator the separator
	 * @return this builder
	 */
	public final CSVParserBuilder withSeparator(final char pSeparator) {
		setSeparator(pSeparator);
		return this;
	}

	/**
	 * Sets the quote character of this builder.
	 * 
	 * @param pQuoteChar the quote character, 0 for none
	 * @return this builder
	 */
	public final CSVParserBuilder withQuoteChar(final char pQuoteChar) {
		setQuoteChar(pQuoteChar);
		return this;
	}

	/**
	 * Sets the escape character of this builder.
	 * 
	 * @param pEscapeChar the escape character, 0 for none
	 * @return this builder
	 */
	public final CSVParserBuilder withEscapeChar(final char pEscapeChar) {
		setEscapeChar(pEscapeChar);
		return this;
	}

	/**
	 * Builds a parser with the current settings. An escape character equal to the
	 * quote character means doubled quotes, which the parser always reads.
	 * 
	 * @return the new parser
	 * @throws IllegalArgumentException if the separator is 0 or equals the quote or escape character
	 */
	public final CSVParser build() {
		final char lEscape = mEscapeChar == mQuoteChar ? '\0' : mEscapeChar;
		try {
			return new CSVParser(new com.opencsv.CSVParserBuilder()
					.withSeparator(mSeparator)
					.withQuoteChar(mQuoteChar)
					.withEscapeChar(lEscape)
					.build());
		} catch (final UnsupportedOperationException e) {
			throw new IllegalArgumentException("invalid CSV format: " + e.getMessage(), e);
		}
	}
}
