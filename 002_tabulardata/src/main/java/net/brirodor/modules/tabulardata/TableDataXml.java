package net.brirodor.modules.tabulardata;

import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * The W3C XML schema of the table XML format, loaded once from the resource
 * {@value #SCHEMA_FILE} beside this class.
 */
public final class TableDataXml {

	/**
	 * The name of the schema resource, also named in the header comment of the files.
	 */
	public static final String SCHEMA_FILE = "TableData.xsd";

	private static Schema schema;

	private TableDataXml() {
	}

	/**
	 * @return the schema that table XML documents must follow
	 * @throws IllegalStateException if the schema resource is missing or broken
	 */
	public static synchronized Schema getSchema() {
		if (schema == null) {
			final URL lUrl = TableDataXml.class.getResource(SCHEMA_FILE);
			if (lUrl == null) {
				throw new IllegalStateException("missing resource: " + SCHEMA_FILE);
			}
			try {
				schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(lUrl);
			} catch (SAXException e) {
				throw new IllegalStateException("invalid resource: " + SCHEMA_FILE, e);
			}
		}
		return schema;
	}
}
