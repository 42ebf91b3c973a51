package net.brirodor.modules.tabulardata;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.brirodor.util.Logger;
import net.brirodor.util.NestedIOException;
import net.brirodor.util.xml.XmlInstanceTool;
import net.brirodor.util.xml.XmlTool;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads and saves String cell values. Four flags, all false by default, control null handling,
 * trimming, XML subtrees and empty tags.
 */
public class TableDataXmlHelperString extends TableDataXmlHelper<String> {

    // the logger for the instances of this class
    private static final Logger LOG = Logger.getLogger(TableDataXmlHelperString.class);



    /**
     * @see TableDataXmlHelper#TableDataXmlHelper()
     */
    public TableDataXmlHelperString() {
        super();
    }


    /**
     * @see TableDataXmlHelper#TableDataXmlHelper(TableStyleInfo)
     */
    public TableDataXmlHelperString(TableStyleInfo pDefaultStyle) {
        super(pDefaultStyle);
    }


    /**
     * use <code>null</code> instance for empty string values
     * 
     * @see #setLoadEmptyTagsAsNullString(boolean)
     */
    private boolean loadEmptyTagsAsNull;

    /**
     * @see #loadEmptyTagsAsNull
     */
    public final boolean isLoadEmptyTagsAsNullString() {
        return this.loadEmptyTagsAsNull;
    }

    /**
     * @see #loadEmptyTagsAsNull
     */
    public final void setLoadEmptyTagsAsNullString(boolean pLoadEmptyTagsAsNull) {
        this.loadEmptyTagsAsNull = pLoadEmptyTagsAsNull;
    }


    /**
     * trim whitespace from cell values during loading
     * 
     * @see #setTrimLoadedCellValues(boolean)
     */
    private boolean trimLoadedCellValues;

    /**
     * @see #trimLoadedCellValues
     */
    public final boolean isTrimLoadedCellValues() {
        return this.trimLoadedCellValues;
    }

    /**
     * @see #trimLoadedCellValues
     */
    public final void setTrimLoadedCellValues(boolean pTrimLoadedCellValues) {
        this.trimLoadedCellValues = pTrimLoadedCellValues;
    }


    /**
     * allow to load and save cell XML values ciontaining XML subtrees
     * instead of text (string) nodes
     * 
     * @see #setTreatCellValueAsXmlSubTree(boolean)
     */
    private boolean treatCellValueAsXmlSubTree;

    /**
     * @see #treatCellValueAsXmlSubTree
     */
    public final boolean isTreatCellValueAsXmlSubTree() {
        return this.treatCellValueAsXmlSubTree;
    }

    /**
     * @see #treatCellValueAsXmlSubTree
     */
    public final void setTreatCellValueAsXmlSubTree(boolean pTreatCellValueAsXmlSubTree) {
        this.treatCellValueAsXmlSubTree = pTreatCellValueAsXmlSubTree;
    }


    /**
     * do not create a text node (and thus even an empty value tag) if value is
     * <code>""</code>
     * 
     * @see #saveCellValue(Element, String)
     * @see #setSaveEmptyValueAsEmptyTag(boolean)
     */
    private boolean saveEmptyValueAsEmptyTag;

    /**
     * @see #saveEmptyValueAsEmptyTag
     */
    public final boolean isSaveEmptyValueAsEmptyTag() {
        return saveEmptyValueAsEmptyTag;
    }

    /**
     * @see #saveEmptyValueAsEmptyTag
     */
    public final void setSaveEmptyValueAsEmptyTag(boolean pSaveEmptyValueAsEmptyTag) {
        this.saveEmptyValueAsEmptyTag = pSaveEmptyValueAsEmptyTag;
    }


    //
    // XML load helper methods
    //


    /* internal */ private Transformer transformer;


