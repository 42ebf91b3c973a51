package net.brirodor.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 helpers.
 */
public final class Base64Tool {
	private Base64Tool() {
	}

	/**
	 * Decodes the Base64 text between <code>-----BEGIN ...-----</code> and
	 * <code>-----END ...-----</code> marker lines (PEM); the data of several blocks is joined.
	 * Text outside the blocks is ignored.
	 * @param pText the text, as ASCII or UTF-8 bytes.
	 * @return the decoded data.
	 * @exception IllegalArgumentException if there is no block, a block is not closed or holds no
	 * valid Base64.
	 */
	public static byte[] unwrapMarkerDelimitedBase64Blocks(byte[] pText) {
		final String lText = new String(pText, StandardCharsets.UTF_8);
		final ByteArrayOutputStream lData = new ByteArrayOutputStream();
		int lPos = 0;
		int lBegin;
		while ((lBegin = lText.indexOf("-----BEGIN", lPos)) >= 0) {
			final int lStart = lText.indexOf("-----", lBegin + 10);
			final int lEnd = (lStart < 0) ? -1 : lText.indexOf("-----END", lStart + 5);
			if (lEnd < 0) {
				throw new IllegalArgumentException("unclosed block at " + lBegin);
			}
			lData.writeBytes(Base64.getMimeDecoder().decode(lText.substring(lStart + 5, lEnd).trim()));
			final int lClose = lText.indexOf("-----", lEnd + 8);
			lPos = (lClose < 0) ? lText.length() : lClose + 5;
		}
		if (lPos == 0) {
			throw new IllegalArgumentException("no marker delimited block");
		}
		return lData.toByteArray();
	}
}
