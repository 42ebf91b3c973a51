package net.brirodor.modules.tabulardata.gui;

import javax.swing.table.AbstractTableModel;

import net.brirodor.modules.tabulardata.TableCell;
import net.brirodor.modules.tabulardata.TableSheet;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;

/**
 * Table model for a data model sheet type.
 */
public class TableSheetTableModel<T> extends AbstractTableModel {

	private static final Logger logger = Logger.getLogger(TableSheetTableModel.class);
	private static final long serialVersionUID = -5448370001564126098L;

	private final TableSheet<T> mSheet;

	public TableSheetTableModel(TableSheet<T> pSheet) {
		mSheet = ArgumentTool.nonNullArgument(pSheet, "pSheet");
	}

	public final TableSheet<T> getSheet() {
		return mSheet;
	}

	public final int getColumnCount() {
		return mSheet.getColumnCount();
	}

	public final int getRowCount() {
		return mSheet.getRowCount();
	}

	/**
	 * Yields the cell itself, not its value; the style renderer reads style and text from it.
	 */
	public final Object getValueAt(int pRow, int pColumn) {
		return mSheet.getCell(pRow, pColumn);
	}

	@Override
	public boolean isCellEditable(int pRow, int pColumn) {
		// Every cell is editable.
		return true;
	}

	@Override
	public void setValueAt(Object pValue, int pRow, int pColumn) {
		try {
			TableCell<T> theCell = mSheet.getCell(pRow, pColumn);
			// The cast to T is erased, so the class of the cell's present value stands in for T. A
			// ClassCastException is logged and the edit dropped without notifying listeners.
			T theOldValue = theCell.getValue();
			@SuppressWarnings({ "unchecked" }) T theValue = (T) (theOldValue == null ? pValue : theOldValue.getClass().cast(pValue));
			theCell.setValue(theValue);
			fireTableCellUpdated(pRow, pColumn);

		} catch (ClassCastException e) {
			logger.warn("could not set value into table cell", e);
		}
	}
}
