/*
 * Swing tests for the GUI layer over a sheet. TableSheetTableModel shows a sheet in a JTable and
 * writes edits and column widths back, and TableRowHeightEnforcer applies stored widths and
 * heights. TableStyleCellRenderer draws a cell with its resolved style, TableSheetListModel raises
 * list events for sheets, and the size and style dialogs yield values only when OK is pressed.
 * Table setup runs on the event thread through invokeAndWait. The dialog tests start
 * clickWhenShown before setVisible(true) and then read the dialog's result.
 */
package net.brirodor.modules.tabulardata.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import net.brirodor.modules.tabulardata.HorizontalAlignment;
import net.brirodor.modules.tabulardata.TableDataImpl;
import net.brirodor.modules.tabulardata.TableSheet;
import net.brirodor.modules.tabulardata.TableStyle;
import net.brirodor.modules.tabulardata.TableStyleChain;
import net.brirodor.modules.tabulardata.TableStyleImpl;
import net.brirodor.modules.tabulardata.TableStyleLevel;

/**
 * Each test fails after 30 seconds, for example if a dialog is never closed.
 */
@Timeout(30)
class TableGuiTest {

	@Test
	void sheetShowsInJTableWithStylesAndSizes() throws Exception {
		TableDataImpl<String> lData = new TableDataImpl<>(2, 2, "x");
		TableSheet<String> lSheet = lData.getSheet(0);
		lSheet.getColumn(1).setWidth(150);
		lSheet.getRow(1).setHeight(40);
		lSheet.getCell(0, 1).setValue("a b\nc");
		lSheet.getCell(0, 1).getStyle().setHorizontalAlignment(HorizontalAlignment.RIGHT);
		lSheet.getColumn(1).getStyle().setFontIsBold(true);
		List<Integer> lOldWidths = new ArrayList<>();
		JTable lTable = new JTable();
		TableSheetTableModel<String> lModel = new TableSheetTableModel<>(lSheet);
		SwingUtilities.invokeAndWait(() -> {
			lTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// The enforcer is registered before setModel, so it sees the model property change.
			// Its callback records each column's width from before a change.
			lTable.addPropertyChangeListener(new TableRowHeightEnforcer(lTable, null, (pColumn, pOld) -> lOldWidths.add(pOld)));
			lTable.setModel(lModel);
		});
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(150, lTable.getColumnModel().getColumn(1).getWidth());
			assertEquals(40, lTable.getRowHeight(1));
			lTable.getColumnModel().getColumn(0).setWidth(5000);
			lTable.getColumnModel().getColumn(1).setWidth(60);
		});
		// The table's 5000 is stored as 2000, the sheet's upper limit. The callback saw the old
		// widths 80 and 150.
		assertEquals(2000, lSheet.getColumn(0).getWidth());
		assertEquals(60, lSheet.getColumn(1).getWidth());
		assertEquals(List.of(80, 150), lOldWidths);

		// The model returns the cell object, not its value, so the renderer gets the whole cell
		// with its style.
		assertSame(lSheet.getCell(0, 1), lModel.getValueAt(0, 1));
		lModel.setValueAt("y", 1, 0);
		assertEquals("y", lSheet.getCell(1, 0).getValue());
		TableSheet<Integer> lNumbers = new TableDataImpl<>(1, 1, 7).getSheet(0);
		new TableSheetTableModel<>(lNumbers).setValueAt("8", 0, 0);
		// setValueAt with text on an Integer sheet is expected to leave the 7 unchanged.
		assertEquals(7, lNumbers.getCell(0, 0).getValue(), "text refused in a number cell");

		// Right alignment comes from the cell, bold from column 1, and the white background from
		// the resolved style. Text becomes HTML, with a space as &nbsp; and a newline as <br>.
		JLabel lLabel = (JLabel) new TableStyleCellRenderer<String>().getTableCellRendererComponent(lTable, lModel.getValueAt(0, 1), false, false, 0, 1);
		assertEquals(SwingConstants.RIGHT, lLabel.getHorizontalAlignment());
		assertTrue(lLabel.getFont().isBold());
		assertEquals(Color.WHITE, lLabel.getBackground());
		assertEquals("<html><body>a&nbsp;b<br>c</body></html>", lLabel.getText());

		TableSheetListModel<String> lList = new TableSheetListModel<>(lData);
		List<String> lEvents = new ArrayList<>();
		lList.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent pEvent) { lEvents.add("+" + pEvent.getIndex0()); }
			public void intervalRemoved(ListDataEvent pEvent) { lEvents.add("-" + pEvent.getIndex0()); }
			public void contentsChanged(ListDataEvent pEvent) { lEvents.add("*" + pEvent.getIndex0()); }
		});
		lData.addSheet("Two");
		lList.notifySheetAdded(1);
		assertEquals(2, lList.getSize());
		assertSame(lData.getSheet(1), lList.getElementAt(1));
		// Only "+1" is recorded, so addSheet alone raises no list event and the caller must call
		// notifySheetAdded.
		assertEquals(List.of("+1"), lEvents);
	}

	/**
	 * Clicks, once the dialog shows, first the buttons named in <i>pClicks</i>, by their texts.
	 */
	private static void clickWhenShown(Class<? extends Dialog> pDialogClass, String... pClicks) {
		// A Swing timer fires on the event thread every 50 ms. It stops on finding the showing
		// dialog, so the buttons are clicked only once.
		Timer lTimer = new Timer(50, null);
		lTimer.addActionListener(pEvent -> {
			for (Window lWindow : Window.getWindows()) {
				if (pDialogClass.isInstance(lWindow) && lWindow.isShowing()) {
					lTimer.stop();
					for (String lText : pClicks) {
						find(lWindow, lText).doClick();
					}
				}
			}
		});
		lTimer.start();
	}

	/**
	 * Searches the component tree depth-first and returns the first button whose text matches
	 * exactly, or null.
	 */
	private static AbstractButton find(Container pContainer, String pText) {
		for (Component lChild : pContainer.getComponents()) {
			if (lChild instanceof AbstractButton && pText.equals(((AbstractButton) lChild).getText())) {
				return (AbstractButton) lChild;
			}
			AbstractButton lFound = lChild instanceof Container ? find((Container) lChild, pText) : null;
			if (lFound != null) {
				return lFound;
			}
		}
		return null;
	}

	@Test
	void cellSizeDialogReturnsValuesOnOkOnly() {
		TableCellSizeDialog lDialog = new TableCellSizeDialog(null, TableStyleLevel.CELL);
		// Width 120 and no row height. After OK, getRowHeight stays null.
		lDialog.setCellSize(120, null);
		clickWhenShown(TableCellSizeDialog.class, "OK");
		lDialog.setVisible(true);
		assertTrue(lDialog.isValid());
		assertEquals(120, lDialog.getColumnWidth());
		assertNull(lDialog.getRowHeight());

		lDialog = new TableCellSizeDialog(null, TableStyleLevel.ROW);
		clickWhenShown(TableCellSizeDialog.class, "Cancel");
		lDialog.setVisible(true);
		assertFalse(lDialog.isValid());
	}

	@Test
	void styleDialogReturnsEditedStyleOnOkOnly() {
		TableStyleImpl lOwn = new TableStyleImpl();
		lOwn.setFontIsBold(true);
		lOwn.setFontSize(20);
		lOwn.setBackgroundColor(Color.RED);
		lOwn.setBorderWidthLeft(3);
		lOwn.setCustomProperty("k", "v");
		TableStyle lStyle = new TableStyleChain(lOwn, TableStyleImpl.DEFAULT);

		TableStyleDialog lDialog = new TableStyleDialog(null, TableStyleLevel.CELL);
		lDialog.setStyle(lStyle);
		// Expected after Bold, Italic and OK: bold is no longer own, italic is FALSE, and the
		// untouched size, background, left border and custom property keep their values.
		clickWhenShown(TableStyleDialog.class, "Bold", "Italic", "OK");
		lDialog.setVisible(true);
		assertTrue(lDialog.isValid());
		TableStyle lResult = lDialog.getStyle();
		assertFalse(lResult.hasOwnFontIsBold() || lResult.hasOwnFontName() || lResult.hasOwnForegroundColor());
		assertEquals(Boolean.FALSE, lResult.getFontIsItalic());
		assertEquals(20, lResult.getFontSize());
		assertEquals(Color.RED, lResult.getBackgroundColor());
		assertEquals(3, lResult.getBorderWidthLeft());
		assertEquals("v", lResult.getCustomProperty("k"));

		lDialog = new TableStyleDialog(null, TableStyleLevel.DEFAULT);
		lDialog.setStyle(new TableStyleChain(new TableStyleImpl(), TableStyleImpl.DEFAULT));
		clickWhenShown(TableStyleDialog.class, "OK");
		lDialog.setVisible(true);
		// With an empty own style at DEFAULT level, OK is expected to give a style equal to new
		// TableStyleImpl(true).
		assertEquals(new TableStyleImpl(true), lDialog.getStyle());

		lDialog = new TableStyleDialog(null, TableStyleLevel.SHEET);
		lDialog.setStyle(lStyle);
		clickWhenShown(TableStyleDialog.class, "Cancel");
		lDialog.setVisible(true);
		assertFalse(lDialog.isValid());
		// After Cancel the dialog is not valid and returns no style.
		assertNull(lDialog.getStyle());
	}
}
