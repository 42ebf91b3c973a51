/*
 * Captures what VersionInfo.main prints and compares the trimmed text with the expected version
 * line.
 */
package net.brirodor.plugins.filehandler.exifviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * the version line.
 */
class VersionInfoTest {
	@Test
	void printsVersionLine() {
		// Restoring in finally keeps later output off the buffer.
		final PrintStream lOut = System.out;
		final ByteArrayOutputStream lBuffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(lBuffer, true));
		try {
			VersionInfo.main(new String[0]);
		} finally {
			System.setOut(lOut);
		}
		assertEquals("Example Author (private), Exampleland: Version=0.16.645, Status=alpha, Created=2016-07-10 04:08:49",
				lBuffer.toString().trim());
	}
}
