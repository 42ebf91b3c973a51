/*
 * Converts a TableData model to and from an HTML-like XML table document. Loading parses the input
 * against the TableDataXml schema, then walks body, table, colgroup/col, tr and td/th in order. It
 * builds a sheet, column, row or cell for each element and copies the element's style attributes
 * onto that object's style. Saving builds a DOM of the same shape and, unless forceWriteAttributes
 * is set, writes style attributes only for properties a style owns. Subclasses turn cell elements
 * into values of type T and back through the two abstract methods.
 */
package net.brirodor.modules.tabulardata;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ColorTool;
import net.brirodor.util.EnumHelper;
import net.brirodor.util.xml.XmlSchemaTool;
import net.brirodor.util.xml.XmlSerializer;
import net.brirodor.util.xml.XmlTool;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Holds the settings shared by every load and save made through one instance: the default style
 * handed to new TableData objects, the cached serializer and the force-write flag.
 */
public abstract class TableDataXmlHelper<T> {
    /**
     * Read only when createData runs, so a new value affects later loads and has no effect on data
     * already built.
     */
    private       TableStyleInfo defaultStyle;
    private       XmlSerializer  serializer;
    /**
     * When true, save writes every attribute, including ones that equal their defaults or that a
     * style only inherits; when false, those are left out to keep the output short.
     */
    private       boolean        forceWriteAttributes;

    protected TableDataXmlHelper() {
    }

    /**
     * The no-argument constructor above leaves the default style null; this one fixes it up front.
     */
    protected TableDataXmlHelper(TableStyleInfo pDefaultStyle) {
        defaultStyle = pDefaultStyle;
    }

    public final TableStyleInfo getDefaultStyle() {
        return defaultStyle;
    }

    public final void setDefaultStyle(TableStyleInfo pDefaultStyle) {
        defaultStyle = pDefaultStyle;
    }

    public final boolean isForceWriteAttributes() {
        return forceWriteAttributes;
    }

    public final void setForceWriteAttributes(boolean pForceWriteAttributes) {
        forceWriteAttributes = pForceWriteAttributes;
    }

    /**
     * Builds the serializer on the first call and returns that same instance afterwards. Both
     * stream-based save methods use it, so a setting changed on the returned object also applies
     * to later saves.
     */
    public final XmlSerializer getSerializer() {
        if (serializer == null) {
            serializer = new XmlSerializer(false);
            serializer.setEncoding("UTF-8");
            serializer.setOmitXMLDeclaration(false);
            serializer.setIndent(2);
        }
        return serializer;
    }

    /**
     * Rejects a null stream, then parses and validates against the TableDataXml schema, so a
     * document that breaks the schema fails here with a SAXException before any model is built.
     */
    public final Document parse(InputStream pDefinitionXml) throws IOException, SAXException {
        ArgumentTool.nonNullArgument(pDefinitionXml, "pDefinitionXml");
        return XmlSchemaTool.parseValidated(TableDataXml.getSchema(), pDefinitionXml);
    }

    public final Document parse(Reader pDefinitionXml) throws IOException, SAXException {
        ArgumentTool.nonNullArgument(pDefinitionXml, "pDefinitionXml");
        return XmlSchemaTool.parseValidated(TableDataXml.getSchema(), pDefinitionXml);
    }

    /**
     * The stream and reader overloads differ only in input type; both validate first and then hand
     * the Document to load(Document).
     */
    public final TableData<T> load(InputStream pDefinitionXml) throws IOException, SAXException {
        return load(parse(pDefinitionXml));
    }

    public final TableData<T> load(Reader pDefinitionXml) throws IOException, SAXException {
        return load(parse(pDefinitionXml));
    }

