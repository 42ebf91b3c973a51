package net.brirodor.modules.tabulardata;

import java.util.Comparator;

import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.filter.Filter;

/**
 * A named sheet of rows and columns of cells. Column and row indexes start at 0; an invalid index
 * throws {@link IllegalArgumentException}.
 *
 * @param <T> the type of the cell values
 */
public interface TableSheet<T> extends TableElement {

	/**
	 * @return the name, unique within its document.
	 */
	String getName();

	/**
	 * @return whether the grid lines are shown.
	 */
	boolean isShowGrid();

	/**
	 * @param pbShowGrid whether the grid lines are shown.
	 */
	void setShowGrid(boolean pbShowGrid);

	/**
	 * @return the width of new columns.
	 */
	int getDefaultColumnWidth();

	/**
	 * @param pnDefaultColumnWidth the width of new columns.
	 */
	void setDefaultColumnWidth(int pnDefaultColumnWidth);

	/**
	 * @return the height of new rows.
	 */
	int getDefaultRowHeight();

	/**
	 * @param pnDefaultRowHeight the height of new rows.
	 */
	void setDefaultRowHeight(int pnDefaultRowHeight);

	/**
	 * @return the number of columns
	 */
	int getColumnCount();

	/**
	 * @return the number of rows
	 */
	int getRowCount();

	/**
	 * @return the columns, left to right
	 */
	ReadOnlyList<TableColumn> getColumns();

	/**
	 * @return the rows, top down
	 */
	ReadOnlyList<TableRow> getRows();

	/**
	 * @return the column at the index
	 */
	TableColumn getColumn(int pnColIndex);

	/**
	 * @return the row at the index
	 */
	TableRow getRow(int pnRowIndex);

	/**
	 * @return the cells of the row, left to right.
	 */
	Iterable<TableCell<T>> getRowCells(int pnRowIndex);

	/**
	 * @return the cell at the row and column
	 */
	TableCell<T> getCell(int pnRowIndex, int pnColIndex);

	/**
	 * @return the number of cells the filter accepts.
	 */
	int getCellCount(Filter<TableCell<T>> pFilter);

	/**
	 * @return all cells, row by row.
	 */
	Iterable<TableCell<T>> getAllCellsByRowAndColumn();

	/**
	 * Appends a column of empty cells.
	 */
	TableColumn addColumn();

	/**
	 * @param pDefaultValue the value of the new cells.
	 */
	TableColumn addColumn(T pDefaultValue);

	/**
	 * Appends a row of empty cells.
	 */
	TableRow addRow();

	/**
	 * @param pDefaultValue the value of the new cells.
	 */
	TableRow addRow(T pDefaultValue);

	/**
	 * @param pnColIndex the index of the new column, up to the column count (append).
	 */
	TableColumn insertColumnAt(int pnColIndex);

	/**
	 * Inserts a column whose cells hold the value.
	 */
	TableColumn insertColumnAt(int pnColIndex, T pDefaultValue);

	/**
	 * @param pnRowIndex the index of the new row, up to the row count (append).
	 */
	TableRow insertRowAt(int pnRowIndex);

	/**
	 * Inserts a row whose cells hold the value.
	 */
	TableRow insertRowAt(int pnRowIndex, T pDefaultValue);

	/**
	 * @param pnOffset the number of places to move, negative to the left.
	 */
	void moveColumn(int pnColIndex, int pnOffset);

	/**
	 * @param pnOffset the number of places to move, negative upwards.
	 */
	void moveRow(int pnRowIndex, int pnOffset);

	/**
	 * Swaps rows and columns.
	 */
	void transpose();

	/**
	 * Removes the column and its cells.
	 */
	void removeColumn(int pnColIndex);

	/**
	 * Removes the row and its cells.
	 */
	void removeRow(int pnRowIndex);

	/**
	 * Takes the column widths and row heights of another sheet where both have the column or row.
	 *
	 * @param pOther the other sheet, or <code>null</code> (nothing happens).
	 */
	void adaptColumnWidthsAndRowHeightsFrom(TableSheet<?> pOther);

	/**
	 * Sorts the rows stably by the values of a column.
	 *
	 * @param pbReverse whether to reverse the order when sorting changes nothing.
	 * @return whether the order of the rows changed.
	 */
	boolean sortRowsByColumnValues(int pnColumn, Comparator<T> pCell2ValueCompare, boolean pbReverse);

	/**
	 * Sorts the rows stably by the cells of a column.
	 *
	 * @param pbReverse whether to reverse the order when sorting changes nothing.
	 * @return whether the order of the rows changed.
	 */
	boolean sortRowsByColumnCells(int pnColumn, Comparator<TableCell<T>> pCellCompare, boolean pbReverse);
}
