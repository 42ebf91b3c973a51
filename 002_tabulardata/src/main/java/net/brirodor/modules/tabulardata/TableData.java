package net.brirodor.modules.tabulardata;

import net.brirodor.util.ReadOnlyList;

/**
 * A document of named sheets, one of which may be active. Sheet indexes start at 0; an invalid
 * index throws {@link IllegalArgumentException}.
 *
 * @param <T> the type of the cell values
 */
public interface TableData<T> extends TableElement {

	/**
	 * Resets the styles and settings of the document and of all its sheets, columns, rows and cells.
	 */
	void resetAll();

	/**
	 * @return the number of sheets
	 */
	int getSheetCount();

	/**
	 * @return the sheets in their order
	 */
	ReadOnlyList<TableSheet<T>> getSheets();

	/**
	 * @return the sheet at the index
	 */
	TableSheet<T> getSheet(int pIndex);

	/**
	 * @return the sheet with the name, or <code>null</code>.
	 */
	TableSheet<T> getSheet(String pName);

	/**
	 * @return whether a sheet has the name
	 */
	boolean containsSheetWithName(String pName);

	/**
	 * @return the index of the sheet with the name, or -1.
	 */
	int getSheetPos(String pName);

	/**
	 * @return the active sheet, or <code>null</code>.
	 */
	TableSheet<T> getActiveSheet();

	/**
	 * Makes the sheet at the index the active one.
	 */
	void setSheetActive(int pIndex);

	/**
	 * @param pName the name of the sheet; an unknown name leaves no sheet active.
	 */
	void setSheetActive(String pName);

	/**
	 * Appends an empty sheet with a default name.
	 */
	TableSheet<T> addSheet();

	/**
	 * Appends an empty sheet.
	 *
	 * @param pSheetName the unique name, or <code>null</code> for a default name.
	 */
	TableSheet<T> addSheet(String pSheetName);

	/**
	 * Inserts an empty sheet with a default name.
	 */
	TableSheet<T> insertSheetAt(int pIndex);

	/**
	 * Inserts a sheet.
	 *
	 * @param pSheetName the unique name, or <code>null</code> for a default name.
	 * @param pColumnCount the number of columns.
	 * @param pRowCount the number of rows.
	 * @param pDefaultValue the value of the cells.
	 */
	TableSheet<T> insertSheetAt(int pIndex, String pSheetName, int pColumnCount, int pRowCount, T pDefaultValue);

	/**
	 * @param pnOffset the number of places to move, negative to the front.
	 */
	void moveSheet(int pIndex, int pnOffset);

	/**
	 * @param pNewName the new unique name.
	 */
	void renameSheet(int pIndex, String pNewName);

	/**
	 * Removes the sheet at the index.
	 */
	void removeSheet(int pIndex);

	/**
	 * @param pName the name; an unknown name is ignored.
	 */
	void removeSheet(String pName);
}