    /**
     * Accepts any DOM, validated or not. Attribute text is converted directly, so a non-numeric
     * integer attribute throws NumberFormatException.
     */
    public final TableData<T> load(Document pDocument) throws IOException {
        TableData<T> result = createData();
        // getElementsByTagName searches all descendants, so this picks the first body element at
        // any depth below the root, not only a direct child.
        Element body = (Element)pDocument.getDocumentElement().getElementsByTagName("body").item(0);

        loadStyle(body, result.getStyle());
        // Read now but applied only after every sheet exists, because setSheetActive needs the
        // named sheet.
        String activeSheet = getStringAttribute(body, "active-sheet");

        // Each table element becomes one sheet, named by its id attribute, in document order.
        for (Element ttable = XmlTool.getFirstChildElement(body, "table"); ttable != null; ttable = XmlTool.getNextSiblingElementWithSameName(ttable)) {
            TableSheet sheet = result.addSheet(getStringAttribute(ttable, "id"));
            loadStyle(ttable, sheet.getStyle());
            // The grid is on unless the attribute is present and parses to false. Boolean.valueOf
            // accepts only "true" in any letter case, so show-grid="no" turns the grid off, and a
            // missing attribute leaves it on.
            sheet.setShowGrid(!Boolean.FALSE.equals(getBooleanAttribute(ttable, "show-grid")));

            // Sheet default sizes are set only when the attribute exists; otherwise the sheet
            // keeps whatever defaults it was created with.
            Integer columnWidth = getIntegerAttribute(ttable, "column-width");
            if (columnWidth != null) {
                sheet.setDefaultColumnWidth(columnWidth);
            }

            Integer rowHeight = getIntegerAttribute(ttable, "row-height");
            if (rowHeight != null) {
                sheet.setDefaultRowHeight(rowHeight);
            }

            int colIndex;
            Element tcol;
            // A single scratch style is reused across all colgroups; the reset at the top of each
            // group keeps one group's attributes from leaking into the next.
            TableStyleImpl colgroupStyle = new TableStyleImpl();

            for (Element tcolgroup = XmlTool.getFirstChildElement(ttable, "colgroup"); tcolgroup != null; tcolgroup = XmlTool.getNextSiblingElementWithSameName(tcolgroup)) {
                colgroupStyle.reset();
                loadStyle(tcolgroup, colgroupStyle);

                for (tcol = XmlTool.getFirstChildElement(tcolgroup, "col"); tcol != null; tcol = XmlTool.getNextSiblingElementWithSameName(tcol)) {
                    TableColumn column = sheet.addColumn();
                    loadStyle(tcol, column.getStyle());
                    // The col's own attributes are loaded first, then its group's style is passed
                    // to inheritFrom.
                    column.getStyle().inheritFrom(colgroupStyle);
                    Integer width = getIntegerAttribute(tcol, "width");
                    if (width != null) {
                        column.setWidth(width);
                    }
                }
            }

            // Counts tr elements within this table only and serves as the row coordinate for
            // getCell, so it must advance once per tr, in the same order addRow is called.
            int rowIndex = 0;

            for (Element trow = XmlTool.getFirstChildElement(ttable, "tr"); trow != null; trow = XmlTool.getNextSiblingElementWithSameName(trow)) {
                TableRow row = sheet.addRow();
                loadStyle(trow, row.getStyle());

                Integer height = getIntegerAttribute(trow, "height");
                if (height != null) {
                    row.setHeight(height);
                }

                // Cells are placed by position: the n-th td or th child of a row goes to column n,
                // whatever the column count declared in the colgroups.
                colIndex = 0;

                // Walks every child element, not just one tag name, because td and th may be mixed
                // within a row.
                for (Element tcell = XmlTool.getFirstChildElement(trow); tcell != null; tcell = XmlTool.getNextSiblingElement(tcell)) {
                    String tcellName = tcell.getTagName();
                    // Any other child element is skipped and does not use up a column position.
                    if (!"td".equals(tcellName) && !"th".equals(tcellName)) {
                        continue;
                    }

                    // A row longer than the declared columns gets one extra column per extra cell.
                    // Example: with 2 columns from colgroups, the third cell of a row adds column
                    // index 2, and later rows reuse it.
                    if (colIndex >= sheet.getColumnCount()) {
                        sheet.addColumn();
                    }
                    // The cell is fetched by coordinates, so its row and column must already
                    // exist; addRow above and the column check just before ensure that.
                    TableCell cell = sheet.getCell(rowIndex, colIndex);
                    loadStyle(tcell, cell.getStyle());
                    ++colIndex;

                    // The subclass reads the value after the cell's style attributes are already
                    // applied.
                    cell.setValue(loadCellValue(tcell));
                }

                ++rowIndex;
            }

        }

        // An active-sheet name with no matching sheet is ignored, leaving the active sheet as
        // TableData chose it.
        if (activeSheet != null && result.containsSheetWithName(activeSheet)) {
            result.setSheetActive(activeSheet);
        }

        return result;
    }

