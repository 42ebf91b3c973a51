package net.brirodor.util.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.brirodor.util.NestedIOException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Writes DOM documents as XML text. Indenting adds line breaks and blanks only within elements
 * that hold no text, so text and mixed content are written exactly as they are.
 */
public class XmlSerializer {
	/**
	 * Whether the XML declaration says standalone="yes".
	 */
	private final boolean standalone;

	private String encoding = "UTF-8";

	private boolean omitXMLDeclaration;

	/**
	 * Blanks per level, 0 for no line breaks.
	 */
	private int indent;

	/**
	 * @param pStandalone whether the XML declaration says standalone="yes".
	 */
	public XmlSerializer(boolean pStandalone) {
		standalone = pStandalone;
	}

	/**
	 * @param pEncoding the name of the character encoding, also a Java name such as "UTF8" or "Cp1252";
	 *  the declaration gives its standard name.
	 */
	public void setEncoding(String pEncoding) {
		try {
			encoding = Charset.forName(pEncoding).name();
		}
		catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
			throw new IllegalArgumentException("unsupported encoding: " + pEncoding, e);
		}
	}

	/**
	 * @param pOmitXMLDeclaration whether the XML declaration is left out.
	 */
	public void setOmitXMLDeclaration(boolean pOmitXMLDeclaration) {
		omitXMLDeclaration = pOmitXMLDeclaration;
	}

	/**
	 * @param pIndent blanks per nesting level, 0 to write all in one line.
	 */
	public void setIndent(int pIndent) {
		indent = Math.max(0, pIndent);
	}

	/**
	 * Writes the document in the character encoding; the stream is flushed, not closed.
	 * @param pDocument the document.
	 * @param pOut the stream.
	 * @throws IOException if writing fails.
	 */
	public void serialize(Document pDocument, OutputStream pOut) throws IOException {
		final Writer lWriter = new OutputStreamWriter(pOut, Charset.forName(encoding));
		serialize(pDocument, lWriter);
		lWriter.flush();
	}

	/**
	 * Writes the document; the writer is neither flushed nor closed, and its character encoding
	 * should be the one set here.
	 * @param pDocument the document.
	 * @param pOut the writer.
	 * @throws IOException if writing fails.
	 */
	public void serialize(Document pDocument, Writer pOut) throws IOException {
		final Document lDocument = indent > 0 ? (Document)pDocument.cloneNode(true) : pDocument;
		try {
			final Transformer lTransformer = TransformerFactory.newInstance().newTransformer();
			lTransformer.setOutputProperty(OutputKeys.METHOD, "xml");
			lTransformer.setOutputProperty(OutputKeys.ENCODING, encoding);
			lTransformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			lTransformer.setOutputProperty(OutputKeys.INDENT, "no");
			if (!omitXMLDeclaration) {
				pOut.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"" + (standalone ? " standalone=\"yes\"" : "") + "?>");
				pOut.write(indent > 0 ? "\n" : "");
			}
			for (Node lNode = lDocument.getFirstChild(); lNode != null; lNode = lNode.getNextSibling()) {
				if (lNode.getNodeType() == Node.DOCUMENT_TYPE_NODE) {
					continue;
				}
				if (indent > 0) {
					addIndent(lNode, 1);
				}
				lTransformer.transform(new DOMSource(lNode), new StreamResult(pOut));
				pOut.write(indent > 0 ? "\n" : "");
			}
		}
		catch (TransformerException e) {
			throw new NestedIOException("could not serialize XML document", e);
		}
	}

	/**
	 * Puts a line break and blanks before each child and before the end tag of the node, unless it
	 * holds text; then does the same within the children.
	 */
	private void addIndent(Node pNode, int pLevel) {
		final Node lFirst = pNode.getFirstChild();
		if (pNode.getNodeType() != Node.ELEMENT_NODE || lFirst == null) {
			return;
		}
		for (Node lChild = lFirst; lChild != null; lChild = lChild.getNextSibling()) {
			final short lType = lChild.getNodeType();
			if (lType == Node.TEXT_NODE || lType == Node.CDATA_SECTION_NODE || lType == Node.ENTITY_REFERENCE_NODE) {
				return;
			}
		}
		final Document lDocument = pNode.getOwnerDocument();
		final String lBreak = "\n" + " ".repeat(indent * pLevel);
		for (Node lChild = lFirst; lChild != null; lChild = lChild.getNextSibling()) {
			addIndent(lChild, pLevel + 1);
			pNode.insertBefore(lDocument.createTextNode(lBreak), lChild);
		}
		pNode.appendChild(lDocument.createTextNode("\n" + " ".repeat(indent * (pLevel - 1))));
	}
}
