package net.brirodor.text.csv;

import java.io.Closeable;
import java.io.IOException;

import com.opencsv.exceptions.CsvValidationException;

/**
 * Reads records of comma separated values. Made by {@link CSVReaderBuilder}.
 */
public final class CSVReader implements Closeable {

	private final com.opencsv.CSVReader mReader;

	CSVReader(final com.opencsv.CSVReader pReader) {
		mReader = pReader;
	}

	/**
	 * Reads the next record.
	 * 
	 * @return the fields of the record or null at the end of the input
	 * @throws IOException if reading fails or the input is malformed
	 */
	public String[] readNext() throws IOException {
		try {
			return mReader.readNext();
		} catch (final CsvValidationException e) {
			throw new IOException("invalid CSV input: " + e.getMessage(), e);
		}
	}

	@Override
	public void close() throws IOException {
		mReader.close();
	}
}