    /**
     * @see TableDataXmlHelper#loadCellValue(Element)
     */
    protected String loadCellValue(Element pCellElement) throws IOException {
        try {
            NodeList nodeList = pCellElement.getChildNodes();
            int nodeCount = nodeList.getLength();
            // Only an element with no child nodes at all returns here. An element holding an empty
            // or blank text node goes on and may still become null further down.
            if (this.loadEmptyTagsAsNull && nodeCount == 0) {
                return null;
            }

            // The transformer is created on first use and then reused for every later cell of this
            // helper instance.
            if (this.transformer == null) {
                this.transformer = TransformerFactory.newInstance().newTransformer();
                this.transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
                this.transformer.setOutputProperty(OutputKeys.INDENT, "no"); //$NON-NLS-1$
            }
            // Every child node is serialized into the same writer, so mixed content comes out as
            // one string. For example, text "a", element b holding "c", and text "d" give
            // "a<b>c</b>d".
            StringWriter w = new StringWriter();
            StreamResult result = new StreamResult(w);
            for (int i = 0; i < nodeCount; ++i) {
                Node node = nodeList.item(i);
                DOMSource source = new DOMSource(node);
                this.transformer.transform(source, result);
            }
            String value = w.toString();

            if (!this.treatCellValueAsXmlSubTree) {
                // value is decoded also if it contained a sub tree
                value = XmlTool.decode(value);
            }
            if (this.trimLoadedCellValues) {
                value = value.trim();
            }
            // Trimming runs before this check, so with both flags set a whitespace-only cell loads
            // as null, not as "".
            if (this.loadEmptyTagsAsNull && value.length() == 0) {
                // value is used to decide whether to set "null" as value insead
                // of reading an empty text node
                value = null;
            }
            return value;
        } catch (TransformerException e) {
            // Serialization failures reach callers as an IOException that wraps the cause.
            throw new NestedIOException("could not serialize cell element into a string", e);
        }
    }


    //
    // XML save helper methods
    //


    /**
     * @see TableDataXmlHelper#saveCellValue(Element, Object)
     */
    protected void saveCellValue(Element pCellElement, String pValue) {
        // A null value adds no child node, and neither does "" when saveEmptyValueAsEmptyTag is
        // set. loadCellValue reads such an element back as null only when loadEmptyTagsAsNull is
        // set.
        if (pValue != null) {
            if (this.saveEmptyValueAsEmptyTag && pValue.length() == 0) {
                // do not store an empty text node
                return;
            }
            Document doc = pCellElement.getOwnerDocument();
            // first normalize the value by replacing all \r\n characters with
            // pure \n - otherwise the value during a save/load/save/load cycle
            // would have more and more \r characters!
            pValue = pValue.replaceAll("\r\n", "\n");
            // Parsing is tried only when the value contains '<' or '&'. Other values become a
            // plain text node even in subtree mode.
            boolean createSubtree = this.treatCellValueAsXmlSubTree && (pValue.indexOf("<") >= 0 || pValue.indexOf("&") >= 0);
            boolean subtreeCreated = false;
            if (createSubtree) {
                try {
                    // put value into a dummy enclosing XML tag to support multiple tags
                    String wrapper = "dummy";
                    // The wrapper allows several top-level nodes. For example, "a<b/>c" is parsed
                    // as "<dummy>a<b/>c</dummy>", and its three children (text, element, text) are
                    // appended in that order.
                    String wrappedValue = "<" + wrapper + ">" + pValue + "</" + wrapper + ">";
                    Document tempDoc = XmlInstanceTool.parse(new StringReader(wrappedValue));
                    NodeList nodeList = tempDoc.getDocumentElement().getChildNodes();
                    for (int i = 0, n = nodeList.getLength(); i < n; ++i) {
                        Node child = nodeList.item(i);
                        // Nodes from the temporary document must be imported into the cell's owner
                        // document before they can be appended. A deep import also copies their
                        // descendants.
                        pCellElement.appendChild(doc.importNode(child, true));
                    }
                    subtreeCreated = true;
                } catch (Exception e) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info("error while importing cell value XML subtree", e);
                    }
                }
            }
            if (!subtreeCreated) {
                // a single text node on demand
                pCellElement.appendChild(doc.createTextNode(pValue));
            }
        }
    }

}
