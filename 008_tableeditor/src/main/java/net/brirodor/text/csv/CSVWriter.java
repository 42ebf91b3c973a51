package net.brirodor.text.csv;

import java.io.Closeable;
import java.io.IOException;

/**
 * Writes records of comma separated values. Made by {@link CSVWriterBuilder}.
 */
public final class CSVWriter implements Closeable {

	private final com.opencsv.CSVWriter mWriter;
	private final boolean mbQuoteAll;

	CSVWriter(final com.opencsv.CSVWriter pWriter, final boolean pQuoteAll) {
		mWriter = pWriter;
		mbQuoteAll = pQuoteAll;
	}

	/**
	 * Writes one record; a null field is written as an empty value.
	 * 
	 * @param pFields the fields of the record
	 */
	public void writeNext(final String[] pFields) {
		mWriter.writeNext(pFields, mbQuoteAll);
	}

	/**
	 * Flushes the written records to the target.
	 * 
	 * @throws IOException if writing fails
	 */
	public void flush() throws IOException {
		mWriter.flush();
		final IOException lError = mWriter.getException();
		if (lError != null) {
			throw lError;
		}
	}

	@Override
	public void close() throws IOException {
		mWriter.close();
	}
}
