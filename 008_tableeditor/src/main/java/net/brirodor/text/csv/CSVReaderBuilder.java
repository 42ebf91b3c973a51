package net.brirodor.text.csv;

import java.io.Reader;

/**
 * Mutable settings of a {@link CSVReader}: the parser and the number of lines to skip
 * at the start. The {@code with...} methods change this builder and return it.
 */
public class CSVReaderBuilder {

	private CSVParser mParser;
	private int mStartLine;

	/**
	 * Creates a builder with the default parser that starts at line 0.
	 */
	public CSVReaderBuilder() {
		super();
	}

	/**
	 * Creates a copy of the given builder.
	 * 
	 * @param pOther the builder to copy
	 */
	public CSVReaderBuilder(final CSVReaderBuilder pOther) {
		mParser = pOther.mParser;
		mStartLine = pOther.mStartLine;
	}

	/**
	 * Returns the number of lines skipped before reading.
	 * 
	 * @return the lines to skip
	 */
	public final int getStartLine() {
		return mStartLine;
	}

	/**
	 * Updates the number of lines skipped before reading.
	 * 
	 * @param pStartLine the lines to skip, 0 or more
	 */
	public final void setStartLine(final int pStartLine) {
		mStartLine = pStartLine;
	}

	/**
	 * Sets the parser; null uses the default parser.
	 * 
	 * @param pParser the parser
	 * @return this builder
	 */
	public final CSVReaderBuilder withParser(final CSVParser pParser) {
		mParser = pParser;
		return this;
	}

	/**
	 * Builds a reader over the given source.
	 * 
	 * @param pReader the source of the values
	 * @return the new reader
	 */
	public final CSVReader build(final Reader pReader) {
		final CSVParser lParser = mParser != null ? mParser : new CSVParserBuilder().build();
		return new CSVReader(new com.opencsv.CSVReaderBuilder(pReader)
				.withCSVParser(lParser.getParser())
				.withSkipLines(mStartLine)
				.build());
	}
}
