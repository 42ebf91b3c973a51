package net.brirodor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Stream helpers.
 */
public final class StreamTool {
	private StreamTool() {
	}

	/**
	 * Reads the stream to its end; the stream is not closed.
	 * @param pStream the stream.
	 * @return its bytes.
	 * @throws IOException if reading fails.
	 */
	public static byte[] readIntoBytes(InputStream pStream) throws IOException {
		return pStream.readAllBytes();
	}

	/**
	 * Reads the reader to its end; the reader is not closed.
	 * @param pReader the reader.
	 * @return its text.
	 * @throws IOException if reading fails.
	 */
	public static String readIntoString(Reader pReader) throws IOException {
		final StringWriter lWriter = new StringWriter();
		pReader.transferTo(lWriter);
		return lWriter.toString();
	}

	/**
	 * The byte-order marks, longest first, and the encodings they stand for.
	 */
	private static final byte[][] BYTE_ORDER_MARKS = {
		{ 0, 0, (byte) 0xFE, (byte) 0xFF },
		{ (byte) 0xFF, (byte) 0xFE, 0, 0 },
		{ (byte) 0xEF, (byte) 0xBB, (byte) 0xBF },
		{ (byte) 0xFE, (byte) 0xFF },
		{ (byte) 0xFF, (byte) 0xFE },
	};
	private static final String[] BYTE_ORDER_MARK_ENCODINGS = {
		"UTF-32BE", "UTF-32LE", "UTF-8", "UTF-16BE", "UTF-16LE",
	};

	/**
	 * The encoding used when none is given.
	 */
	private static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Opens a reader whose encoding comes from the Unicode byte-order mark at the start of the
	 * stream (UTF-8, UTF-16 or UTF-32), or is the given default when the stream has no mark.
	 * @param pStream the stream.
	 * @param pDefaultEncoding the encoding of a stream without a mark; <code>null</code> means UTF-8.
	 * @param pSkipMark <code>true</code> to drop the mark, <code>false</code> to let the reader return it.
	 * @return the reader; its <code>getEncoding()</code> tells the encoding in use.
	 * @throws IOException if reading fails or the default encoding is unknown.
	 */
	public static InputStreamReader autoDetectEncodingFromUnicodeByteOrderMark(InputStream pStream, String pDefaultEncoding, boolean pSkipMark) throws IOException {
		final PushbackInputStream lStream = new PushbackInputStream(pStream, 4);
		final byte[] lHead = new byte[4];
		int lLength = 0;
		int lRead;
		while (lLength < lHead.length && (lRead = lStream.read(lHead, lLength, lHead.length - lLength)) > 0) {
			lLength += lRead;
		}
		String lEncoding = null;
		int lMarkLength = 0;
		for (int i = 0; i < BYTE_ORDER_MARKS.length && lEncoding == null; ++i) {
			final byte[] lMark = BYTE_ORDER_MARKS[i];
			if (startsWith(lHead, lLength, lMark)) {
				lEncoding = BYTE_ORDER_MARK_ENCODINGS[i];
				lMarkLength = lMark.length;
			}
		}
		final int lSkip = pSkipMark ? lMarkLength : 0;
		if (lLength > lSkip) {
			lStream.unread(lHead, lSkip, lLength - lSkip);
		}
		if (lEncoding == null) {
			lEncoding = pDefaultEncoding != null ? pDefaultEncoding : DEFAULT_ENCODING;
		}
		return new InputStreamReader(lStream, toCharset(lEncoding));
	}

	/**
	 * Opens a writer in the given encoding and, for a Unicode encoding (UTF-8, UTF-16, UTF-32), first
	 * writes its byte-order mark, so that {@link #autoDetectEncodingFromUnicodeByteOrderMark} finds it
	 * again. Other encodings get no mark.
	 * @param pStream the stream.
	 * @param pEncoding the encoding; <code>null</code> means UTF-8.
	 * @return the writer.
	 * @throws IOException if writing fails or the encoding is unknown.
	 */
	public static OutputStreamWriter writeUnicodeByteOrderMark(OutputStream pStream, String pEncoding) throws IOException {
		Charset lCharset = toCharset(pEncoding != null ? pEncoding : DEFAULT_ENCODING);
		final String lName = lCharset.name().toUpperCase();
		// the encodings with an own mark are written without it, as the mark is written here
		if (lName.equals("UTF-16") || lName.equals("X-UTF-16BE-BOM")) {
			lCharset = Charset.forName("UTF-16BE");
		} else if (lName.equals("X-UTF-16LE-BOM")) {
			lCharset = Charset.forName("UTF-16LE");
		} else if (lName.equals("UTF-32") || lName.equals("X-UTF-32BE-BOM")) {
			lCharset = Charset.forName("UTF-32BE");
		} else if (lName.equals("X-UTF-32LE-BOM")) {
			lCharset = Charset.forName("UTF-32LE");
		}
		for (int i = 0; i < BYTE_ORDER_MARKS.length; ++i) {
			if (BYTE_ORDER_MARK_ENCODINGS[i].equals(lCharset.name())) {
				pStream.write(BYTE_ORDER_MARKS[i]);
			}
		}
		return new OutputStreamWriter(pStream, lCharset);
	}

	private static boolean startsWith(byte[] pData, int pLength, byte[] pPrefix) {
		if (pLength < pPrefix.length) {
			return false;
		}
		for (int i = 0; i < pPrefix.length; ++i) {
			if (pData[i] != pPrefix[i]) {
				return false;
			}
		}
		return true;
	}

	private static Charset toCharset(String pEncoding) throws UnsupportedEncodingException {
		try {
			return Charset.forName(pEncoding);
		} catch (IllegalArgumentException e) {
			throw new UnsupportedEncodingException("unknown encoding: " + pEncoding);
		}
	}
}
