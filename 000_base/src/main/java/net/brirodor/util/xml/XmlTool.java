package net.brirodor.util.xml;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM navigation, escaping of XML text and the standard comments of the XML files.
 */
public final class XmlTool {
	private XmlTool() {
	}

	/**
	 * @param pParent the parent element.
	 * @return its first child element, or <code>null</code>.
	 */
	public static Element getFirstChildElement(Element pParent) {
		return nextElement(pParent.getFirstChild(), null);
	}

	/**
	 * @param pParent the parent element.
	 * @param pName the tag name.
	 * @return its first child element with the name, or <code>null</code>.
	 */
	public static Element getFirstChildElement(Element pParent, String pName) {
		return nextElement(pParent.getFirstChild(), pName);
	}

	/**
	 * @param pElement the element.
	 * @return the next sibling element, or <code>null</code>.
	 */
	public static Element getNextSiblingElement(Element pElement) {
		return nextElement(pElement.getNextSibling(), null);
	}

	/**
	 * @param pElement the element.
	 * @return the next sibling element with the same tag name, or <code>null</code>.
	 */
	public static Element getNextSiblingElementWithSameName(Element pElement) {
		return nextElement(pElement.getNextSibling(), pElement.getTagName());
	}

	/**
	 * @param pText the text, or <code>null</code>.
	 * @return the text with &amp;, &lt;, &gt;, &quot; and ' replaced by references; <code>null</code> for <code>null</code>.
	 */
	public static String encode(String pText) {
		if (pText == null) {
			return null;
		}
		final StringBuilder lResult = new StringBuilder(pText.length() + 16);
		for (int i = 0; i < pText.length(); i++) {
			final char lChar = pText.charAt(i);
			switch (lChar) {
				case '&': lResult.append("&amp;"); break;
				case '<': lResult.append("&lt;"); break;
				case '>': lResult.append("&gt;"); break;
				case '"': lResult.append("&quot;"); break;
				case '\'': lResult.append("&#39;"); break;
				default: lResult.append(lChar);
			}
		}
		return lResult.toString();
	}

	/**
	 * Replaces the five predefined entity references and the numeric character references; other
	 * text, unknown references included, stays as it is.
	 * @param pText the text, or <code>null</code>.
	 * @return the decoded text; <code>null</code> for <code>null</code>.
	 */
	public static String decode(String pText) {
		if (pText == null || pText.indexOf('&') < 0) {
			return pText;
		}
		final StringBuilder lResult = new StringBuilder(pText.length());
		int i = 0;
		while (i < pText.length()) {
			final char lChar = pText.charAt(i);
			final int lEnd = lChar == '&' ? pText.indexOf(';', i) : -1;
			final String lReplacement = lEnd > i ? decodeReference(pText.substring(i + 1, lEnd)) : null;
			if (lReplacement != null) {
				lResult.append(lReplacement);
				i = lEnd + 1;
			}
			else {
				lResult.append(lChar);
				i++;
			}
		}
		return lResult.toString();
	}

	/**
	 * @param pUser the name of the user who writes the file.
	 * @param pDescription what the file holds.
	 * @param pTitle the kind of file.
	 * @param pSchemaFile the name of the schema file of the format.
	 * @param pVersion the version of the writing program.
	 * @return the text of the comment that heads an XML file.
	 */
	public static String getXmlFileHeader(String pUser, String pDescription, String pTitle, String pSchemaFile, String pVersion) {
		final StringBuilder lResult = new StringBuilder();
		lResult.append("\n  ").append(pTitle);
		lResult.append("\n  Description: ").append(pDescription);
		lResult.append("\n  Schema: ").append(pSchemaFile);
		lResult.append("\n  Version: ").append(pVersion);
		lResult.append("\n  Written by ").append(pUser).append(" on ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		lResult.append("\n");
		return toCommentText(lResult.toString());
	}

	/**
	 * @return the text of the comment that ends an XML file.
	 */
	public static String getEOFComment() {
		return " end of file ";
	}

	/**
	 * A comment must not hold "--" nor end with "-".
	 */
	private static String toCommentText(String pText) {
		String lText = pText;
		while (lText.contains("--")) {
			lText = lText.replace("--", "- -");
		}
		return lText.endsWith("-") ? lText + " " : lText;
	}

	private static String decodeReference(String pName) {
		switch (pName) {
			case "amp": return "&";
			case "lt": return "<";
			case "gt": return ">";
			case "quot": return "\"";
			case "apos": return "'";
			default:
		}
		if (pName.length() < 2 || pName.charAt(0) != '#') {
			return null;
		}
		try {
			final boolean lHex = pName.charAt(1) == 'x' || pName.charAt(1) == 'X';
			final int lCodePoint = Integer.parseInt(pName.substring(lHex ? 2 : 1), lHex ? 16 : 10);
			return new String(Character.toChars(lCodePoint));
		}
		catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static Element nextElement(Node pStart, String pName) {
		for (Node lNode = pStart; lNode != null; lNode = lNode.getNextSibling()) {
			if (lNode.getNodeType() == Node.ELEMENT_NODE && (pName == null || pName.equals(((Element)lNode).getTagName()))) {
				return (Element)lNode;
			}
		}
		return null;
	}
}
