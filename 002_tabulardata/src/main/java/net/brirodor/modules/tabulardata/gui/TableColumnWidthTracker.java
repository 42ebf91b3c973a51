package net.brirodor.modules.tabulardata.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import net.brirodor.modules.tabulardata.TableColumn;
import net.brirodor.modules.tabulardata.TableColumnImpl;
import net.brirodor.util.Logger;

/**
 * Copies width changes of a Swing table column into the sheet column and reports the width it had
 * before.
 */
public final class TableColumnWidthTracker implements PropertyChangeListener {

	private static final Logger logger = Logger.getLogger(TableColumnWidthTracker.class);
	private final TableColumn column;
	private final TableColumnWidthChangeListener listener;

	/**
	 * Constructor.
	 *
	 * @param pColumn    Column to be tracked.
	 * @param pListener  Listener to be notified.
	 */
	public TableColumnWidthTracker(TableColumn pColumn, TableColumnWidthChangeListener pListener) {
		column = pColumn;
		listener = pListener;
	}

	public void propertyChange(PropertyChangeEvent pEvent) {

		if ("width".equals(pEvent.getPropertyName())) {
			Object theValue = pEvent.getNewValue();
			if (theValue instanceof Integer) {
				int theWidth = ((Integer) theValue).intValue();
				if (logger.isDebugEnabled()) {
					logger.debug("column width changed: GUI: " + pEvent.getOldValue() + " -> " + theWidth + " (TableData: " + column.getWidth() + ")");
				}
				// Read before setting, so the listener gets the previous width. Widths outside the
				// allowed range are stored as its nearest bound, for example 0 becomes 10.
				int theOldWidth = column.getWidth();
				column.setWidth(Math.min(TableColumnImpl.MAXIMUM_WIDTH, Math.max(TableColumnImpl.MINIMUM_WIDTH, theWidth)));
				// A listener is optional.
				if (listener != null) {
					listener.columnWidthChanged(column, theOldWidth);
				}

			} else {
				logger.warn("unexpected property value: " + theValue.getClass().getName());
			}
		}
	}
}
