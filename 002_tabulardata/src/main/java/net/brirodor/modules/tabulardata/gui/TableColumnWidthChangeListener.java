package net.brirodor.modules.tabulardata.gui;

import net.brirodor.modules.tabulardata.TableColumn;

/**
 * Called after the sheet column already holds the new width.
 */
public interface TableColumnWidthChangeListener {

	/**
	 * Is informed about a width change of a column.
	 *
	 * @param pColumn         The changed column.
	 * @param pPreviousWidth  The former (previous) width.
	 */
	public void columnWidthChanged(TableColumn pColumn, int pPreviousWidth);
}
