package net.brirodor.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A line of bytes as read from a stream, without its line end (CR, LF or CRLF). The bytes are
 * kept as they are, so a line of any encoding is written back unchanged.
 */
public final class ByteLine {

	private final byte[] mBytes;

	/**
	 * Creates a line of the given bytes, which are copied.
	 *
	 * @param pBytes the bytes of the line, without the line end
	 */
	public ByteLine(byte[] pBytes) {
		mBytes = pBytes.clone();
	}

	/**
	 * Reads the next line from the given stream. LF and CRLF end a line; a lone CR ends it too when
	 * the stream supports mark (like a BufferedInputStream), else the CR stays in the line.
	 *
	 * @param pInput the stream to read from
	 * @return the line without its line end, or null at the end of the stream
	 * @throws IOException reading the stream failed
	 */
	public static ByteLine readFrom(InputStream pInput) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream(80);
		int c = pInput.read();
		if (c < 0) {
			return null;
		}
		while (c >= 0 && c != '\n') {
			if (c == '\r' && pInput.markSupported()) {
				pInput.mark(1);
				if (pInput.read() != '\n') {
					pInput.reset();
				}
				return new ByteLine(bytes.toByteArray());
			}
			bytes.write(c);
			c = pInput.read();
		}
		return new ByteLine(bytes.toByteArray());
	}

	/**
	 * @return the number of bytes of this line, 0 for an empty line
	 */
	public int length() {
		return mBytes.length;
	}

	/**
	 * @return a copy of the bytes of this line
	 */
	public byte[] getBytes() {
		return mBytes.clone();
	}

	/**
	 * Returns the bytes as text, one character per byte (ISO-8859-1), so character positions are
	 * byte positions.
	 *
	 * @return the text, never null
	 */
	public String getBytesAsASCIIString() {
		return new String(mBytes, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Returns the rest of this line from the given position on.
	 *
	 * @param pStart the index of the first byte to keep
	 * @return a new line of the bytes from pStart to the end
	 */
	public ByteLine subline(int pStart) {
		return new ByteLine(Arrays.copyOfRange(mBytes, pStart, mBytes.length));
	}

	@Override
	public boolean equals(Object pOther) {
		return pOther instanceof ByteLine && Arrays.equals(mBytes, ((ByteLine) pOther).mBytes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(mBytes);
	}

	@Override
	public String toString() {
		return getBytesAsASCIIString();
	}
}
