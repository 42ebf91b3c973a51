/*
 * Keeps a named sheet as a list of column elements, a list of row elements and a row-major grid of
 * cells, where mCells.get(r).get(c) is the cell at row r and column c. Each structural operation
 * (insert, move, remove, sort, transpose) updates mColumns, mRows and mCells together, so mCells
 * holds one inner list per row and each inner list holds one cell per column. New columns and rows
 * go through newColumn and newRow, which apply the sheet's default width and height and delegate
 * to overridable factories. New cells get a style built by combineStyles from their row and
 * column. Bad indexes raise IllegalArgumentException before any list is changed.
 */
package net.brirodor.modules.tabulardata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.brirodor.util.ArrayTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Pair;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.RegularExpression;
import net.brirodor.util.RegularExpressionException;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.filter.Filter;

public class TableSheetImpl<T> extends TableElementBase implements
		TableSheet<T> {

	public static final boolean DEFAULT_SHOW_GRID = true;

	private static final long serialVersionUID = -3192213780873552736L;

	/**
	 * @see #getName()
	 * @see #isNameValid(String)
	 */
	private static final String NAME_PATTERN = "^[a-zA-Z][a-zA-Z0-9\\._\\- ]*[a-zA-Z0-9]$";

	/**
	 * Compiled once for all sheets; a failure surfaces as a RuntimeException during class
	 * initialisation. Under NAME_PATTERN a name needs at least two characters, must start with a
	 * letter and end with a letter or digit, and may hold letters, digits, '.', '_', '-' and
	 * spaces in between: "Sheet 1" matches, while "A", "1abc" and "abc-" do not.
	 */
	private static final RegularExpression NAME_REGEX;

	static {
		try {
			NAME_REGEX = new RegularExpression(NAME_PATTERN);
		} catch (RegularExpressionException e) {
			throw new RuntimeException("invalid hard coded regular expression",
					e);
		}
	}

	/**
	 * @see #getName()
	 * @see #setName(String)
	 */
	private String mName;

	/**
	 * @see #isShowGrid()
	 * @see #setShowGrid(boolean)
	 */
	private boolean mbShowGrid = DEFAULT_SHOW_GRID;

	/**
	 * default for new columns
	 * 
	 * @see #getDefaultColumnWidth()
	 * @see #setDefaultColumnWidth(int)
	 */
	private int mnDefaultColumnWidth = TableColumnImpl.DEFAULT_WIDTH;

	/**
	 * default for new rows
	 * 
	 * @see #getDefaultRowHeight()
	 * @see #setDefaultRowHeight(int)
	 */
	private int mnDefaultRowHeight = TableRowImpl.DEFAULT_HEIGHT;

	/**
	 * @see #getColumns()
	 * @see #getColumn(int)
	 * @see #getColumnCount()
	 */
	private final ShieldableArrayList<TableColumn> mColumns = new ShieldableArrayList<TableColumn>();

	/**
	 * @see #getRows()
	 * @see #getRow(int)
	 * @see #getRowCount()
	 */
	private final ShieldableArrayList<TableRow> mRows = new ShieldableArrayList<TableRow>();

	/**
	 * @see #getCell(int, int)
	 */
	private final ShieldableArrayList<ShieldableArrayList<TableCell<T>>> mCells = new ShieldableArrayList<ShieldableArrayList<TableCell<T>>>();

	/**
	 * create named spread sheet with {@link TableStyleImpl#DEFAULT default
	 * style}
	 * 
	 * @param pName
	 *            unique name used to identify and address this spread sheet
	 */
	public TableSheetImpl(String pName) {
		// The implicit super() gives the default style; setName then validates, so an unacceptable
		// or null name throws and no sheet is built.
		setName(pName);
	}

	/**
	 * @see TableElementBase#TableElementBase(TableStyleInfo)
	 */
	public TableSheetImpl(String pName, TableStyleInfo pStyle) {
		super(pStyle);
		setName(pName);
	}

	/**
	 * @see TableElementBase#TableElementBase(TableStyle)
	 */
	public TableSheetImpl(String pName, TableStyle pStyle) {
		super(pStyle);
		setName(pName);
	}


	/**
     * @see TableSheet#getName()
     */
	public final String getName() {
		return mName;
	}

	/**
     * @throws IllegalArgumentException
	 *             if <i>pName</i> is invalid according to {@link #isNameValid(String)}
	 */
    final void setName(String pName) {
		// Validation happens before assignment, so a rejected name leaves mName unchanged.
		if (!isNameValid(pName))
		{
            throw new IllegalArgumentException("unacceptable sheet name: '"+pName+"'");
		}
		mName = pName;
	}

	/**
	 * @return whether given <i>pName</i> is not <code>null</code> and matches
	 *         the regular expression {@value #NAME_PATTERN}
	 */
    public static boolean isNameValid(String pName) {
		return pName != null && NAME_REGEX.isMatch(pName);
	}


	public final boolean isShowGrid() {
		return mbShowGrid;
	}

	/**
	 * @see TableSheet#setShowGrid(boolean)
	 */
	public final void setShowGrid(boolean pbShowGrid) {
		mbShowGrid = pbShowGrid;
	}


	public final int getDefaultColumnWidth() {
		return mnDefaultColumnWidth;
	}

    /**
     * @see TableSheet#setDefaultColumnWidth(int)
     * @throws IllegalArgumentException
     *             if given <i>pnDefaultColumnWidth</i> is outside the interval
     *             [TableColumnImpl.{@link TableColumnImpl#MINIMUM_WIDTH MINIMUM_WIDTH},TableColumnImpl.{@link TableColumnImpl#MAXIMUM_WIDTH MAXIMUM_WIDTH}]
     */
	public final void setDefaultColumnWidth(int pnDefaultColumnWidth) {
        // Only affects columns created afterwards through newColumn; existing columns keep their
        // widths. The field is assigned only if validWidth returns without throwing.
        mnDefaultColumnWidth = TableColumnImpl.validWidth(pnDefaultColumnWidth);
	}


	public final int getDefaultRowHeight() {
		return mnDefaultRowHeight;
	}
 
    /**
     * @see TableSheet#setDefaultRowHeight(int)
     * @throws IllegalArgumentException
     *             if given <i>pnDefaultRowHeight</i> is outside the interval
     *             [TableRowImpl.{@link TableRowImpl#MINIMUM_HEIGHT MINIMUM_HEIGHT},TableRowImpl.{@link TableRowImpl#MAXIMUM_HEIGHT MAXIMUM_HEIGHT}]
     */
    public final void setDefaultRowHeight(int pnDefaultRowHeight) {
        // Like the column default, this applies only to rows created later through newRow.
        mnDefaultRowHeight = TableRowImpl.validHeight(pnDefaultRowHeight);
    }


    @Override
    public void reset() {
        super.reset();
        // Restores the style and sheet-level settings only; name, columns, rows and cells are
        // kept.
        mbShowGrid = DEFAULT_SHOW_GRID;
        mnDefaultColumnWidth = TableColumnImpl.DEFAULT_WIDTH;
        mnDefaultRowHeight = TableRowImpl.DEFAULT_HEIGHT;
        // do not reset the columns, rows, and cells
    }

    @SuppressWarnings("unchecked")
    @Override
    public void adaptTo(TableElement pOther) {
        // A non-TableSheet argument fails here with a ClassCastException.
        adaptTo((TableSheet<T>)pOther);
    }

    /**
     * @see TableElement#adaptTo(TableElement)
     */
    public void adaptTo(TableSheet<T> pOther) {
        // Copies style and sheet settings but neither the name nor any column, row or cell.
        super.adaptTo(pOther);
        mbShowGrid = pOther.isShowGrid();
        mnDefaultColumnWidth = pOther.getDefaultColumnWidth();
        mnDefaultRowHeight = pOther.getDefaultRowHeight();
    }



	public final int getColumnCount() {
		return mColumns.size();
	}

	public final int getRowCount() {
		return mRows.size();
	}

	/**
	 * Returns the field itself typed as ReadOnlyList, so later structural changes are visible
	 * through the returned list.
	 */
	public final ReadOnlyList<TableColumn> getColumns() {
		return mColumns;
	}

	public final ReadOnlyList<TableRow> getRows() {
		return mRows;
	}

	public final TableColumn getColumn(int pnColIndex) {
		return mColumns.get(validColumnIndex(pnColIndex));
	}

	public final TableRow getRow(int pnRowIndex) {
		return mRows.get(validRowIndex(pnRowIndex));
	}

	/**
	 * Unlike getRowCells, this builds a new list on each call, holding the column's cells in row
	 * order; later inserts or moves are not reflected in it.
	 */
	public final Iterable<TableCell<T>> getColumnCells(int pnColIndex) {
        int nColIndex = validColumnIndex(pnColIndex);
		int nRowCount = mRows.size();
		if (nRowCount == 0)
		{
			return Collections.emptyList();
		}
		ShieldableArrayList<TableCell<T>> cells = new ShieldableArrayList<TableCell<T>>(
				nRowCount);
		for (int nRowIndex = 0; nRowIndex < nRowCount; ++nRowIndex)
		{
			cells.add(mCells.get(nRowIndex).get(nColIndex));
		}
		return cells;
	}

	public final Iterable<TableCell<T>> getRowCells(int pnRowIndex) {
		// Returns the inner row list itself rather than a copy.
		return mCells.get(validRowIndex(pnRowIndex));
	}

	public final TableCell<T> getCell(int pnRowIndex, int pnColIndex) {
		return mCells.get(validRowIndex(pnRowIndex)).get(
				validColumnIndex(pnColIndex));
	}

    /**
     * Walks all cells row by row; pFilter must be non-null as it is called for every cell.
     */
    public final int getCellCount(Filter<TableCell<T>> pFilter) {
        int cellCount = 0;
        for (ShieldableArrayList<TableCell<T>> row : mCells) {
            for (TableCell<T> cell : row) {
                if(pFilter.accept(cell)) {
                    ++cellCount;
                }                
            }
        }
        return cellCount;
    }


    public final Iterable<TableCell<T>> getAllCellsByRowAndColumn() {
        // The product is zero whenever either dimension is empty. For 3 columns and 2 rows the
        // list holds 6 cells in order (0,0),(0,1),(0,2),(1,0),(1,1),(1,2).
        int nCellCount = mColumns.size() * mRows.size();
        if(nCellCount == 0) {
            return Collections.emptyList();
        }
        List<TableCell<T>> cells = new ArrayList<TableCell<T>>(nCellCount);

        for (ShieldableArrayList<TableCell<T>> row : mCells) {
            for (TableCell<T> cell : row) {
                cells.add(cell);                   
            }
        }

        return cells;
    }

    /**
     * Column-major counterpart: for 3 columns and 2 rows the order is
     * (0,0),(1,0),(0,1),(1,1),(0,2),(1,2).
     */
    public final Iterable<TableCell<T>> getAllCellsByColumnAndRow() {
        int nColumnCount = mColumns.size();
        int nRowCount = mRows.size();
        int nCellCount = nColumnCount * nRowCount;
        if(nCellCount == 0) {
            return Collections.emptyList();
        }
        List<TableCell<T>> cells = new ArrayList<TableCell<T>>(nCellCount);

        for(int nColumn = 0; nColumn < nColumnCount; ++nColumn) {
            for(int nRow = 0; nRow < nRowCount; ++nRow) {
                cells.add(mCells.get(nRow).get(nColumn));
            }
        }

        return cells;
    }


	public final TableColumn addColumn() {
		return addColumn(null);
	}

	public final TableColumn addColumn(T pDefaultValue) {
		// Appending is insertion at the current size, which validInsertIndex accepts.
		return insertColumnAt(mColumns.size(), pDefaultValue);
	}

	public final TableRow addRow() {
		return addRow(null);
	}

	public final TableRow addRow(T pDefaultValue) {
		return insertRowAt(mRows.size(), pDefaultValue);
	}

	public final TableColumn insertColumnAt(int pnColIndex) {
		return insertColumnAt(pnColIndex, null);
	}

	public final TableColumn insertColumnAt(int pnColIndex, T pDefaultValue) {
        int nColIndex = validInsertIndex(pnColIndex, mColumns);
        // The new column gets the sheet-derived style and default width; then each existing cell
        // row receives one new cell at the same index. nRowIndex walks mRows in step with mCells,
        // which relies on both lists holding rows in the same order.
        TableColumn column = newColumn(null);
		mColumns.add(nColIndex, column);
		TableStyle columnStyle = column.getStyle();
		int nRowIndex = 0;

		for (ShieldableArrayList<TableCell<T>> row : mCells) {
			row.add(nColIndex, createCell(pDefaultValue, combineStyles(
					columnStyle, mRows.get(nRowIndex++).getStyle())));
		}

		return column;
	}

	public final TableRow insertRowAt(int pnRowIndex) {
		return insertRowAt(pnRowIndex, null);
	}

	public final TableRow insertRowAt(int pnRowIndex, T pDefaultValue) {
        // The new row and its cell list are inserted at the same index in mRows and mCells, then
        // filled with one cell per existing column, each styled from that column and the new row.
        int nRowIndex = validInsertIndex(pnRowIndex, mRows);
        TableRow row = newRow(null);
		mRows.add(nRowIndex, row);
		TableStyle rowStyle = row.getStyle();
        ShieldableArrayList<TableCell<T>> cellRow = new ShieldableArrayList<TableCell<T>>();
		mCells.add(nRowIndex, cellRow);
		int nColumnCount = mColumns.size();
		for (int nColIndex = 0; nColIndex < nColumnCount; ++nColIndex)
		{
			cellRow.add(createCell(pDefaultValue, combineStyles(mColumns.get(
					nColIndex).getStyle(), rowStyle)));
		}
		return row;
	}


	/**
	 * Follows getPrimary down the row's chain to its innermost style; if that is a TableStyleImpl,
	 * only it represents the row, otherwise the whole row style is used. The result chains a fresh
	 * TableStyleImpl, then that row style, then the full column style.
	 */
	private TableStyle combineStyles(TableStyle pColumnStyle,
			TableStyle pRowStyle) {
		TableStyleInfo style = pRowStyle;
		while (style instanceof TableStyleChain) {
			style = ((TableStyleChain) style).getPrimary();
		}
		TableStyle rowOwnStyle = style instanceof TableStyleImpl ? (TableStyleImpl) style
				: pRowStyle;
		TableStyleChain rowStyle = new TableStyleChain(rowOwnStyle, pColumnStyle);
		return new TableStyleChain(new TableStyleImpl(), rowStyle);
	}


	/**
	 * The source index is validated even when the offset is zero. Example with 4 columns,
	 * moveColumn(1, 2): column 1 is removed giving [0,2,3], then inserted at index 3 giving
	 * [0,2,3,1]; each cell row is reordered the same way. A target outside the columns throws
	 * before anything moves.
	 */
	public final void moveColumn(int pnColIndex, int pnOffset) {
		int nOldCol = validColumnIndex(pnColIndex);
		if (pnOffset == 0)
		{
			// no-op
			return;
		}
		int nNewCol = validColumnIndex(pnColIndex + pnOffset);
		TableColumn column = mColumns.get(nOldCol);
		mColumns.remove(nOldCol);
		mColumns.add(nNewCol, column);
		for (ShieldableArrayList<TableCell<T>> row : mCells) {
			TableCell<T> cell = row.get(nOldCol);
			row.remove(nOldCol);
			row.add(nNewCol, cell);
		}
	}

	/**
	 * The row element and its whole cell list move together, so no per-cell work is needed.
	 */
	public final void moveRow(int pnRowIndex, int pnOffset) {
		int nOldRow = validRowIndex(pnRowIndex);
		if (pnOffset == 0)
		{
			// no-op
			return;
		}
		int nNewRow = validRowIndex(pnRowIndex + pnOffset);
		TableRow row = mRows.get(nOldRow);
		ShieldableArrayList<TableCell<T>> cellRow = mCells.get(nOldRow);
		mRows.remove(nOldRow);
		mRows.add(nNewRow, row);
		mCells.remove(nOldRow);
		mCells.add(nNewRow, cellRow);
	}


    /**
     * swaps rows and columns; the existing cell instances are reused,
     * new column and row instances take over the styles of the former
     * rows and columns
     */
    @SuppressWarnings("unchecked")
    public final void transpose() {
        
        int nColumnCount = mColumns.size();
        int nRowCount = mRows.size();
        
        // If only one dimension is zero the method continues: 3 columns and no rows become no
        // columns and 3 rows, each with an empty cell list.
        if(nColumnCount == 0 && nRowCount == 0) {
            return;
        }

        // The cells are copied into a plain matrix before the lists are cleared, since the cleared
        // lists are the only other references to them.
        TableColumn[] columns = mColumns.toArray(new TableColumn[nColumnCount]);
        TableRow[] rows = mRows.toArray(new TableRow[nRowCount]);
        TableCell[][] matrix = new TableCell[nRowCount][nColumnCount];

        int nRowIndex = 0;
        for (ShieldableArrayList<TableCell<T>> row : mCells) {
            int nColumnIndex = 0;
            for (TableCell<T> cell : row) {
                matrix[nRowIndex][nColumnIndex] = cell;
                ++nColumnIndex;
            }
            ++nRowIndex;
        }

        mColumns.clear();
        mRows.clear();
        mCells.clear();

        for(int i = 0; i < nRowCount; ++i) {
            // New column i is built from the style of former row i and vice versa; newColumn and
            // newRow also reset widths and heights to the sheet defaults, so former sizes are not
            // carried over.
            mColumns.add(newColumn(rows[i].getStyle()));
        }
        for(int i = 0; i < nColumnCount; ++i) {
            mRows.add(newRow(columns[i].getStyle()));
        }

        int nNewRowCount = nColumnCount;
        int nNewColumnCount = nRowCount;
        // The loop variable counts former columns, which become the new rows. With 2 rows and 3
        // columns, the cell formerly at row 1, column 2 ends up at row 2, column 1.
        for (int nColumnIndex = 0; nColumnIndex < nNewRowCount; ++nColumnIndex) {
            ShieldableArrayList<TableCell<T>> row = new ShieldableArrayList<TableCell<T>>(nNewColumnCount);
            mCells.add(row);
            for (nRowIndex = 0; nRowIndex < nNewColumnCount; ++nRowIndex) {
                row.add(matrix[nRowIndex][nColumnIndex]);
            }
        }
    }


    /**
     * The same index is removed from every cell row so each row keeps one cell per column.
     */
    public final void removeColumn(int pnColIndex) {
        int nColIndex = validColumnIndex(pnColIndex);
        mColumns.remove(nColIndex);
		for (ShieldableArrayList<TableCell<T>> row : mCells) {
			row.remove(nColIndex);
		}
    }

	public final void removeRow(int pnRowIndex) {
        int nRowIndex = validRowIndex(pnRowIndex);
        mRows.remove(nRowIndex);
		mCells.remove(nRowIndex);
	}


	/**
	 * note that coumns and rows which are in excess in local spread sheet are
	 * left untouched.
	 */
	public final void adaptColumnWidthsAndRowHeightsFrom(TableSheet pOther) {
		// A null sheet is ignored. Only the overlapping range is copied: with 5 local columns and
		// 3 in pOther, widths of columns 0 to 2 are copied and columns 3 and 4 stay as they are.
		if (pOther == null)
		{
			return;
		}
		int nColCount = Math.min(mColumns.size(), pOther.getColumnCount());
		int nRowCount = Math.min(mRows.size(), pOther.getRowCount());
		for (int i = 0; i < nColCount; ++i)
		{
			mColumns.get(i).setWidth(pOther.getColumn(i).getWidth());
		}
		for (int i = 0; i < nRowCount; ++i)
		{
			mRows.get(i).setHeight(pOther.getRow(i).getHeight());
		}
	}


	/**
	 * This method does a stable sort. It sorts the rows and cell rows using
	 * the {@link Comparator} derived from pCell2ValueCompare and the cell
	 * content at position pnColumn.
	 * 
	 * @param pnColumn
	 *            the index of the column used to compare cell contents. If this
	 *            is an invalid column index an {@link IllegalArgumentException}
	 *            will be thrown.
	 * @param pCell2ValueCompare
	 *            A comparator used to compare cell contents
	 * @param pbReverse
	 *            <code>true</code> to reverse the order if sorting leaves it
	 *            unchanged
	 * @return <code>true</code> if cells have really been reordered;
	 *         <code>false</code> otherwise
	 */
	@SuppressWarnings("unchecked")
	public final boolean sortRowsByColumnValues(int pnColumn,
			final Comparator<T> pCell2ValueCompare, boolean pbReverse) {
		// Adapts the value comparator into a cell comparator by comparing getValue() of both
		// cells.
		return sortRowsByColumnCells(pnColumn,
				new Comparator<TableCell<T>>() {
					public int compare(TableCell<T> pCell1, TableCell<T> pCell2) {
						return pCell2ValueCompare.compare(pCell1.getValue(),
								pCell2.getValue());
					}
				}, pbReverse);
	}


	/**
	 * this method slightly more advanced than
	 * {@link #sortRowsByColumnValues(int, Comparator, boolean)} because it is
	 * the cell type which is part of the signature of the compare method - it
	 * is not reflected in the value type <T>!
	 * 
	 * @see TableSheetImpl#sortRowsByColumnValues(int, Comparator, boolean)
	 */
	@SuppressWarnings("unchecked")
	public final boolean sortRowsByColumnCells(int pnColumn,
			final Comparator<TableCell<T>> pCellCompare, boolean pbReverse) {
		boolean bModified = false;

		// The column is validated before anything else, so even a sheet without rows throws for a
		// bad index.
		final int nColumn = validColumnIndex(pnColumn);

		int nCount = mRows.size();

		// Each pair keeps a row element with its cell list so both move together during sorting.
		Pair<TableRow, ShieldableArrayList<TableCell<T>>> rowPairs[] = new Pair[nCount];
		for (int nRowIndex = 0; nRowIndex < nCount; ++nRowIndex)
		{
			TableRow row = mRows.get(nRowIndex);
			ShieldableArrayList<TableCell<T>> cellRow = mCells.get(nRowIndex);
			rowPairs[nRowIndex] = new Pair<TableRow, ShieldableArrayList<TableCell<T>>>(
					row, cellRow);
		}
		Pair<TableRow, ShieldableArrayList<TableCell<T>>> rowPairsClone[] = rowPairs
				.clone();

        // Arrays.sort on an object array is a stable merge sort, so rows with equal keys keep
        // their relative order.
        Arrays.sort(rowPairsClone, new Comparator<Pair<TableRow, ShieldableArrayList<TableCell<T>>>>() {
            public int compare(
                    Pair<TableRow, ShieldableArrayList<TableCell<T>>> pRowPair1,
                    Pair<TableRow, ShieldableArrayList<TableCell<T>>> pRowPair2) {
                TableCell<T> cell1 = pRowPair1.getSecond().get(nColumn);
                TableCell<T> cell2 = pRowPair2.getSecond().get(nColumn);
                return pCellCompare.compare(cell1, cell2);
            }
        });
		for (int i = 0; i < nCount; ++i)
		{
			// Identity comparison against the original order tells whether the sort moved any row.
			if (rowPairs[i] != rowPairsClone[i])
			{
				bModified = true;
				break;
			}
		}
		// Example: rows already ascending [a,b,c] sort to the same order, so the reversal gives
		// [c,b,a] and counts as modified. With a single row the reversal changes nothing and the
		// method returns false.
		if (!bModified && pbReverse)
		{
			// sorting changed nothing: try the reverse order
			ArrayTool.reverseElementOrderInPlace(rowPairsClone);
			for (int i = 0; i < nCount; ++i)
			{
				if (rowPairs[i] != rowPairsClone[i])
				{
					bModified = true;
					break;
				}
			}
		}
		// The lists are rebuilt only when the order changed, so an unchanged sort leaves them
		// untouched.
		if (bModified)
		{
			mRows.clear();
			mCells.clear();
			for (int i = 0; i < nCount; ++i)
			{
				Pair<TableRow, ShieldableArrayList<TableCell<T>>> rowPair = rowPairsClone[i];
				mRows.add(rowPair.getFirst());
				mCells.add(rowPair.getSecond());
			}
		}
		return bModified;
	}

	
	// equality without any fancy and highly unnecessary class visibility trick:
	// all members changing the state are part of this interface


    @SuppressWarnings("unchecked")
    @Override
	protected boolean isEqual(Object pOther) {
		TableSheetImpl<T> other = (TableSheetImpl<T>) pOther;
		// Called only with an instance of the same class; the full structure, including every
		// cell, takes part in equality.
		return super.isEqual(other)
				//
				&& EqualTool.equals(mName, other.mName)
				//
				&& mbShowGrid == other.mbShowGrid
				//
				&& mnDefaultColumnWidth == other.mnDefaultColumnWidth
				//
				&& mnDefaultRowHeight == other.mnDefaultRowHeight
				//
				&& EqualTool.equals(mColumns, other.mColumns)
				//
				&& EqualTool.equals(mRows, other.mRows)
				//
				&& EqualTool.equals(mCells, other.mCells);
	}

	@Override
	protected int computeHashCode() {
		// Uses the same fields as isEqual, so equal sheets produce equal hash codes.
		return HashTool.combine(new int[] { super.computeHashCode(),
				HashTool.compute(mName), HashTool.compute(mbShowGrid),
				HashTool.compute(mnDefaultColumnWidth),
				HashTool.compute(mnDefaultRowHeight),
				HashTool.compute(mColumns), HashTool.compute(mRows),
				HashTool.compute(mCells) });
	}

    @Override
    public String toString() {
        // mName is never null here because setName rejects null. For two columns and one default
        // row the result looks like "Data: column-widths={w0, w1}, row-heights={16}".
        StringBuilder buffer = new StringBuilder(mName);
        buffer.append(": column-widths={");
        int nColumn = 0;
        for (TableColumn column : mColumns) {
            if (nColumn > 0) {
                buffer.append(", ");
            }
            buffer.append(""+column.getWidth());
            ++nColumn;
        }
        buffer.append("}, row-heights={");
        int nRow = 0;
        for (TableRow row : mRows) {
            if (nRow > 0) {
                buffer.append(", ");
            }
            buffer.append(""+row.getHeight());
            ++nRow;
        }
        buffer.append("}");
        return buffer.toString();
    }


    private TableColumn newColumn(TableStyle pTableColumnStyle) {
        // A null style selects the parameterless factory, which chains a fresh style onto the
        // sheet style. The default width is set after creation, overriding whatever width the
        // factory gave.
        TableColumn column = pTableColumnStyle == null ? createColumn() : createColumn(pTableColumnStyle);
        column.setWidth(mnDefaultColumnWidth);
        return column;
    }
    
    /**
	 * this method can be overwritten to build sub classes of {@link TableColumn}
     * 
     * @see #createColumn(TableStyle)
     */
	protected TableColumn createColumn() {
        // A fresh writable TableStyleImpl is placed ahead of the sheet's style, so each column
        // gets its own style while falling back to the sheet's.
        return createColumn(new TableStyleChain(new TableStyleImpl(), getStyle()));
    }

    /**
     * @see #createColumn()
     */
    protected TableColumn createColumn(TableStyle pTableColumnStyle) {
        return new TableColumnImpl(pTableColumnStyle);
    }

    private TableRow newRow(TableStyle pTableRowStyle) {
        // Same scheme as newColumn: the sheet's default height overrides any height set by the
        // factory.
        TableRow row = pTableRowStyle == null ? createRow() : createRow(pTableRowStyle);
        row.setHeight(mnDefaultRowHeight);
        return row;
    }
    
    /**
     * @see #createColumn()
     */
	protected  TableRow createRow() {
        return createRow(new TableStyleChain(new TableStyleImpl(), getStyle()));
    }

    /**
     * @see #createColumn()
     */
    protected TableRow createRow(TableStyle pTableRowStyle) {
        return new TableRowImpl(pTableRowStyle);
    }


	/**
	 * @see #createColumn()
	 */
	protected TableCell<T> createCell(T pDefaultValue, TableStyle pCellStyle) {
		// Called once per new cell with the combined style from combineStyles.
		return new TableCellImpl<T>(pDefaultValue, pCellStyle);
	}


	private int validColumnIndex(int pnColumn) {
		// Accepts 0 to getColumnCount()-1; with no columns every index throws.
		if (pnColumn >= 0 && pnColumn < getColumnCount())
		{
			return pnColumn;
		}
		throw new IllegalArgumentException("invalid column: " + pnColumn);
	}

	private int validRowIndex(int pnRow) {
		if (pnRow >= 0 && pnRow < getRowCount())
		{
			return pnRow;
		}
		throw new IllegalArgumentException("invalid row: " + pnRow);
	}

	private int validInsertIndex(int pnIndex, List<?> pList) {
		// Unlike the element checks, this accepts pList.size() so items can be appended: a list of
		// size 3 accepts 0 to 3.
		if (pnIndex >= 0 && pnIndex <= pList.size())
		{
			return pnIndex;
		}
		throw new IllegalArgumentException("invalid insert pos: " + pnIndex);
	}
}
