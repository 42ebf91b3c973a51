/*
 * Round-trip tests for the XML form of a workbook through TableDataXmlHelperString. A workbook is
 * saved to bytes or text, loaded back and compared with equals. Other tests feed table markup
 * straight to load and expect SAXException for input the schema refuses. The rest check that
 * forced attributes resolve to the same style values, that colgroup attributes pass to their
 * columns, and that the encoding and cell values kept as XML subtrees survive. JUnit makes a new
 * instance for each test by default, so helper settings do not leak between tests.
 */
package net.brirodor.modules.tabulardata;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.Charset;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

class TableDataXmlTest {

	private final TableDataXmlHelperString helper = new TableDataXmlHelperString();

	/**
	 * Covers a setting at each level: workbook font size, sheet grid, row height and background,
	 * column width and border, row height and alignment, and cell style. The second sheet is made
	 * active.
	 */
	private static TableDataImpl<String> workbook() {
		TableDataImpl<String> lData = new TableDataImpl<>(2, 2, "x");
		lData.getStyle().setFontSize(14);
		TableSheet<String> lSheet = lData.addSheet("Second one");
		lSheet.setShowGrid(false);
		lSheet.setDefaultRowHeight(20);
		lSheet.getStyle().setBackgroundColor(new Color(1, 2, 3));
		lSheet.addColumn();
		lSheet.addColumn();
		lSheet.getColumn(0).setWidth(120);
		lSheet.getColumn(1).getStyle().setBorderWidthLeft(2);
		// The value mixes <, &, quotes, CR LF and leading and trailing spaces to test escaping and
		// whitespace.
		lSheet.addRow(" a <b> & \"c\"\r\n  d ");
		lSheet.getRow(0).setHeight(30);
		lSheet.getRow(0).getStyle().setVerticalAlignment(VerticalAlignment.TOP);
		// An empty value, written as an empty tag when setSaveEmptyValueAsEmptyTag is on.
		lSheet.getCell(0, 1).setValue("");
		lSheet.getCell(0, 1).getStyle().setFontIsBold(true);
		lSheet.getCell(0, 1).getStyle().setPaddingWidthTop(4);
		lData.setSheetActive(1);
		return lData;
	}

	private byte[] save(TableData<String> pData) throws Exception {
		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		helper.save(pData, lOut, "test.xml");
		return lOut.toByteArray();
	}

	@Test
	void saveAndLoadBackEqual() throws Exception {
		helper.setSaveEmptyValueAsEmptyTag(true);
		TableDataImpl<String> lData = workbook();
		TableData<String> lLoaded = helper.load(new ByteArrayInputStream(save(lData)));
		// The loaded copy holds "\n" where "\r\n" was saved, so the original is changed to match
		// before the whole workbook is compared.
		lData.getSheet(1).getCell(0, 0).setValue(" a <b> & \"c\"\n  d ");
		assertEquals(lData, lLoaded);
		assertEquals("Second one", lLoaded.getActiveSheet().getName());
		// Cell (0,1) reports the background set on its sheet, resolved through the chain after
		// loading.
		assertEquals(new Color(1, 2, 3), lLoaded.getSheet(1).getCell(0, 1).getStyle().getBackgroundColor());
	}

	@Test
	void schemaRefusesBrokenFiles() throws Exception {
		assertNotNull(helper.load(new StringReader("<html><body><table id='ab'><tr><th/><td/></tr></table></body></html>")));
		// Each entry breaks one rule: a width of 5000, an id starting with a digit or ending in a
		// space, an unknown alignment, a non-boolean bold, a border of 101, a colgroup after a tr,
		// or a p inside a tr.
		String[] lBroken = { "<table id='ab' column-width='5000'/>", "<table id='1st'/>", "<table id='ab '/>", "<table textsize='2'/>", "<table><tr><td align='middle'/></tr></table>",
				"<table><colgroup><col bold='yes'/></colgroup></table>", "<table><tr><td border='101'/></tr></table>", "<table><tr/><colgroup/></table>", "<table><tr><p/></tr></table>" };
		for (String lTable : lBroken) {
			// The last argument names the input in the failure message.
			assertThrows(SAXException.class, () -> helper.load(new StringReader("<html><body>" + lTable + "</body></html>")), lTable);
		}
	}

	@Test
	void forcedAttributesAreValidAndResolveAlike() throws Exception {
		helper.setForceWriteAttributes(true);
		TableDataImpl<String> lData = workbook();
		TableData<String> lLoaded = helper.load(new ByteArrayInputStream(save(lData)));
		TableStyleInfo lCell = lLoaded.getSheet(1).getCell(0, 1).getStyle();
		// With forced attributes the cell holds its own font name, yet each resolved value matches
		// the unforced save: LEFT from column 1's border, size 14 from the workbook, TOP from row
		// 0.
		assertTrue(lCell.hasOwnFontName());
		assertEquals(TableCellFrame.LEFT, lCell.getBorderFrame());
		assertEquals(4, lCell.getPaddingWidthTop());
		assertEquals(0, lCell.getPaddingWidthLeft());
		assertEquals(14, lCell.getFontSize());
		assertEquals(VerticalAlignment.TOP, lCell.getVerticalAlignment());
	}

	@Test
	void colgroupStylePassesToItsColumns() throws Exception {
		TableData<String> lData = helper.load(new StringReader("<html><body><table id='ab'><colgroup bold='true' frame='lhs' border='3'><col bold='false'/><col/></colgroup>"
				+ "<colgroup><col/></colgroup><tr><td/></tr></table></body></html>"));
		TableSheet<String> lSheet = lData.getSheet(0);
		assertEquals(Boolean.FALSE, lSheet.getColumn(0).getStyle().getFontIsBold());
		// The first col overrides the colgroup's bold with false, while column 1 takes bold TRUE
		// and the lhs frame from its colgroup. Column 2 sits in a colgroup without attributes.
		assertEquals(Boolean.TRUE, lSheet.getCell(0, 1).getStyle().getFontIsBold());
		assertEquals(TableCellFrame.LEFT, lSheet.getColumn(1).getStyle().getBorderFrame());
		assertFalse(lSheet.getColumn(2).getStyle().hasOwnFontIsBold());
	}

	@Test
	void encodingAndXmlSubtreeValues() throws Exception {
		// One column and two rows. Both characters exist in windows-1252, so they can be written
		// as plain bytes.
		TableDataImpl<String> lData = new TableDataImpl<>(1, 2, "\u00fc\u20ac");
		lData.getSheet(0).getCell(1, 0).setValue("a <b>x</b> c&amp;");
		helper.setTreatCellValueAsXmlSubTree(true);
		// "Cp1252" is Java's alias; the header is expected to carry the canonical name
		// windows-1252.
		helper.getSerializer().setEncoding("Cp1252");
		byte[] lBytes = save(lData);
		String lText = new String(lBytes, Charset.forName("windows-1252"));
		assertTrue(lText.contains("encoding=\"windows-1252\"") && lText.contains("\u00fc\u20ac") && lText.contains("<b>x</b>"), lText);
		assertEquals(lData, helper.load(new ByteArrayInputStream(lBytes)));
		// With subtree mode off the markup is saved as escaped text, and the value must still load
		// back unchanged.
		helper.setTreatCellValueAsXmlSubTree(false);
		StringWriter lOut = new StringWriter();
		helper.save(lData, lOut, null);
		assertEquals(lData, helper.load(new StringReader(lOut.toString())));
	}
}