    /**
     * Builds the DOM first, so any failure while building happens before anything is written to
     * pOut.
     */
    public final void save(TableData<T> pData, OutputStream pOut, String pDescription) throws IOException {
        Document doc = save(pData, pDescription);
        getSerializer().serialize(doc, pOut);
    }

    public final void save(TableData<T> pData, Writer pOut, String pDescription) throws IOException {
        Document doc = save(pData, pDescription);
        // An existing PrintWriter is used as is; any other Writer is wrapped so the serializer
        // gets a PrintWriter.
        PrintWriter pw = ((pOut instanceof PrintWriter) ? (PrintWriter)pOut : new PrintWriter(pOut));
        getSerializer().serialize(doc, pw);
        // Flushes so the text reaches pOut before returning. pOut is not closed; the caller still
        // owns it.
        pw.flush();
    }

    /**
     * Builds the whole document in memory. The root is html with a single body, which holds one
     * table per sheet.
     */
    public final Document save(TableData<T> pData, String pDescription) {
        Document doc = XmlSchemaTool.newDocument(TableDataXml.getSchema());

        Element html = doc.createElement("html");
        doc.appendChild(html);

        // With a description, the document gets a header comment before html (author from the
        // user.name system property, schema file and version) and an end-of-file comment after it;
        // with null, neither comment is written.
        if (pDescription != null) {
            doc.insertBefore(doc.createComment(XmlTool.getXmlFileHeader(System.getProperty("user.name"), pDescription, "Tabular Data", TableDataXml.SCHEMA_FILE, VersionInfo.INSTANCE.getVersion())), html);
            doc.appendChild(doc.createComment(XmlTool.getEOFComment()));
        }

        Element body = doc.createElement("body");
        html.appendChild(body);

        saveStyle(body, pData.getStyle());
        TableSheet activeSheet = pData.getActiveSheet();
        // No active sheet means no active-sheet attribute, and load then leaves the choice to
        // TableData.
        if (activeSheet != null) {
            setStringAttribute(body, "active-sheet", activeSheet.getName());
        }

        for (TableSheet<T> sheet : pData.getSheets()) {
            Element ttable = doc.createElement("table");
            body.appendChild(ttable);

            saveStyle(ttable, sheet.getStyle());
            setStringAttribute(ttable, "id", sheet.getName());
            boolean showGrid = sheet.isShowGrid();
            // Only a hidden grid is written by default, because load treats a missing show-grid as
            // true.
            if (!showGrid || forceWriteAttributes) {
                setBooleanAttribute(ttable, "show-grid", showGrid);
            }

            int defaultColumnWidth = sheet.getDefaultColumnWidth();
            // Sheet sizes are compared with the implementation defaults, while column widths and
            // row heights below are compared with this sheet's defaults. Example: with a sheet
            // default width of 80, a column of width 80 gets no width attribute, even if the
            // implementation default differs.
            if (defaultColumnWidth != TableColumnImpl.DEFAULT_WIDTH || forceWriteAttributes) {
                setIntegerAttribute(ttable, "column-width", defaultColumnWidth);
            }
            int defaultRowHeight = sheet.getDefaultRowHeight();
            if (defaultRowHeight != TableRowImpl.DEFAULT_HEIGHT || forceWriteAttributes) {
                setIntegerAttribute(ttable, "row-height", defaultRowHeight);
            }

            // The colgroup is built for every sheet with columns, but attached to the table only
            // if at least one col carries information.
            if (sheet.getColumnCount() > 0) {
                boolean doCols = forceWriteAttributes;
                Element tcolumns = doc.createElement("colgroup");
                for (TableColumn column : sheet.getColumns()) {
                    Element tcol = doc.createElement("col");
                    tcolumns.appendChild(tcol);

                    saveStyle(tcol, column.getStyle());
                    // A column whose style owns any property forces the colgroup to be written, so
                    // that style survives a reload.
                    doCols |= !column.getStyle().isReset();
                    int columnWidth = column.getWidth();
                    if (columnWidth != defaultColumnWidth || forceWriteAttributes) {
                        setIntegerAttribute(tcol, "width", columnWidth);
                        doCols = true;
                    }
                }
                // When nothing is attached, load rebuilds the columns from the widest row's cells,
                // with default width and style.
                if (doCols) {
                    ttable.appendChild(tcolumns);
                }
            }

            int rowIndex = 0;

            // rowIndex follows the iteration over getRows, so getRowCells is asked for the same
            // row whose tr is being filled.
            for (TableRow row : sheet.getRows()) {
                Element trow = doc.createElement("tr");
                ttable.appendChild(trow);

                saveStyle(trow, row.getStyle());
                int rowHeight = row.getHeight();
                if (rowHeight != defaultRowHeight || forceWriteAttributes) {
                    setIntegerAttribute(trow, "height", rowHeight);
                }

                for (TableCell<T> cell : sheet.getRowCells(rowIndex)) {
                    // Cells are always written as td; th exists only on the load side.
                    Element tcell = doc.createElement("td");
                    trow.appendChild(tcell);
                    saveStyle(tcell, cell.getStyle());
                    saveCellValue(tcell, cell.getValue());
                }

                ++rowIndex;
            }
        }
        return doc;
    }

