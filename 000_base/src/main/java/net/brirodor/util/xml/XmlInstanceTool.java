package net.brirodor.util.xml;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML instances without a schema.
 */
public final class XmlInstanceTool {
	private XmlInstanceTool() {
	}

	/**
	 * @param pReader the XML text.
	 * @return the document.
	 * @throws IOException if reading fails.
	 * @throws SAXException if the text is not well-formed XML.
	 */
	public static Document parse(Reader pReader) throws IOException, SAXException {
		return newDocumentBuilder(newFactory()).parse(new InputSource(pReader));
	}

	/**
	 * @return a namespace aware factory.
	 */
	static DocumentBuilderFactory newFactory() {
		final DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
		lFactory.setNamespaceAware(true);
		return lFactory;
	}

	/**
	 * @param pFactory the factory.
	 * @return a builder that throws on every error, not only on fatal ones.
	 */
	static DocumentBuilder newDocumentBuilder(DocumentBuilderFactory pFactory) {
		try {
			final DocumentBuilder lBuilder = pFactory.newDocumentBuilder();
			lBuilder.setErrorHandler(new DefaultHandler() {
				@Override
				public void error(SAXParseException pException) throws SAXException {
					throw pException;
				}
			});
			return lBuilder;
		}
		catch (ParserConfigurationException e) {
			throw new IllegalStateException("no XML parser", e);
		}
	}
}
