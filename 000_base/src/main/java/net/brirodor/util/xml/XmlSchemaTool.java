package net.brirodor.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.Schema;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses XML documents that must follow a W3C XML schema.
 */
public final class XmlSchemaTool {
	private XmlSchemaTool() {
	}

	/**
	 * @param pSchema the schema.
	 * @param pInput the XML bytes.
	 * @return the valid document.
	 * @throws IOException if reading fails.
	 * @throws SAXException if the document is not well-formed or breaks the schema.
	 */
	public static Document parseValidated(Schema pSchema, InputStream pInput) throws IOException, SAXException {
		return parseValidated(pSchema, new InputSource(pInput));
	}

	/**
	 * @param pSchema the schema.
	 * @param pInput the XML text.
	 * @return the valid document.
	 * @throws IOException if reading fails.
	 * @throws SAXException if the document is not well-formed or breaks the schema.
	 */
	public static Document parseValidated(Schema pSchema, Reader pInput) throws IOException, SAXException {
		return parseValidated(pSchema, new InputSource(pInput));
	}

	/**
	 * @param pSchema the schema the document is meant to follow.
	 * @return a new empty document.
	 */
	public static Document newDocument(Schema pSchema) {
		return XmlInstanceTool.newDocumentBuilder(newFactory(pSchema)).newDocument();
	}

	private static Document parseValidated(Schema pSchema, InputSource pInput) throws IOException, SAXException {
		return XmlInstanceTool.newDocumentBuilder(newFactory(pSchema)).parse(pInput);
	}

	private static DocumentBuilderFactory newFactory(Schema pSchema) {
		final DocumentBuilderFactory lFactory = XmlInstanceTool.newFactory();
		lFactory.setSchema(pSchema);
		return lFactory;
	}
}