    /**
     * Returns the cell value for a td or th element. Called once per cell, after that cell's style
     * attributes are applied. It may throw IOException, which load passes on.
     */
    protected abstract T loadCellValue(Element pTcell) throws IOException;

    /**
     * Writes the value into the td element, which already has its style attributes; it is the
     * inverse of loadCellValue.
     */
    protected abstract void saveCellValue(Element pTcell, T pValue);

    /**
     * Sets every style property, passing null where the attribute is absent. A property is
     * therefore overwritten even when the element says nothing about it.
     */
    private void loadStyle(Element pSource, TableStyle pStyle) {
        pStyle.setContentIsMarkup(getBooleanAttribute(pSource, "markup"));
        pStyle.setFontName(getStringAttribute(pSource, "font"));
        pStyle.setFontIsBold(getBooleanAttribute(pSource, "bold"));
        pStyle.setFontIsItalic(getBooleanAttribute(pSource, "italic"));
        pStyle.setFontSize(getIntegerAttribute(pSource, "textsize"));
        pStyle.setHorizontalAlignment(getEnumAttribute(HorizontalAlignment.class, pSource, "align"));
        pStyle.setVerticalAlignment(getEnumAttribute(VerticalAlignment.class, pSource, "valign"));
        pStyle.setForegroundColor(getColorAttribute(pSource, "color"));
        pStyle.setBackgroundColor(getColorAttribute(pSource, "bgcolor"));
        pStyle.setBorderColor(getColorAttribute(pSource, "border-color"));

        // Border widths combine three sources: the border shorthand, the frame naming which sides
        // are drawn, and per-side attributes that override the shorthand.
        TableCellFrame frame = getFrameAttribute(pSource, "frame");
        Integer borderSize = getIntegerAttribute(pSource, "border");
        // With a shorthand, each framed side takes its per-side value or the shorthand, and each
        // unframed side is 0. Example: border="2" border-top="5" and no frame gives left 2, right
        // 2, top 5, bottom 2.
        if (borderSize != null) {
            if (frame == null || frame.isLeft()) {
                pStyle.setBorderWidthLeft(getIntegerAttribute(pSource, "border-left", borderSize));
            } else {
                pStyle.setBorderWidthLeft(0);
            }
            if (frame == null || frame.isRight()) {
                pStyle.setBorderWidthRight(getIntegerAttribute(pSource, "border-right", borderSize));
            } else {
                pStyle.setBorderWidthRight(0);
            }
            if (frame == null || frame.isAbove()) {
                pStyle.setBorderWidthTop(getIntegerAttribute(pSource, "border-top", borderSize));
            } else {
                pStyle.setBorderWidthTop(0);
            }
            if (frame == null || frame.isBelow()) {
                pStyle.setBorderWidthBottom(getIntegerAttribute(pSource, "border-bottom", borderSize));
            } else {
                pStyle.setBorderWidthBottom(0);
            }
        } else if (frame != null) {
            if (!frame.isLeft()) {
                pStyle.setBorderWidthLeft(0);
            } else {
                pStyle.setBorderWidthLeft(getIntegerAttribute(pSource, "border-left"));
            }
            if (!frame.isRight()) {
                pStyle.setBorderWidthRight(0);
            } else {
                pStyle.setBorderWidthRight(getIntegerAttribute(pSource, "border-right"));
            }
            if (!frame.isAbove()) {
                pStyle.setBorderWidthTop(0);
            } else {
                pStyle.setBorderWidthTop(getIntegerAttribute(pSource, "border-top"));
            }
            if (!frame.isBelow()) {
                pStyle.setBorderWidthBottom(0);
            } else {
                pStyle.setBorderWidthBottom(getIntegerAttribute(pSource, "border-bottom"));
            }
        } else {
            // With neither shorthand nor frame, each side is its own attribute or null.
            pStyle.setBorderWidthLeft(getIntegerAttribute(pSource, "border-left"));
            pStyle.setBorderWidthRight(getIntegerAttribute(pSource, "border-right"));
            pStyle.setBorderWidthTop(getIntegerAttribute(pSource, "border-top"));
            pStyle.setBorderWidthBottom(getIntegerAttribute(pSource, "border-bottom"));
        }

        // Padding follows the same pattern, without a frame. Example: cellpadding="3"
        // padding-left="1" gives left 1 and 3 on the other three sides.
        Integer cellPadding = getIntegerAttribute(pSource, "cellpadding");
        pStyle.setPaddingWidthLeft(getIntegerAttribute(pSource, "padding-left", cellPadding));
        pStyle.setPaddingWidthRight(getIntegerAttribute(pSource, "padding-right", cellPadding));
        pStyle.setPaddingWidthTop(getIntegerAttribute(pSource, "padding-top", cellPadding));
        pStyle.setPaddingWidthBottom(getIntegerAttribute(pSource, "padding-bottom", cellPadding));
    }

