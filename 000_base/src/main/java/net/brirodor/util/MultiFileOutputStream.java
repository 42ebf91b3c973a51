package net.brirodor.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that writes into a series of files in one directory, each of them up to a
 * maximum size. The files are named <code>prefix + middle + number + suffix</code>, where number
 * is a running number of at least four digits starting at 1.
 * <p>
 * A file is opened on the first write after construction or after {@link #close()}, which closes
 * only the current file. {@link #ensureOpen(long)} starts the next file when the bytes to come
 * would make the current file pass the maximum size; a single record larger than the maximum is
 * still written into one file. A {@link StreamDecorator} is called for each opened file.
 * </p>
 */
public class MultiFileOutputStream extends OutputStream {
	/**
	 * The directory of the files.
	 */
	private final File directory;
	private final String namePrefix;
	private final String nameMiddle;
	private final String nameSuffix;
	/**
	 * The maximum size of one file in octets.
	 */
	private final long maxFileSize;
	/**
	 * Whether existing files are continued; otherwise their names are skipped.
	 */
	private final boolean append;
	private StreamDecorator decorator;
	/**
	 * The running number of the last opened file.
	 */
	private int fileNumber;
	/**
	 * The stream of the current file that counts its size; <code>null</code> while no file is open.
	 */
	private CountingOutputStream fileOut;
	/**
	 * The stream the bytes are written to, as returned by the decorator.
	 */
	private OutputStream out;

	/**
	 * Constructs the stream; no file is opened yet.
	 * @param pDirectory the directory of the files.
	 * @param pNamePrefix the start of the file names.
	 * @param pNameMiddle the part of the file names before the running number.
	 * @param pNameSuffix the end of the file names, e.g. an extension.
	 * @param pnMaxFileSize the maximum size of one file in octets.
	 * @param pAppend <code>true</code> to continue existing files (their size counts), <code>false</code>
	 * to skip the names of existing files so that none is overwritten.
	 */
	public MultiFileOutputStream(File pDirectory, String pNamePrefix, String pNameMiddle, String pNameSuffix, long pnMaxFileSize, boolean pAppend) {
		directory = pDirectory;
		namePrefix = pNamePrefix;
		nameMiddle = pNameMiddle;
		nameSuffix = pNameSuffix;
		maxFileSize = pnMaxFileSize;
		append = pAppend;
	}

	/**
	 * @param pDecorator the decorator called for each newly opened file, or <code>null</code>.
	 */
	public void setStreamDecorator(StreamDecorator pDecorator) {
		decorator = pDecorator;
	}

	/**
	 * Makes sure that a file is open that can take the given count of octets: when the current
	 * file holds data and would pass the maximum size, it is closed and the next one is opened.
	 * @param pnBytesToCome the count of octets about to be written.
	 * @throws IOException if closing or opening a file failed.
	 */
	public void ensureOpen(long pnBytesToCome) throws IOException {
		if (out != null) {
			out.flush();
			if (fileOut.count > 0 && fileOut.count + pnBytesToCome > maxFileSize) {
				close();
			}
		}
		if (out == null) {
			openNextFile(pnBytesToCome);
		}
	}

	@Override
	public void write(int pByte) throws IOException {
		if (out == null) {
			openNextFile(1);
		}
		out.write(pByte);
	}

	@Override
	public void write(byte[] pBytes, int pOffset, int pLength) throws IOException {
		if (out == null) {
			openNextFile(pLength);
		}
		out.write(pBytes, pOffset, pLength);
	}

	@Override
	public void flush() throws IOException {
		if (out != null) {
			out.flush();
		}
	}

	/**
	 * Closes the current file, if any; a later write opens the next one.
	 */
	@Override
	public void close() throws IOException {
		if (out != null) {
			try {
				out.close();
			} finally {
				fileOut.close();
				out = null;
				fileOut = null;
			}
		}
	}

	/*
	 * Opens the file with the next free running number and lets the decorator decorate it.
	 */
	private void openNextFile(long pnBytesToCome) throws IOException {
		File lFile;
		long lnSize;
		do {
			lFile = new File(directory, namePrefix + nameMiddle + String.format("%04d", ++fileNumber) + nameSuffix);
			lnSize = append ? lFile.length() : 0L;
		} while (append ? (lnSize > 0 && lnSize + pnBytesToCome > maxFileSize) : lFile.exists());
		final CountingOutputStream lFileOut = new CountingOutputStream(new FileOutputStream(lFile, append), lnSize);
		try {
			out = decorator == null ? lFileOut : decorator.decorate(lFileOut, lFile);
		} catch (IOException | RuntimeException e) {
			lFileOut.close();
			throw e;
		}
		fileOut = lFileOut;
	}

	/*
	 * Passes the bytes on and counts them.
	 */
	private static final class CountingOutputStream extends FilterOutputStream {
		private long count;

		CountingOutputStream(OutputStream pOut, long pnCount) {
			super(pOut);
			count = pnCount;
		}

		@Override
		public void write(int pByte) throws IOException {
			out.write(pByte);
			++count;
		}

		@Override
		public void write(byte[] pBytes, int pOffset, int pLength) throws IOException {
			out.write(pBytes, pOffset, pLength);
			count += pLength;
		}
	}
}
