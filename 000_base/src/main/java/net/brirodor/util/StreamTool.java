package net.brirodor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;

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
}