    /**
     * Writes an attribute only for properties the style owns, or for all of them when forced.
     * Inherited values stay off the element and come back on load through the parent element.
     */
    private void saveStyle(Element pTelement, TableStyle pStyle) {
        if (forceWriteAttributes || pStyle.hasOwnContentIsMarkup()) {
            setBooleanAttribute(pTelement, "markup", pStyle.getContentIsMarkup());
        }
        if (forceWriteAttributes || pStyle.hasOwnFontName()) {
            setStringAttribute(pTelement, "font", pStyle.getFontName());
        }
        if (forceWriteAttributes || pStyle.hasOwnFontIsBold()) {
            setBooleanAttribute(pTelement, "bold", pStyle.getFontIsBold());
        }
        if (forceWriteAttributes || pStyle.hasOwnFontIsItalic()) {
            setBooleanAttribute(pTelement, "italic", pStyle.getFontIsItalic());
        }
        if (forceWriteAttributes || pStyle.hasOwnFontSize()) {
            setIntegerAttribute(pTelement, "textsize", pStyle.getFontSize());
        }
        if (forceWriteAttributes || pStyle.hasOwnHorizontalAlignment()) {
            setEnumAttribute(HorizontalAlignment.class, pTelement, "align", pStyle.getHorizontalAlignment());
        }
        if (forceWriteAttributes || pStyle.hasOwnVerticalAlignment()) {
            setEnumAttribute(VerticalAlignment.class, pTelement, "valign", pStyle.getVerticalAlignment());
        }
        if (forceWriteAttributes || pStyle.hasOwnForegroundColor()) {
            setColorAttribute(pTelement, "color", pStyle.getForegroundColor());
        }
        if (forceWriteAttributes || pStyle.hasOwnBackgroundColor()) {
            setColorAttribute(pTelement, "bgcolor", pStyle.getBackgroundColor());
        }
        if (forceWriteAttributes || pStyle.hasOwnBorderColor()) {
            setColorAttribute(pTelement, "border-color", pStyle.getBorderColor());
        }
        // The frame is written only in forced mode. Otherwise unframed sides come out as per-side
        // widths of 0.
        if (forceWriteAttributes) {
            setFrameAttribute(pTelement, "frame", pStyle.getBorderFrame());
        }

        // A side is null when it is not owned and not forced; null means "say nothing" in the
        // comparison below.
        Integer borderWidthLeft = (forceWriteAttributes || pStyle.hasOwnBorderWidthLeft()) ? pStyle.getBorderWidthLeft() : null;
        Integer borderWidthRight = (forceWriteAttributes || pStyle.hasOwnBorderWidthRight()) ? pStyle.getBorderWidthRight() : null;
        Integer borderWidthTop = (forceWriteAttributes || pStyle.hasOwnBorderWidthTop()) ? pStyle.getBorderWidthTop() : null;
        Integer borderWidthBottom = (forceWriteAttributes || pStyle.hasOwnBorderWidthBottom()) ? pStyle.getBorderWidthBottom() : null;

        // If no side is present, no border attribute is written at all.
        if (borderWidthLeft != null || borderWidthRight != null || borderWidthTop != null || borderWidthBottom != null) {
            // The shorthand is used only when all four sides are present and equal, since null
            // matches only null in allEqual. Example: 1,1,1,1 becomes border="1"; left 1 with the
            // other sides unowned becomes border-left="1".
            if (allEqual(borderWidthLeft, borderWidthRight, borderWidthTop, borderWidthBottom)) {
                setIntegerAttribute(pTelement, "border", borderWidthLeft);
            } else {
                if (borderWidthLeft != null) {
                    setIntegerAttribute(pTelement, "border-left", borderWidthLeft);
                }
                if (borderWidthRight != null) {
                    setIntegerAttribute(pTelement, "border-right", borderWidthRight);
                }
                if (borderWidthTop != null) {
                    setIntegerAttribute(pTelement, "border-top", borderWidthTop);
                }
                if (borderWidthBottom != null) {
                    setIntegerAttribute(pTelement, "border-bottom", borderWidthBottom);
                }
                // In forced mode, unequal sides also get a border shorthand set to their largest
                // width. On load, the per-side attributes take precedence over it.
                if (forceWriteAttributes) {
                    setIntegerAttribute(pTelement, "border", Math.max(Math.max(borderWidthLeft, borderWidthRight), Math.max(borderWidthTop, borderWidthBottom)));
                }
            }
        }

        // Same scheme as the borders: sides not owned become null, equal sides collapse into
        // cellpadding, and unequal sides are written one by one.
        Integer paddingWidthLeft = (forceWriteAttributes || pStyle.hasOwnPaddingWidthLeft()) ? pStyle.getPaddingWidthLeft() : null;
        Integer paddingWidthRight = (forceWriteAttributes || pStyle.hasOwnPaddingWidthRight()) ? pStyle.getPaddingWidthRight() : null;
        Integer paddingWidthTop = (forceWriteAttributes || pStyle.hasOwnPaddingWidthTop()) ? pStyle.getPaddingWidthTop() : null;
        Integer paddingWidthBottom = (forceWriteAttributes || pStyle.hasOwnPaddingWidthBottom()) ? pStyle.getPaddingWidthBottom() : null;

        if (paddingWidthLeft != null || paddingWidthRight != null || paddingWidthTop != null || paddingWidthBottom != null) {
            if (allEqual(paddingWidthLeft, paddingWidthRight, paddingWidthTop, paddingWidthBottom)) {
                setIntegerAttribute(pTelement, "cellpadding", paddingWidthLeft);
            } else {
                if (paddingWidthLeft != null) {
                    setIntegerAttribute(pTelement, "padding-left", paddingWidthLeft);
                }
                if (paddingWidthRight != null) {
                    setIntegerAttribute(pTelement, "padding-right", paddingWidthRight);
                }
                if (paddingWidthTop != null) {
                    setIntegerAttribute(pTelement, "padding-top", paddingWidthTop);
                }
                if (paddingWidthBottom != null) {
                    setIntegerAttribute(pTelement, "padding-bottom", paddingWidthBottom);
                }
                // Forced mode adds a cellpadding set to the largest side, which load overrides
                // with the per-side values.
                if (forceWriteAttributes) {
                    setIntegerAttribute(pTelement, "cellpadding", Math.max(Math.max(paddingWidthLeft, paddingWidthRight), Math.max(paddingWidthTop, paddingWidthBottom)));
                }
            }
        }
    }

