/*
 * Checks that ColorTool's named and encoded colour texts parse back to the same colour, and that
 * RegularExpression refuses bad patterns and matches whole texts only.
 */
package net.brirodor.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ColorToolTest {

	@Test
	void formattedColorsParseBack() {
		// null formats as "none" and parses back to null; a colour with alpha below 255 gets a
		// fourth hex pair, as in #01020304.
		Color[] lColors = { Color.LIGHT_GRAY, new Color(1, 2, 3), new Color(1, 2, 3, 4), null };
		String[] lTexts = { "lightGray", "#010203", "#01020304", "none" };
		for (int i = 0; i < lColors.length; i++) {
			assertEquals(lTexts[i], ColorTool.formatColorUsingNames(lColors[i]));
			assertEquals(lColors[i], ColorTool.parseColor(lTexts[i], Color.RED));
			assertEquals(lColors[i], ColorTool.parseColor(ColorTool.encodeColor(lColors[i]), Color.RED));
		}
		// Names are matched after trimming and without regard to case; the fallback comes back
		// only for null or unknown text.
		assertEquals(Color.LIGHT_GRAY, ColorTool.parseColor(" LIGHTGRAY ", null));
		assertEquals(Color.RED, ColorTool.parseColor(null, Color.RED));
		assertEquals(Color.RED, ColorTool.parseColor("bogus", Color.RED));
	}

	@Test
	void invalidRegularExpressionIsRefused() throws Exception {
		assertThrows(RegularExpressionException.class, () -> new RegularExpression("[a"));
		assertTrue(new RegularExpression("a+").isMatch("aa"));
		// The whole text must match: "aab" fails although its prefix "aa" would.
		assertFalse(new RegularExpression("a+").isMatch("aab"));
	}
}
