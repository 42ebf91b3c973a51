/*
 * Watches a JTable, and whenever its model is replaced by a TableSheetTableModel, copies the
 * sheet's column widths into the table's columns. It also copies the sheet's row heights into the
 * table and into an optional second table. Each column gets a TableColumnWidthTracker, so later
 * width changes in the GUI are written back to the sheet and reported to the width listener.
 */
package net.brirodor.modules.tabulardata.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import net.brirodor.modules.tabulardata.TableColumn;
import net.brirodor.modules.tabulardata.TableSheet;

public class TableRowHeightEnforcer implements PropertyChangeListener {

	private final JTable table;
	private final JTable otherTable;
	private final TableColumnWidthChangeListener widthListener;

	public TableRowHeightEnforcer(JTable pTable, JTable pOtherTable, TableColumnWidthChangeListener pWidthListener) {
		table = pTable;
		otherTable = pOtherTable;
		widthListener = pWidthListener;
	}

	public void propertyChange(PropertyChangeEvent pEvent) {
		// Only a "model" change on the table passed in counts; events from other sources or
		// properties are ignored.
		if (pEvent.getSource() == table && "model".equals(pEvent.getPropertyName())) {
			// apply the sheet's sizes once the new model is in place
			SwingUtilities.invokeLater(new Runnable() {
				// Runs later on the event dispatch thread, after the current property change has
				// been handled.
				public final void run() {
					TableSheetTableModel theModel = getSheetTableModel();
					if (theModel != null) {
						TableSheet theSheet = theModel.getSheet();

						// column widths
						{
							int theColumnCount = theSheet.getColumnCount();
							// Sheet column i is paired with JTable column i, so the column model
							// needs at least as many columns as the sheet, in the same order.
							for (int i = 0; i < theColumnCount; i++) {
								TableColumn theColumn = theSheet.getColumn(i);
								javax.swing.table.TableColumn theJTableColumn = table.getColumnModel().getColumn(i);
								int theWidth = theColumn.getWidth();
								theJTableColumn.setPreferredWidth(theWidth);
								// Preferred width and current width are both set so that the
								// table's layout works from the sheet's width.
								theJTableColumn.setWidth(theWidth);
								theJTableColumn.addPropertyChangeListener(new TableColumnWidthTracker(theColumn, widthListener));
							}
						}

						// row heights
						{
							int theRowCount = theSheet.getRowCount();
							for (int row = 0; row < theRowCount; row++) {
								int height = theSheet.getRow(row).getHeight();
								table.setRowHeight(row, height);
								if (otherTable != null) {
									// The second table gets the same heights so its rows stay
									// level with the main table's.
									otherTable.setRowHeight(row, height);
								}
							}
						}
					}
				}
			});
		}
	}

	private TableSheetTableModel getSheetTableModel() {
		TableModel theModel = table.getModel();
		// For any other model this returns null, and run then does nothing.
		return (theModel instanceof TableSheetTableModel) ? (TableSheetTableModel) theModel : null;
	}
}
