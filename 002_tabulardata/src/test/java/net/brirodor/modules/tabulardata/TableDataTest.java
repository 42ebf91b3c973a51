/*
 * Unit tests for the tabular data model: building and reshaping a workbook of sheets, the name and
 * range checks that throw IllegalArgumentException, how a style value resolves along the chain of
 * workbook, sheet, column, row and cell, the merge rules between styles, and the line printed by
 * VersionInfo.main. The helpers grid and names turn a sheet or a workbook into one string or list,
 * so a single assertion checks a whole shape.
 */
package net.brirodor.modules.tabulardata;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class TableDataTest {

	static String grid(TableSheet<String> pSheet) {
		StringBuilder lResult = new StringBuilder();
		for (int r = 0; r < pSheet.getRowCount(); r++) {
			for (int c = 0; c < pSheet.getColumnCount(); c++) {
				// Column 0 of row 0 gets no prefix, column 0 of later rows gets ';' and other
				// columns get ','. So rows (a, b) and (c, d) give "a,b;c,d".
				lResult.append(c == 0 ? (r == 0 ? "" : ";") : ",").append(pSheet.getCell(r, c).getValue());
			}
		}
		return lResult.toString();
	}

	static List<String> names(TableData<String> pData) {
		List<String> lNames = new ArrayList<>();
		for (TableSheet<String> lSheet : pData.getSheets()) {
			lNames.add(lSheet.getName());
		}
		return lNames;
	}

	@Test
	void buildWorkbook() {
		// The trace below shows the first argument is the column count and the second the row
		// count: one sheet named "Sheet" with 2 columns and 1 row of "v".
		TableDataImpl<String> lData = new TableDataImpl<>(2, 1, "v");
		assertEquals("Sheet 1", lData.addSheet().getName());
		lData.insertSheetAt(0, "First", 0, 0, null);
		lData.renameSheet(2, "Last one");
		// Before this line the order is First, Sheet, Last one. Moving index 0 to index 2 gives
		// Sheet, Last one, First.
		lData.moveSheet(0, 2);
		assertEquals(List.of("Sheet", "Last one", "First"), names(lData));
		lData.setSheetActive("First");
		assertEquals("First", lData.getActiveSheet().getName());
		lData.removeSheet("First");
		lData.removeSheet(1);
		assertEquals(List.of("Sheet"), names(lData));

		TableSheet<String> lSheet = lData.getSheet(0);
		lSheet.addRow("b");
		lSheet.insertRowAt(0, "a");
		lSheet.getCell(1, 1).setValue("w");
		lSheet.addColumn("z");
		// The second argument is an offset. Column 2 ("z") moves two places left to index 0,
		// giving rows z,a,a / z,v,w / z,b,b. Removing column 1 then leaves z,a / z,w / z,b.
		lSheet.moveColumn(2, -2);
		lSheet.removeColumn(1);
		lSheet.moveRow(2, -1);
		assertEquals("z,a;z,b;z,w", grid(lSheet));
		// Column 1 already reads a, b, w in ascending order. The call with false is expected to
		// return false and leave the rows alone, while the call with true reverses them and
		// returns true.
		assertFalse(lSheet.sortRowsByColumnValues(1, Comparator.naturalOrder(), false));
		assertTrue(lSheet.sortRowsByColumnValues(1, Comparator.naturalOrder(), true));
		assertEquals("z,w;z,b;z,a", grid(lSheet));
		// The 3 rows × 2 columns become 2 rows × 3 columns.
		lSheet.transpose();
		assertEquals("z,z,z;w,b,a", grid(lSheet));
		lSheet.removeRow(0);
		assertEquals("w,b,a", grid(lSheet));
	}

	@Test
	void sheetRulesAndErrors() {
		// The no-argument constructor makes no sheet, so after one addSheet the count is 1.
		TableDataImpl<String> lData = new TableDataImpl<>();
		lData.addSheet("Data");
		assertThrows(IllegalArgumentException.class, () -> lData.addSheet("Data"));
		// Names starting with a digit are refused, and a one-letter name is refused by
		// renameSheet.
		assertThrows(IllegalArgumentException.class, () -> lData.addSheet("1st"));
		assertThrows(IllegalArgumentException.class, () -> lData.renameSheet(0, "x"));
		assertThrows(IllegalArgumentException.class, () -> lData.getSheet(1));
		// Removing a name that is not present is silently ignored.
		lData.removeSheet("unknown");
		assertEquals(1, lData.getSheetCount());
		TableSheet<String> lSheet = lData.getSheet(0);
		// A new sheet has no rows or columns, so any cell access and any insert past row 0 throw.
		assertThrows(IllegalArgumentException.class, () -> lSheet.getCell(0, 0));
		assertThrows(IllegalArgumentException.class, () -> lSheet.insertRowAt(1));
		lSheet.addColumn();
		assertThrows(IllegalArgumentException.class, () -> lSheet.moveColumn(0, 1));
		// 2001 is refused as a width. The GUI test shows 2000 as the largest width kept.
		assertThrows(IllegalArgumentException.class, () -> lSheet.getColumn(0).setWidth(2001));
	}

	@Test
	void stylesResolveAlongTheChain() {
		TableDataImpl<String> lData = new TableDataImpl<>(2, 2, null);
		TableSheet<String> lSheet = lData.getSheet(0);
		TableStyle[] lLevels = { lData.getStyle(), lSheet.getStyle(), lSheet.getColumn(1).getStyle(), lSheet.getRow(1).getStyle(), lSheet.getCell(1, 1).getStyle() };
		// The cell style is fetched once, yet it reflects every later change at any level, so
		// values are resolved when read.
		TableStyleInfo lCell = lSheet.getCell(1, 1).getStyle();
		for (int i = 0; i < lLevels.length; i++) {
			lLevels[i].setFontSize(20 + i);
			assertEquals(20 + i, lCell.getFontSize());
		}
		// Cell (0,1) has no own, row 0 or cell value, so it falls back to column 1's 22. Cell
		// (1,0) takes row 1's 23.
		assertEquals(22, lSheet.getCell(0, 1).getStyle().getFontSize());
		assertEquals(23, lSheet.getCell(1, 0).getStyle().getFontSize());
		for (int i = lLevels.length - 1; i >= 0; i--) {
			lLevels[i].setFontSize(null);
			// After clearing level i the cell falls back to level i-1's value 20+(i-1), that is
			// 19+i. Clearing the workbook level leaves the default.
			assertEquals(i == 0 ? TableStyleImpl.DEFAULT_FONT_SIZE : 19 + i, lCell.getFontSize());
		}
		assertThrows(IllegalArgumentException.class, () -> new TableStyleChain(new TableStyleImpl(), null).setFontSize(null));
	}

	@Test
	void styleMergeRules() {
		TableStyleImpl lA = new TableStyleImpl();
		lA.setFontIsBold(true);
		lA.setFontSize(20);
		lA.setCustomProperty("k", "a");
		TableStyleImpl lB = new TableStyleImpl();
		lB.setFontIsBold(true);
		lB.setFontSize(30);
		lB.setForegroundColor(Color.RED);

		TableStyle lCurrent = new TableStyleChain(new TableStyleImpl(), TableStyleImpl.DEFAULT);
		lCurrent.adaptTo(lA);
		assertEquals("a", lCurrent.getCustomProperty("k"));
		// Only values that are equal in both styles stay own. Bold is true in both and is kept;
		// size 20 vs 30, foreground (only in lB) and "k" (only in lA) are dropped.
		lCurrent.unifyForMultiSelection(lB);
		assertTrue(lCurrent.hasOwnFontIsBold());
		assertFalse(lCurrent.hasOwnFontSize() || lCurrent.hasOwnForegroundColor() || lCurrent.hasOwnCustomProperty("k"));

		TableStyleImpl lAfter = new TableStyleImpl();
		lAfter.adaptTo(lCurrent);
		lAfter.setFontIsBold(null);
		lAfter.setFontIsItalic(true);
		// lB drops bold, which the edit cleared, and gains italic. It keeps its size 30 and its
		// red foreground, which the unified style did not hold.
		lB.applyMultiSelectionEdit(lCurrent, lAfter);
		assertFalse(lB.hasOwnFontIsBold());
		assertEquals(Boolean.TRUE, lB.getFontIsItalic());
		assertEquals(30, lB.getFontSize());
		assertEquals(Color.RED, lB.getForegroundColor());

		TableStyleImpl lCol = new TableStyleImpl();
		lCol.setFontSize(9);
		// lCol keeps its own size 9 and reports bold TRUE from lA.
		lCol.inheritFrom(lA);
		assertEquals(9, lCol.getFontSize());
		assertEquals(Boolean.TRUE, lCol.getFontIsBold());

		lCol.setBorderWidthTop(1);
		lCol.setBorderWidthLeft(0);
		// Top width 1 with left width 0 yields ABOVE, so a zero width counts as no border on that
		// side.
		assertEquals(TableCellFrame.ABOVE, lCol.getBorderFrame());
		assertEquals(TableCellFrame.NONE, TableStyleImpl.DEFAULT.getBorderFrame());
	}

	@Test
	void versionInfoMainPrintsVersionLine() {
		PrintStream lOut = System.out;
		ByteArrayOutputStream lBuffer = new ByteArrayOutputStream();
		// Output is redirected into a buffer. The finally block restores System.out even if main
		// throws, and trim strips the line ending.
		System.setOut(new PrintStream(lBuffer, true));
		try {
			VersionInfo.main(new String[0]);
		} finally {
			System.setOut(lOut);
		}
		assertEquals(VersionInfo.COMPANY + ": Version=0.16.645, Status=alpha, Created=" + VersionInfo.CREATED, lBuffer.toString().trim());
	}
}