    /**
     * True when every value equals the first, where two nulls count as equal and null never equals
     * a number. An empty or null array counts as true.
     */
    private boolean allEqual(Integer... pValues) {
        if (pValues != null && pValues.length > 0) {
            Integer value = pValues[0];
            for (int i = 1; i < pValues.length; ++i) {
                Integer currValue = pValues[i];
                // The reference comparison catches two nulls, and equals is reached only when both
                // values are non-null.
                if (!(value == currValue || value != null && currValue != null && value.equals(currValue))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Null means absent. An attribute present with empty text returns the empty string, not null.
     */
    private static String getStringAttribute(Element pElement, String pName) {
        return pElement.hasAttribute(pName) ? pElement.getAttribute(pName) : null;
    }

    private static void setStringAttribute(Element pElement, String pName, String pValue) {
        if (pValue != null) {
            pElement.setAttribute(pName, pValue);
        }
    }
    /**
     * Any present text other than "true" (in any letter case) becomes FALSE, not null.
     */
    private static Boolean getBooleanAttribute(Element pElement, String pName) {
        return pElement.hasAttribute(pName) ? Boolean.valueOf(pElement.getAttribute(pName)) : null;
    }

    private static void setBooleanAttribute(Element pElement, String pName, Boolean pValue) {
        if (pValue != null) {
            pElement.setAttribute(pName, pValue.toString());
        }
    }

    private static Integer getIntegerAttribute(Element pElement, String pName) {
        return getIntegerAttribute(pElement, pName, null);
    }

    /**
     * pDefault is returned only when the attribute is missing. Present but non-numeric text throws
     * NumberFormatException instead of falling back.
     */
    private static Integer getIntegerAttribute(Element pElement, String pName, Integer pDefault) {
        return pElement.hasAttribute(pName) ? Integer.valueOf(pElement.getAttribute(pName)) : pDefault;
    }

    private static void setIntegerAttribute(Element pElement, String pName, Integer pValue) {
        if (pValue != null) {
            pElement.setAttribute(pName, pValue.toString());
        }
    }

    /**
     * The attribute text is upper-cased before EnumHelper.parseFromNameExact looks it up, so XML
     * values are written in lower case, matching setEnumAttribute.
     */
    private static <E extends Enum<E>> E getEnumAttribute(Class<E> pEnum, Element pElement, String pName) {
        return pElement.hasAttribute(pName) ? EnumHelper.parseFromNameExact(pEnum, pElement.getAttribute(pName).toUpperCase()) : null;
    }

    /**
     * Writes the constant's toString in lower case; pEnum is not used in the body.
     */
    private static <E extends Enum<E>> void setEnumAttribute(Class<E> pEnum, Element pElement, String pName, E pValue) {
        if (pValue != null) {
            pElement.setAttribute(pName, pValue.toString().toLowerCase());
        }
    }

    /**
     * Maps the frame keywords to TableCellFrame constants. Unknown text returns null, the same as
     * a missing attribute, so loadStyle treats it as having no frame.
     */
    private static TableCellFrame getFrameAttribute(Element pElement, String pName) {
        if (pElement.hasAttribute(pName)) {
            String frame = pElement.getAttribute(pName);
            if ("above".equals(frame)) {
                return TableCellFrame.ABOVE;
            } else if ("below".equals(frame)) {
                return TableCellFrame.BELOW;
            } else if ("lhs".equals(frame)) {
                return TableCellFrame.LEFT;
            } else if ("rhs".equals(frame)) {
                return TableCellFrame.RIGHT;
            } else if ("none".equals(frame)) {
                return TableCellFrame.NONE;
            } else if ("box".equals(frame)) {
                return TableCellFrame.BOXED;
            } else if ("hsides".equals(frame)) {
                return TableCellFrame.LINED;
            } else if ("vsides".equals(frame)) {
                return TableCellFrame.SIDED;
            } else if ("notabove".equals(frame)) {
                return TableCellFrame.NOT_ABOVE;
            } else if ("notbelow".equals(frame)) {
                return TableCellFrame.NOT_BELOW;
            } else if ("notleft".equals(frame)) {
                return TableCellFrame.NOT_LEFT;
            } else if ("notright".equals(frame)) {
                return TableCellFrame.NOT_RIGHT;
            } else if ("upperleft".equals(frame)) {
                return TableCellFrame.UPPER_LEFT;
            } else if ("upperright".equals(frame)) {
                return TableCellFrame.UPPER_RIGHT;
            } else if ("lowerleft".equals(frame)) {
                return TableCellFrame.LOWER_LEFT;
            } else if ("lowerright".equals(frame)) {
                return TableCellFrame.LOWER_RIGHT;
            }
        }
        return null;
    }

    /**
     * The inverse of getFrameAttribute; each constant maps to the keyword that getFrameAttribute
     * reads back. A null frame writes nothing.
     */
    private static void setFrameAttribute(Element pElement, String pName, TableCellFrame pFrame) {
        if (pFrame != null) {
            switch (pFrame) {
                case ABOVE: pElement.setAttribute(pName, "above"); break;
                case BELOW: pElement.setAttribute(pName, "below"); break;
                case LEFT: pElement.setAttribute(pName, "lhs"); break;
                case RIGHT: pElement.setAttribute(pName, "rhs"); break;
                case NONE: pElement.setAttribute(pName, "none"); break;
                case BOXED: pElement.setAttribute(pName, "box"); break;
                case LINED: pElement.setAttribute(pName, "hsides"); break;
                case SIDED: pElement.setAttribute(pName, "vsides"); break;
                case NOT_ABOVE: pElement.setAttribute(pName, "notabove"); break;
                case NOT_BELOW: pElement.setAttribute(pName, "notbelow"); break;
                case NOT_LEFT: pElement.setAttribute(pName, "notleft"); break;
                case NOT_RIGHT: pElement.setAttribute(pName, "notright"); break;
                case UPPER_LEFT: pElement.setAttribute(pName, "upperleft"); break;
                case UPPER_RIGHT: pElement.setAttribute(pName, "upperright"); break;
                case LOWER_LEFT: pElement.setAttribute(pName, "lowerleft"); break;
                case LOWER_RIGHT: pElement.setAttribute(pName, "lowerright"); break;
                // Reached only by a TableCellFrame constant not listed above, so a new constant
                // needs a case here and a keyword in getFrameAttribute.
                default: throw new IllegalStateException("unsupported case: "+pFrame);
            }
        }
    }

    /**
     * The text goes to ColorTool.parseColor with null as its second argument; a missing attribute
     * yields null without calling the parser.
     */
    private static Color getColorAttribute(Element pElement, String pName) {
        return pElement.hasAttribute(pName) ? ColorTool.parseColor(pElement.getAttribute(pName), null) : null;
    }

    /**
     * Text comes from ColorTool.encodeColor, which getColorAttribute reads back with
     * ColorTool.parseColor.
     */
    private static void setColorAttribute(Element pElement, String pName, Color pValue) {
        if (pValue != null) {
            pElement.setAttribute(pName, ColorTool.encodeColor(pValue));
        }
    }

    /**
     * Called once at the start of every load to get an empty model. Subclasses may override it to
     * return another TableData; the default builds a TableDataImpl using the current default
     * style.
     */
    public TableData<T> createData() {
        return new TableDataImpl<T>(defaultStyle);
    }
}
