package net.brirodor.text.csv;

import com.opencsv.ICSVParser;

/**
 * Splits lines of comma separated values into fields. Made by {@link CSVParserBuilder}
 * and handed to {@link CSVReaderBuilder#withParser(CSVParser)}.
 */
public final class CSVParser {

	private final ICSVParser mParser;

	CSVParser(final ICSVParser pParser) {
		mParser = pParser;
	}

	ICSVParser getParser() {
		return mParser;
	}
}
