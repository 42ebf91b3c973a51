package net.brirodor.text.csv;

import java.io.Writer;

/**
 * Mutable settings of a {@link CSVWriter}: separator, quote and escape character
 * (0 for none), whether every value is quoted and the line ending. The
 * {@code with...} methods change this builder and return it.
 */
public class CSVWriterBuilder {

	private char mSeparator = ',';
	private char mQuoteChar = '"';
	private char mEscapeChar = '\\';
	private boolean mbQuoteAllValuesByDefault = true;
	private String mLineEnding = "\n";

	/**
	 * Creates a builder with separator ',', quote '"', escape '\', all values quoted and
	 * line ending LF.
	 */
	public CSVWriterBuilder() {
		super();
	}

	/**
	 * Creates a copy of the given builder.
	 * 
	 * @param pOther the builder to copy
	 */
	public CSVWriterBuilder(final CSVWriterBuilder pOther) {
		mSeparator = pOther.mSeparator;
		mQuoteChar = pOther.mQuoteChar;
		mEscapeChar = pOther.mEscapeChar;
		mbQuoteAllValuesByDefault = pOther.mbQuoteAllValuesByDefault;
		mLineEnding = pOther.mLineEnding;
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

	public final void setQuoteChar(final char pQuoteChar) {
		mQuoteChar = pQuoteChar;
	}

	public final char getEscapeChar() {
		return mEscapeChar;
	}

	public final void setEscapeChar(final char pEscapeChar) {
		mEscapeChar = pEscapeChar;
	}

	/**
	 * Returns whether every value is quoted, not only those that need it.
	 * 
	 * @return {@code true} if all values are quoted
	 */
	public final boolean isQuoteAllValuesByDefault() {
		return mbQuoteAllValuesByDefault;
	}

	public final void setQuoteAllValuesByDefault(final boolean pQuoteAll) {
		mbQuoteAllValuesByDefault = pQuoteAll;
	}

	public final String getLineEnding() {
		return mLineEnding;
	}

	public final void setLineEnding(final String pLineEnding) {
		mLineEnding = pLineEnding;
	}

	public final CSVWriterBuilder withSeparator(final char pSeparator) {
		setSeparator(pSeparator);
		return this;
	}

	public final CSVWriterBuilder withQuoteChar(final char pQuoteChar) {
		setQuoteChar(pQuoteChar);
		return this;
	}

	public final CSVWriterBuilder withEscapeChar(final char pEscapeChar) {
		setEscapeChar(pEscapeChar);
		return this;
	}

	public final CSVWriterBuilder withQuoteAllValuesByDefault(final boolean pQuoteAll) {
		setQuoteAllValuesByDefault(pQuoteAll);
		return this;
	}

	/**
	 * Builds a writer onto the given target with the current settings.
	 * 
	 * @param pWriter the target of the values
	 * @return the new writer
	 */
	public final CSVWriter build(final Writer pWriter) {
		return new CSVWriter(new com.opencsv.CSVWriter(pWriter, mSeparator, mQuoteChar, mEscapeChar, mLineEnding),
				mbQuoteAllValuesByDefault);
	}
}
