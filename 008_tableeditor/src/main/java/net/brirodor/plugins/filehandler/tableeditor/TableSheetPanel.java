package net.brirodor.plugins.filehandler.tableeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.Comparator;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import net.brirodor.modules.tabulardata.TableCell;
import net.brirodor.modules.tabulardata.TableColumn;
import net.brirodor.modules.tabulardata.TableColumnImpl;
import net.brirodor.modules.tabulardata.TableRowImpl;
import net.brirodor.modules.tabulardata.TableSheet;
import net.brirodor.modules.tabulardata.gui.TableColumnWidthChangeListener;
import net.brirodor.modules.tabulardata.gui.TableColumnWidthTracker;
import net.brirodor.modules.tabulardata.gui.TableRowHeightEnforcer;
import net.brirodor.modules.tabulardata.gui.TableSheetTableModel;
import net.brirodor.modules.tabulardata.gui.TableStyleCellRenderer;

/**
 * Shows one sheet of a {@link TableEditor} in a table with row numbers. Selection changes,
 * edits and size changes are reported to the editor. Rows and columns are added after the
 * selection, or at the end when nothing is selected.
 */
public class TableSheetPanel extends JPanel implements TableColumnWidthChangeListener {

	private static final long serialVersionUID = -2871145377417530546L;

	/**
	 * Extra room around the text when sizes are fitted to the data.
	 */
	private static final int FIT_MARGIN = 6;

	/**
	 * Sorts null first, then by the natural order of the texts.
	 */
	private static final Comparator<String> VALUE_ORDER = Comparator.nullsFirst(Comparator.<String>naturalOrder());

	private final TableEditor mEditor;
	private final TableSheet<String> mSheet;
	private final TableSheetTableModel<String> mModel;
	private final JTable mTable;
	private final JTable mRowHeader;
	private final RowNumberModel mRowNumbers = new RowNumberModel();

	/**
	 * Creates the panel of a sheet.
	 * 
	 * @param pEditor the editor the sheet belongs to
	 * @param pSheet the sheet
	 */
	public TableSheetPanel(final TableEditor pEditor, final TableSheet<String> pSheet) {
		super(new BorderLayout());
		mEditor = pEditor;
		mSheet = pSheet;
		mModel = new TableSheetTableModel<String>(pSheet);
		mTable = new JTable() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(final int pRow, final int pColumn) {
				return mEditor.isEditable() && super.isCellEditable(pRow, pColumn);
			}
		};
		mRowHeader = new JTable(mRowNumbers);

		mTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mTable.setCellSelectionEnabled(true);
		mTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		mTable.getTableHeader().setReorderingAllowed(false);
		mTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		mTable.setDefaultRenderer(Object.class, new CellRenderer());
		mTable.setDefaultEditor(Object.class, new CellEditor());
		mTable.setShowGrid(pSheet.isShowGrid());
		// the enforcer pushes the sheet's sizes into the table once the model is set
		mTable.addPropertyChangeListener(new TableRowHeightEnforcer(mTable, mRowHeader, this));
		mTable.setModel(mModel);

		mRowHeader.setFocusable(false);
		mRowHeader.setRowSelectionAllowed(false);
		mRowHeader.setDefaultRenderer(Object.class, new RowNumberRenderer());
		mRowHeader.setShowGrid(false);
		mRowNumbers.updateWidth();
		mRowHeader.addMouseListener(new RowHeaderMouseHandler());
		mRowHeader.addMouseMotionListener(new RowHeaderMouseHandler());
		mTable.getTableHeader().addMouseListener(new ColumnHeaderMouseHandler());

