/*
 * Checks that PropertyFile writes properties behind a header comment with sorted keys in escaped
 * ISO-8859-1 form, that the text loads back equal, and that a load error names the source. It also
 * checks that StringList compares by content and order.
 */
package net.brirodor.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class PropertyFileTest {
	@Test
	void storesSortedAndLoadsBack() throws IOException {
		final Properties props = new Properties();
		for (String key : new String[] { "Setting.Zoom", "Provider", "SetupNames", "CacheFile.Directory", "b", "Z" }) {
			props.setProperty(key, "1");
		}
		props.setProperty("a key", "x=1 \u00e9");
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Keys are expected in plain String order, where capitals come before small letters, so Z
		// precedes a and b.
		PropertyFile.storeProperties(out, "x.xml", props, "Header", true);
		// Dropping carriage returns lets the check pass whatever line separator the writer uses.
		final String text = out.toString(StandardCharsets.ISO_8859_1).replace("\r", "");
		assertTrue(text.startsWith("#Header"));
		// Comment lines, the header and any time line included, are removed first; the space in
		// the key and the = in the value are escaped, and é becomes a Unicode escape with
		// upper-case hex digits.
		assertTrue(text.replaceAll("(?m)^#.*\n", "").startsWith("CacheFile.Directory=1\nProvider=1\nSetting.Zoom=1\nSetupNames=1\nZ=1\na\\ key=x\\=1 \\u00E9\nb=1\n"), text);
		assertEquals(props, PropertyFile.loadProperties(new ByteArrayInputStream(out.toByteArray()), "x.xml"));
		// A malformed Unicode escape must come out as an IOException whose message names the
		// source.
		final IOException ex = assertThrows(IOException.class,
				() -> PropertyFile.loadProperties(new ByteArrayInputStream("k=\\uZZZZ".getBytes(StandardCharsets.ISO_8859_1)), "bad.properties"));
		assertTrue(ex.getMessage().contains("bad.properties"));
	}

	@Test
	void stringListSortsAndComparesByContent() {
		final StringList a = new StringList();
		final StringList b = new StringList();
		a.appendEntry("Night");
		a.appendEntry("Day");
		b.appendEntry("Day");
		b.appendEntry("Night");
		// Order counts: the same two entries in different order differ until sorted.
		assertNotEquals(a, b);
		a.sortEntries();
		assertEquals(b, a);
		assertEquals(b.hashCode(), a.hashCode());
		assertEquals("Day", a.getEntries().next());
		a.clear();
		assertFalse(a.getEntries().hasNext());
	}
}
