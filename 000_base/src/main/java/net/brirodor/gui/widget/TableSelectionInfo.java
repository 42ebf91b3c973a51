package net.brirodor.gui.widget;

import javax.swing.JTable;

/**
 * A snapshot of the selection of a table with cell selection: the selected cells are the
 * selected rows crossed with the selected columns. A <code>null</code> table has no data and
 * no selection.
 */
public class TableSelectionInfo {

	private final int rowCount;
	private final int columnCount;
	private final int[] selectedRows;
	private final int[] selectedColumns;

	/**
	 * @param pTable the table, or <code>null</code>.
	 */
	public TableSelectionInfo(JTable pTable) {
		if (pTable == null) {
			rowCount = 0;
			columnCount = 0;
			selectedRows = new int[0];
			selectedColumns = new int[0];
		} else {
			rowCount = pTable.getRowCount();
			columnCount = pTable.getColumnCount();
			final int[] lRows = pTable.getSelectedRows();
			final int[] lColumns = pTable.getSelectedColumns();
			// a selection needs both a row and a column
			final boolean lHasSelection = lRows.length > 0 && lColumns.length > 0;
			selectedRows = lHasSelection ? lRows : new int[0];
			selectedColumns = lHasSelection ? lColumns : new int[0];
		}
	}

	/**
	 * @return the number of rows of the table.
	 */
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * @return the number of columns of the table.
	 */
	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * @return whether the table has at least one cell.
	 */
	public boolean hasData() {
		return rowCount > 0 && columnCount > 0;
	}

	/**
	 * @return whether at least one cell is selected.
	 */
	public boolean hasSelection() {
		return selectedRows.length > 0;
	}

	/**
	 * @return the number of selected rows.
	 */
	public int getSelectedRows() {
		return selectedRows.length;
	}

	/**
	 * @return the number of selected columns.
	 */
	public int getSelectedColumns() {
		return selectedColumns.length;
	}

	/**
	 * @return the lowest selected row, or -1 without a selection.
	 */
	public int getSelectedRow() {
		return hasSelection() ? selectedRows[0] : -1;
	}

	/**
	 * @return the lowest selected column, or -1 without a selection.
	 */
	public int getSelectedColumn() {
		return hasSelection() ? selectedColumns[0] : -1;
	}

	/**
	 * @return whether whole columns are selected, that is every row.
	 */
	public boolean isFullColumnSelection() {
		return hasSelection() && selectedRows.length == rowCount;
	}

	/**
	 * @return whether whole rows are selected, that is every column.
	 */
	public boolean isFullRowSelection() {
		return hasSelection() && selectedColumns.length == columnCount;
	}

	/**
	 * @return whether every cell is selected.
	 */
	public boolean isFullTableSelected() {
		return isFullRowSelection() && isFullColumnSelection();
	}

	/**
	 * @return whether exactly one cell is selected.
	 */
	public boolean isSingleCellSelection() {
		return selectedRows.length == 1 && selectedColumns.length == 1;
	}

	/**
	 * @return whether exactly one whole row is selected.
	 */
	public boolean isSingleFullRowSelection() {
		return isFullRowSelection() && selectedRows.length == 1;
	}

	/**
	 * @return whether exactly one whole column is selected.
	 */
	public boolean isSingleFullColumnSelection() {
		return isFullColumnSelection() && selectedColumns.length == 1;
	}

	/**
	 * @return whether the selection is one block of k rows and k columns, k at least 2.
	 */
	public boolean isSelectionSquare() {
		return selectedRows.length >= 2 && selectedRows.length == selectedColumns.length
				&& isContiguous(selectedRows) && isContiguous(selectedColumns);
	}

	private static boolean isContiguous(int[] pIndexes) {
		return pIndexes[pIndexes.length - 1] - pIndexes[0] == pIndexes.length - 1;
	}
}