		final JButton lCorner = new JButton();
		lCorner.setFocusable(false);
		lCorner.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent pEvent) {
				mTable.selectAll();
				mTable.requestFocusInWindow();
			}
		});

		final JScrollPane lScroller = new JScrollPane(mTable);
		lScroller.setRowHeaderView(mRowHeader);
		lScroller.setCorner(JScrollPane.UPPER_LEFT_CORNER, lCorner);
		add(lScroller, BorderLayout.CENTER);

		final ListSelectionListener lSelectionListener = new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent pEvent) {
				mRowHeader.repaint();
				mEditor.updateButtonState();
			}
		};
		mTable.getSelectionModel().addListSelectionListener(lSelectionListener);
		mTable.getColumnModel().getSelectionModel().addListSelectionListener(lSelectionListener);

		// every change of the data is a modification of the document
		mModel.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(final TableModelEvent pEvent) {
				mRowNumbers.forward(pEvent);
				mEditor.setModified(true);
			}
		});

		applySizes(false, false);
	}

	/**
	 * Returns the sheet shown.
	 * 
	 * @return the sheet
	 */
	public final TableSheet<String> getSheet() {
		return mSheet;
	}

	/**
	 * Returns the table that shows the sheet.
	 * 
	 * @return the table
	 */
	public final JTable getTable() {
		return mTable;
	}

	/**
	 * Returns the model of the table.
	 * 
	 * @return the model
	 */
	public final TableSheetTableModel<String> getModel() {
		return mModel;
	}

	/**
	 * Returns whether grid lines are shown.
	 * 
	 * @return {@code true} if grid lines are shown
	 */
	public final boolean isShowGrid() {
		return mSheet.isShowGrid();
	}

	/**
	 * Updates whether grid lines are shown, in the sheet and in the table.
	 * 
	 * @param pShowGrid {@code true} if grid lines are shown
	 */
	public final void setShowGrid(final boolean pShowGrid) {
		mSheet.setShowGrid(pShowGrid);
		mTable.setShowGrid(pShowGrid);
	}

	/**
	 * Puts the column widths of the sheet into the table.
	 */
	public final void applyColumnWidthsToUI() {
		applySizes(true, false);
	}

	/**
	 * Puts the row heights of the sheet into the table.
	 */
	public final void applyRowHeightsToUI() {
		applySizes(false, true);
	}

	/**
	 * Puts the sizes of the sheet into the table. A changed width or height of a column or row
	 * already shown counts as a modification of documents that keep sizes (not CSV).
	 */
	private void applySizes(final boolean pReportColumns, final boolean pReportRows) {
		boolean lChanged = false;
		final int lColCount = Math.min(mSheet.getColumnCount(), mTable.getColumnCount());
		for (int lColIdx = 0; lColIdx < lColCount; ++lColIdx) {
			final TableColumn lColumn = mSheet.getColumn(lColIdx);
			final javax.swing.table.TableColumn lUIColumn = mTable.getColumnModel().getColumn(lColIdx);
			final int lWidth = lColumn.getWidth();
			boolean lTracked = false;
			for (final PropertyChangeListener lListener : lUIColumn.getPropertyChangeListeners()) {
				lTracked |= lListener instanceof TableColumnWidthTracker;
			}
			lChanged |= lTracked && lUIColumn.getWidth() != lWidth;
			lUIColumn.setMinWidth(TableColumnImpl.MINIMUM_WIDTH);
			lUIColumn.setMaxWidth(TableColumnImpl.MAXIMUM_WIDTH);
			lUIColumn.setPreferredWidth(lWidth);
			lUIColumn.setWidth(lWidth);
			if (!lTracked) {
				lUIColumn.addPropertyChangeListener(new TableColumnWidthTracker(lColumn, this));
			}
		}
		final int lRowCount = Math.min(mSheet.getRowCount(), mTable.getRowCount());
		for (int lRowIdx = 0; lRowIdx < lRowCount; ++lRowIdx) {
			final int lHeight = mSheet.getRow(lRowIdx).getHeight();
			lChanged |= mTable.getRowHeight(lRowIdx) != lHeight;
			mTable.setRowHeight(lRowIdx, lHeight);
			mRowHeader.setRowHeight(lRowIdx, lHeight);
		}
		if (lChanged && (pReportColumns || pReportRows) && !mEditor.isCSV()) {
			mEditor.setModified(true);
		}
	}

	/**
	 * A column width dragged in the table is a modification of documents that keep sizes.
	 */
	@Override
	public void columnWidthChanged(final TableColumn pColumn, final int pPreviousWidth) {
		if (pColumn.getWidth() != pPreviousWidth && !mEditor.isCSV()) {
			mEditor.setModified(true);
		}
	}

	/**
	 * Empties the selected cells.
	 * 
	 * @return {@code true} if a cell had a value
	 */
	public final boolean deleteSelectionCellContents() {
		boolean lDidDelete = false;
		for (final int lRowIdx : mTable.getSelectedRows()) {
			for (final int lColIdx : mTable.getSelectedColumns()) {
				final TableCell<String> lCell = mSheet.getCell(lRowIdx, lColIdx);
				if (lCell.getValue() != null) {
					lCell.setValue(null);
					mModel.fireTableCellUpdated(lRowIdx, lColIdx);
					lDidDelete = true;
				}
			}
		}
		return lDidDelete;
	}

	/**
	 * Sorts the rows by the values of the selected column.
	 * 
	 * @param pAscending {@code true} for ascending, {@code false} for descending order
	 */
	public final void sortBySelectedColumn(final boolean pAscending) {
		final int lColIdx = mTable.getSelectedColumn();
		if (lColIdx >= 0 && mSheet.sortRowsByColumnValues(lColIdx, pAscending ? VALUE_ORDER : VALUE_ORDER.reversed(), false)) {
			mModel.fireTableRowsUpdated(0, mSheet.getRowCount() - 1);
			applyRowHeightsToUI();
		}
	}

	/**
	 * Fits every column width and row height to the values shown, within the allowed sizes.
	 */
	public final void autoSizeAllCellsFromData() {
		final int lColCount = mSheet.getColumnCount();
		final int lRowCount = mSheet.getRowCount();
		final int[] lWidths = new int[lColCount];
		for (int lRowIdx = 0; lRowIdx < lRowCount; ++lRowIdx) {
			int lHeight = TableRowImpl.MINIMUM_HEIGHT;
			for (int lColIdx = 0; lColIdx < lColCount; ++lColIdx) {
				final Component lComponent = mTable.prepareRenderer(mTable.getCellRenderer(lRowIdx, lColIdx), lRowIdx, lColIdx);
				final Dimension lSize = lComponent.getPreferredSize();
				lWidths[lColIdx] = Math.max(lWidths[lColIdx], lSize.width + FIT_MARGIN);
				lHeight = Math.max(lHeight, lSize.height);
			}
			mSheet.getRow(lRowIdx).setHeight(Math.min(TableRowImpl.MAXIMUM_HEIGHT, lHeight));
		}
		for (int lColIdx = 0; lColIdx < lColCount; ++lColIdx) {
			mSheet.getColumn(lColIdx).setWidth(Math.max(TableColumnImpl.MINIMUM_WIDTH,
					Math.min(TableColumnImpl.MAXIMUM_WIDTH, lWidths[lColIdx])));
		}
		applySizes(false, false);
	}

	/**
	 * Adds a row after the last selected row, or at the end when nothing is selected.
	 */
	public final void addRow() {
		final int lRowIdx = hasSelection() ? mTable.getSelectionModel().getMaxSelectionIndex() + 1 : mSheet.getRowCount();
		mSheet.insertRowAt(lRowIdx);
		mModel.fireTableRowsInserted(lRowIdx, lRowIdx);
		final int lHeight = mSheet.getRow(lRowIdx).getHeight();
		mTable.setRowHeight(lRowIdx, lHeight);
		mRowHeader.setRowHeight(lRowIdx, lHeight);
	}

	/**
	 * Adds a column after the last selected column, or at the end when nothing is selected.
	 */
	public final void addColumn() {
		final boolean lHasSelection = hasSelection();
		final int lColIdx = lHasSelection ? mTable.getColumnModel().getSelectionModel().getMaxSelectionIndex() + 1 : mSheet.getColumnCount();
		final int[] lRows = mTable.getSelectedRows();
		mSheet.insertColumnAt(lColIdx);
		fireStructureChanged();
		if (lHasSelection) {
			selectRowsAndColumn(lRows, lColIdx);
		}
	}

	/**
	 * Removes the selected rows.
	 */
	public final void removeSelectedRows() {
		final int[] lRows = mTable.getSelectedRows();
		for (int i = lRows.length - 1; i >= 0; --i) {
			mSheet.removeRow(lRows[i]);
			mModel.fireTableRowsDeleted(lRows[i], lRows[i]);
		}
	}

	/**
	 * Removes the selected columns.
	 */
	public final void removeSelectedColumns() {
		final int[] lColumns = mTable.getSelectedColumns();
		for (int i = lColumns.length - 1; i >= 0; --i) {
			mSheet.removeColumn(lColumns[i]);
		}
		fireStructureChanged();
	}

	/**
	 * Moves the selected column and keeps it selected.
	 * 
	 * @param pStep the columns to move by, negative to the left
	 */
	public final void moveSelectedColumn(final int pStep) {
		final int lColIdx = mTable.getSelectedColumn();
		final int[] lRows = mTable.getSelectedRows();
		mSheet.moveColumn(lColIdx, pStep);
		fireStructureChanged();
		selectRowsAndColumn(lRows, lColIdx + pStep);
	}

	/**
	 * Moves the selected row and keeps it selected.
	 * 
	 * @param pStep the rows to move by, negative upwards
	 */
	public final void moveSelectedRow(final int pStep) {
		final int lRowIdx = mTable.getSelectedRow();
		final int lNewRowIdx = lRowIdx + pStep;
		mSheet.moveRow(lRowIdx, pStep);
		mModel.fireTableRowsUpdated(Math.min(lRowIdx, lNewRowIdx), Math.max(lRowIdx, lNewRowIdx));
		applyRowHeightsToUI();
		mTable.setRowSelectionInterval(lNewRowIdx, lNewRowIdx);
		mTable.scrollRectToVisible(mTable.getCellRect(lNewRowIdx, Math.max(0, mTable.getSelectedColumn()), true));
	}

	/**
	 * Swaps the rows and columns of the whole sheet.
	 */
	public final void transposeTable() {
		mSheet.transpose();
		fireStructureChanged();
	}

	private boolean hasSelection() {
		return mTable.getSelectedRowCount() > 0 && mTable.getSelectedColumnCount() > 0;
	}

	/**
	 * Tells the table that columns changed; the table then builds new columns, which get the
	 * sheet's sizes.
	 */
	private void fireStructureChanged() {
		mModel.fireTableStructureChanged();
		applySizes(false, false);
	}

	private void selectRowsAndColumn(final int[] pRows, final int pColIdx) {
		mTable.clearSelection();
		for (final int lRowIdx : pRows) {
			mTable.addRowSelectionInterval(lRowIdx, lRowIdx);
		}
		mTable.setColumnSelectionInterval(pColIdx, pColIdx);
		mTable.scrollRectToVisible(mTable.getCellRect(Math.max(0, mTable.getSelectedRow()), pColIdx, true));
	}

	/**
	 * Shows the cells with their style; a cell without a value shows as empty.
	 */
	private static final class CellRenderer extends TableStyleCellRenderer<String> {
		private static final long serialVersionUID = 1L;

		@Override
		protected String cellToText(final TableCell<String> pCell) {
			final String lValue = pCell.getValue();
			return lValue == null ? "" : lValue;
		}
	}

	/**
	 * Edits the value of a cell as text.
	 */
	private static final class CellEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;

		CellEditor() {
			super(new JTextField());
		}

		@Override
		@SuppressWarnings("unchecked")
		public Component getTableCellEditorComponent(final JTable pTable, final Object pValue, final boolean pSelected, final int pRow, final int pColumn) {
			final Object lValue = pValue instanceof TableCell ? ((TableCell<String>) pValue).getValue() : pValue;
			return super.getTableCellEditorComponent(pTable, lValue == null ? "" : lValue, pSelected, pRow, pColumn);
		}
	}

	/**
	 * The row numbers beside the table, counted from 1.
	 */
	private final class RowNumberModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return mModel.getRowCount();
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public Object getValueAt(final int pRow, final int pColumn) {
			return Integer.valueOf(pRow + 1);
		}

		/**
		 * Passes on a change of the rows of the sheet.
		 */
		void forward(final TableModelEvent pEvent) {
			final int lFirst = pEvent.getFirstRow();
			final int lLast = pEvent.getLastRow();
			if (pEvent.getType() == TableModelEvent.INSERT) {
				fireTableRowsInserted(lFirst, lLast);
			} else if (pEvent.getType() == TableModelEvent.DELETE) {
				fireTableRowsDeleted(lFirst, lLast);
			} else if (lFirst == TableModelEvent.HEADER_ROW || lLast == Integer.MAX_VALUE) {
				fireTableDataChanged();
			}
			updateWidth();
		}

		/**
		 * Makes the row numbers as wide as the largest one needs.
		 */
		void updateWidth() {
			final int lWidth = mRowHeader.getFontMetrics(mRowHeader.getFont()).stringWidth(Integer.toString(getRowCount())) + 12;
			mRowHeader.setPreferredScrollableViewportSize(new Dimension(Math.max(32, lWidth), 0));
		}
	}

	/**
	 * Shows a row number like a column header, marked while its row is selected.
	 */
	private final class RowNumberRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(final JTable pTable, final Object pValue, final boolean pSelected, final boolean pFocus, final int pRow, final int pColumn) {
			final TableCellRenderer lHeaderRenderer = mTable.getTableHeader().getDefaultRenderer();
			final Component lComponent = lHeaderRenderer.getTableCellRendererComponent(mTable, pValue, false, false, -1, -1);
			if (mTable.isRowSelected(pRow) && mTable.getSelectedColumnCount() > 0) {
				lComponent.setBackground(UIManager.getColor("Table.selectionBackground"));
				lComponent.setForeground(UIManager.getColor("Table.selectionForeground"));
			}
			return lComponent;
		}
	}

	/**
	 * A click on a row number selects the whole row; with SHIFT up to it, with CTRL in addition.
	 */
	private final class RowHeaderMouseHandler extends MouseAdapter {
		@Override
		public void mousePressed(final MouseEvent pEvent) {
			final int lRowIdx = mRowHeader.rowAtPoint(pEvent.getPoint());
			if (lRowIdx < 0 || mTable.getColumnCount() == 0) {
				return;
			}
			if (mTable.isEditing()) {
				mTable.getCellEditor().stopCellEditing();
			}
			final int lAnchor = mTable.getSelectionModel().getAnchorSelectionIndex();
			if (pEvent.isShiftDown() && lAnchor >= 0) {
				mTable.setRowSelectionInterval(lAnchor, lRowIdx);
			} else if (pEvent.isControlDown()) {
				mTable.addRowSelectionInterval(lRowIdx, lRowIdx);
			} else {
				mTable.setRowSelectionInterval(lRowIdx, lRowIdx);
			}
			mTable.setColumnSelectionInterval(0, mTable.getColumnCount() - 1);
			mTable.requestFocusInWindow();
		}

		@Override
		public void mouseDragged(final MouseEvent pEvent) {
			final int lRowIdx = mRowHeader.rowAtPoint(pEvent.getPoint());
			final int lAnchor = mTable.getSelectionModel().getAnchorSelectionIndex();
			if (lRowIdx >= 0 && lAnchor >= 0 && mTable.getColumnCount() > 0) {
				mTable.setRowSelectionInterval(lAnchor, lRowIdx);
				mTable.setColumnSelectionInterval(0, mTable.getColumnCount() - 1);
			}
		}
	}

	/**
	 * A click on a column header selects the whole column; with SHIFT up to it, with CTRL in
	 * addition.
	 */
	private final class ColumnHeaderMouseHandler extends MouseAdapter {
		@Override
		public void mousePressed(final MouseEvent pEvent) {
			final int lColIdx = mTable.columnAtPoint(pEvent.getPoint());
			// a press on the border between two columns starts a resize, not a selection
			if (lColIdx < 0 || mTable.getRowCount() == 0 || mTable.getTableHeader().getCursor().getType() != java.awt.Cursor.DEFAULT_CURSOR) {
				return;
			}
			if (mTable.isEditing()) {
				mTable.getCellEditor().stopCellEditing();
			}
			final ListSelectionModel lColumns = mTable.getColumnModel().getSelectionModel();
			final int lAnchor = lColumns.getAnchorSelectionIndex();
			if (pEvent.isShiftDown() && lAnchor >= 0) {
				mTable.setColumnSelectionInterval(lAnchor, lColIdx);
			} else if (pEvent.isControlDown()) {
				mTable.addColumnSelectionInterval(lColIdx, lColIdx);
			} else {
				mTable.setColumnSelectionInterval(lColIdx, lColIdx);
			}
			mTable.setRowSelectionInterval(0, mTable.getRowCount() - 1);
			mTable.requestFocusInWindow();
		}
	}
}
