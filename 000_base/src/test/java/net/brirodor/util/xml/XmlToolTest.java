/*
 * Checks XmlTool's entity encoding and decoding, and that its file header comment contains no "--"
 * and no trailing dash, which XML comments forbid.
 */
package net.brirodor.util.xml;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class XmlToolTest {

	@Test
	void encodeAndDecode() {
		String lText = "a<b> & \"c\" 'd'";
		assertEquals("a&lt;b&gt; &amp; &quot;c&quot; &#39;d&#39;", XmlTool.encode(lText));
		assertEquals(lText, XmlTool.decode(XmlTool.encode(lText)));
		// Decimal, hex and named references are turned back; unknown names, a bare & and malformed
		// references stay as written.
		assertEquals("AB\u20ac'&x; & &#zz;", XmlTool.decode("&#x41;&#66;&#8364;&apos;&x; & &#zz;"));
	}

	@Test
	void headerIsAValidComment() {
		String lHeader = XmlTool.getXmlFileHeader("me", "a--b.xml-", "Title", "S.xsd", "1.0");
		assertFalse(lHeader.contains("--") || lHeader.endsWith("-"), lHeader);
		// The double dash in the file name is split by a space.
		assertTrue(lHeader.contains("a- -b.xml-") && lHeader.contains("S.xsd") && lHeader.contains("1.0"), lHeader);
	}
}
