/*
 * Modal dialog for entering a column width and a row height, each guarded by a check box and
 * edited in a spinner. The style level decides which boxes start selected and which of them the
 * user may toggle. After the dialog ends, isValid tells whether OK was pressed. getColumnWidth and
 * getRowHeight return null for any value whose box is cleared.
 */
package net.brirodor.modules.tabulardata.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.modules.tabulardata.TableColumnImpl;
import net.brirodor.modules.tabulardata.TableRowImpl;
import net.brirodor.modules.tabulardata.TableStyleLevel;

public class TableCellSizeDialog extends MultiSelectionDialogBase {

	private static final long serialVersionUID = -1769036980599740076L;
	private final JCheckBox mColumnWidthTgl;
	private final JSpinner mColumnWidthEdit;
	private final JCheckBox mRowHeightTgl;
	private final JSpinner mRowHeightEdit;
	private final JButton mOKButton;
	private final JButton mCancelButton;

	/**
	 * Becomes true only through the OK button; it stays false on cancel or any other way of
	 * closing.
	 */
	private boolean mbValid;

	public TableCellSizeDialog(Component pParent, TableStyleLevel pLevel) {
		super(pParent);

		// The resource key is "title." followed by the level's string form, so each level needs
		// its own entry.
		setTitle(getResourceString("title." + pLevel, null));

		mOKButton = createButton("button.ok", ModalDialog.class);
		mCancelButton = createButton("button.cancel", ModalDialog.class);

		mColumnWidthTgl = createCheckBox("column.width", null);
		mColumnWidthEdit = createColumnWidthSpinner();
		mRowHeightTgl = createCheckBox("row.height", null);
		mRowHeightEdit = createRowHeightSpinner();

		// Linking comes before the switch, so the setSelected calls there fire item events that
		// enable or disable the spinners to match. setEnabled on a box only locks its selection;
		// the spinner follows the selection.
		linkEnabling(mColumnWidthTgl, mColumnWidthEdit);
		linkEnabling(mRowHeightTgl, mRowHeightEdit);

		// DEFAULT through SHEET always set both sizes, so both boxes are forced on and locked.
		// COLUMN offers only the width, ROW only the height, and CELL lets the user turn either
		// off.
		switch (pLevel) {

			case DEFAULT:
			case APPLICATION:
			case DOCUMENT:
			case SHEET:
				mColumnWidthTgl.setSelected(true);
				mColumnWidthTgl.setEnabled(false);
				mRowHeightTgl.setSelected(true);
				mRowHeightTgl.setEnabled(false);
				break;

			case COLUMN:
				mColumnWidthTgl.setSelected(true);
				mColumnWidthTgl.setEnabled(true);
				mRowHeightTgl.setSelected(false);
				mRowHeightTgl.setEnabled(false);
				break;

			case ROW:
				mColumnWidthTgl.setSelected(false);
				mColumnWidthTgl.setEnabled(false);
				mRowHeightTgl.setSelected(true);
				mRowHeightTgl.setEnabled(true);
				break;

			case CELL:
				mColumnWidthTgl.setSelected(true);
				mColumnWidthTgl.setEnabled(true);
				mRowHeightTgl.setSelected(true);
				mRowHeightTgl.setEnabled(true);
				break;

			default:
				throw new IllegalStateException("unsupported case: " + pLevel);
		}

		// The check boxes and spinners are passed as two parallel arrays, one entry per grid row.
		JPanel theGridPanel = createGridPanel(new Component[] { mColumnWidthTgl, mRowHeightTgl }, new Component[] { mColumnWidthEdit, mRowHeightEdit }, false);
		theGridPanel.setBorder(new CompoundBorder(new EmptyBorder(10, 10, 0, 10), new TitledBorder(getResourceString("group.cell.size", null))));

		Box theButtonBar = Box.createHorizontalBox();
		theButtonBar.add(Box.createHorizontalGlue());
		theButtonBar.add(mOKButton);
		theButtonBar.add(mCancelButton);
		theButtonBar.add(Box.createHorizontalGlue());
		theButtonBar.setBorder(new EmptyBorder(10, 10, 10, 10));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(theGridPanel, BorderLayout.CENTER);
		getContentPane().add(theButtonBar, BorderLayout.SOUTH);

		setDisposeOnAction(false);

		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(mOKButton);

		pack();
		setupSizeAndPosition(pParent);
	}

	private JSpinner createColumnWidthSpinner() {
		return createSpinner(TableColumnImpl.DEFAULT_WIDTH, TableColumnImpl.MINIMUM_WIDTH, TableColumnImpl.MAXIMUM_WIDTH);
	}

	private JSpinner createRowHeightSpinner() {
		return createSpinner(TableRowImpl.DEFAULT_HEIGHT, TableRowImpl.MINIMUM_HEIGHT, TableRowImpl.MAXIMUM_HEIGHT);
	}

	public final Integer getColumnWidth() {
		// The value is an Integer because the spinner's model was built from int arguments.
		return mColumnWidthTgl.isSelected() ? (Integer) mColumnWidthEdit.getValue() : null;
	}

	public final Integer getRowHeight() {
		return mRowHeightTgl.isSelected() ? (Integer) mRowHeightEdit.getValue() : null;
	}

	/**
	 * A null clears the box even where the level has locked it, and the spinner keeps its previous
	 * value. A non-null value checks the box and is shown in the spinner.
	 */
	public void setCellSize(Integer pColumnWidth, Integer pRowHeight) {
		mColumnWidthTgl.setSelected(pColumnWidth != null);
		if (pColumnWidth != null) {
			mColumnWidthEdit.setValue(pColumnWidth);
		}
		mRowHeightTgl.setSelected(pRowHeight != null);
		if (pRowHeight != null) {
			mRowHeightEdit.setValue(pRowHeight);
		}
	}

	@Override
	public final boolean isValid() {
		return mbValid;
	}

	@Override
	public void actionPerformed(ActionEvent pEvent) {

		// Buttons are matched by identity. Any other action goes to ModalDialog's handling.
		if (pEvent.getSource() == mOKButton) {
			mbValid = true;
			endDialog();

		} else if (pEvent.getSource() == mCancelButton) {
			endDialog();

		} else {
			super.actionPerformed(pEvent);
		}
	}
}
