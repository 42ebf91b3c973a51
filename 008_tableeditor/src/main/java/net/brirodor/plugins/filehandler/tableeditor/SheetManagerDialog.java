package net.brirodor.plugins.filehandler.tableeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.modules.tabulardata.TableData;
import net.brirodor.modules.tabulardata.TableSheet;
import net.brirodor.modules.tabulardata.TableSheetImpl;
import net.brirodor.modules.tabulardata.gui.TableSheetListModel;

/**
 * Lists the sheets of a {@link TableEditor} and adds, copies, renames, deletes, moves and
 * activates them through the editor.
 */
public class SheetManagerDialog extends ModalDialog {

	private static final long serialVersionUID = -6400452014964569447L;

	private final TableEditor mEditor;
	private final TableSheetListModel<String> mListModel;
	private final JList<Object> mList;
	private final JButton mAddButton;
	private final JButton mCopyButton;
	private final JButton mRenameButton;
	private final JButton mDeleteButton;
	private final JButton mUpButton;
	private final JButton mDownButton;
	private final JButton mActivateButton;
	private final JButton mCloseButton;

	/**
	 * Creates the dialog.
	 * 
	 * @param pEditor the editor whose sheets are managed
	 */
	@SuppressWarnings("unchecked")
	public SheetManagerDialog(final TableEditor pEditor) {
		super(getParentFrameOf(pEditor));
		mEditor = pEditor;
		setTitle(getResourceString("title", null));

		mListModel = new TableSheetListModel<String>(pEditor.getData());
		mList = new JList<Object>(mListModel);
		mList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mList.setVisibleRowCount(10);
		mList.setFixedCellWidth(200);
		mList.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(final JList<?> pList, final Object pValue, final int pIndex, final boolean pSelected, final boolean pFocus) {
				return super.getListCellRendererComponent(pList, ((TableSheet<String>) pValue).getName(), pIndex, pSelected, pFocus);
			}
		});
		mList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent pEvent) {
				updateButtonState();
			}
		});
		mList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent pEvent) {
				if (pEvent.getClickCount() == 2 && getSelectedIndex() >= 0) {
					mEditor.activateSheetTab(getSelectedIndex());
					endDialog();
				}
			}
		});

		mAddButton = createButton("button.add", null);
		mCopyButton = createButton("button.copy", null);
		mRenameButton = createButton("button.rename", null);
		mDeleteButton = createButton("button.delete", null);
		mUpButton = createButton("button.up", null);
		mDownButton = createButton("button.down", null);
		mActivateButton = createButton("button.activate", null);
		mCloseButton = createButton("button.close", null);

		final JPanel lButtons = new JPanel(new GridLayout(0, 1, 0, 4));
		lButtons.setBorder(new EmptyBorder(0, 10, 0, 0));
		for (final JButton lButton : new JButton[] { mAddButton, mCopyButton, mRenameButton, mDeleteButton, mUpButton, mDownButton, mActivateButton, mCloseButton }) {
			lButtons.add(lButton);
		}
		final JPanel lButtonColumn = new JPanel(new BorderLayout());
		lButtonColumn.add(lButtons, BorderLayout.NORTH);

		final JPanel lContent = new JPanel(new BorderLayout());
		lContent.setBorder(new EmptyBorder(10, 10, 10, 10));
		lContent.add(new JScrollPane(mList), BorderLayout.CENTER);
		lContent.add(lButtonColumn, BorderLayout.EAST);
		getComponentFactory().registerComponentRecursively(lContent);
		setContentPane(lContent);

		setDisposeOnAction(false);
		updateButtonState();
		pack();
		setupSizeAndPosition(pEditor);
	}

	/**
	 * Selects a sheet in the list.
	 * 
	 * @param pSheet the sheet, or null to select none
	 */
	public void setSelectedSheet(final TableSheet<String> pSheet) {
		final int lIndex = pSheet == null ? -1 : getData().getSheetPos(pSheet.getName());
		if (lIndex < 0) {
			mList.clearSelection();
		} else {
			mList.setSelectedIndex(lIndex);
		}
	}

	@Override
	public void actionPerformed(final ActionEvent pEvent) {
		final Object lSource = pEvent.getSource();
		final int lIndex = getSelectedIndex();
		if (lSource == mAddButton) {
			final String lName = queryName(null);
			if (lName != null) {
				showError(addSheet(lName));
			}
		} else if (lSource == mCopyButton) {
			final String lName = queryName(getData().getSheet(lIndex).getName() + " copy");
			if (lName != null) {
				showError(copySheet(lName));
			}
		} else if (lSource == mRenameButton) {
			final String lName = queryName(getData().getSheet(lIndex).getName());
			if (lName != null) {
				showError(renameSheet(lName));
			}
		} else if (lSource == mDeleteButton) {
			if (JOptionPane.showConfirmDialog(this, getResourceString("query.delete", new Object[] { getData().getSheet(lIndex).getName() }),
					getTitle(), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
				deleteSheet();
			}
		} else if (lSource == mUpButton) {
			moveSheet(-1);
		} else if (lSource == mDownButton) {
			moveSheet(+1);
		} else if (lSource == mActivateButton) {
			mEditor.activateSheetTab(lIndex);
			endDialog();
		} else if (lSource == mCloseButton) {
			endDialog();
		} else {
			super.actionPerformed(pEvent);
		}
	}

	/**
	 * Adds an empty sheet after the selected one, or at the end, with one row and one column to
	 * start editing in.
	 * 
	 * @param pName the name; blank for a generated one
	 * @return null if done, otherwise the key of the error text
	 */
	final String addSheet(final String pName) {
		final String lError = checkName(pName, -1);
		if (lError == null) {
			final int lIndex = getSelectedIndex() >= 0 ? getSelectedIndex() + 1 : getData().getSheetCount();
			final TableSheet<String> lSheet = mEditor.addSheet(lIndex, pName, false);
			// the editor made the new sheet the active one
			mEditor.addColumn();
			mEditor.addRow();
			mListModel.notifySheetAdded(lIndex);
			setSelectedSheet(lSheet);
		}
		return lError;
	}

	/**
	 * Adds a copy of the selected sheet, with its values and styles, right after it.
	 * 
	 * @param pName the name of the copy; blank for a generated one
	 * @return null if done, otherwise the key of the error text
	 */
	final String copySheet(final String pName) {
		final String lError = checkName(pName, -1);
		if (lError == null) {
			final TableSheet<String> lSheet = mEditor.addSheet(getSelectedIndex(), pName, true);
			mListModel.notifySheetAdded(getSelectedIndex() + 1);
			setSelectedSheet(lSheet);
		}
		return lError;
	}

	/**
	 * Renames the selected sheet.
	 * 
	 * @param pName the new name
	 * @return null if done, otherwise the key of the error text
	 */
	final String renameSheet(final String pName) {
		final int lIndex = getSelectedIndex();
		final String lName = pName.trim();
		final String lError = lName.isEmpty() ? "error.name.invalid" : checkName(lName, lIndex);
		if (lError == null) {
			mEditor.renameSheet(lIndex, lName);
			mListModel.notifySheetRenamed(lIndex);
		}
		return lError;
	}

	/**
	 * Deletes the selected sheet; the last sheet is kept.
	 */
	final void deleteSheet() {
		final int lIndex = getSelectedIndex();
		mEditor.removeSheet(lIndex);
		mListModel.notifySheetRemoved(lIndex);
		mList.setSelectedIndex(Math.min(lIndex, getData().getSheetCount() - 1));
	}

	/**
	 * Moves the selected sheet, which becomes the active one.
	 * 
	 * @param pDelta the positions to move by, negative towards the start
	 */
	final void moveSheet(final int pDelta) {
		final int lIndex = getSelectedIndex();
		// the editor moves the active sheet's tab
		mEditor.activateSheetTab(lIndex);
		mEditor.moveSheet(lIndex, pDelta);
		mListModel.notifySheetRenamed(lIndex);
		mListModel.notifySheetRenamed(lIndex + pDelta);
		mList.setSelectedIndex(lIndex + pDelta);
	}

	/**
	 * Checks a sheet name: blank (a generated name) or valid and not used by another sheet.
	 * 
	 * @param pName the name
	 * @param pIndex the index of the sheet that may keep its name, or -1
	 * @return null if the name is fine, otherwise the key of the error text
	 */
	private String checkName(final String pName, final int pIndex) {
		final String lName = pName.trim();
		if (lName.isEmpty()) {
			return null;
		}
		if (!TableSheetImpl.isNameValid(lName)) {
			return "error.name.invalid";
		}
		final int lPos = getData().getSheetPos(lName);
		if (lPos >= 0 && lPos != pIndex) {
			return "error.name.duplicate";
		}
		return null;
	}

	private TableData<String> getData() {
		return mEditor.getData();
	}

	private int getSelectedIndex() {
		return mList.getSelectedIndex();
	}

	private void updateButtonState() {
		final int lIndex = getSelectedIndex();
		final int lCount = getData().getSheetCount();
		final boolean lSelected = lIndex >= 0;
		mCopyButton.setEnabled(lSelected);
		mRenameButton.setEnabled(lSelected);
		mDeleteButton.setEnabled(lSelected && lCount > 1);
		mUpButton.setEnabled(lSelected && lIndex > 0);
		mDownButton.setEnabled(lSelected && lIndex < lCount - 1);
		mActivateButton.setEnabled(lSelected);
	}

	private String queryName(final String pDefault) {
		return (String) JOptionPane.showInputDialog(this, getResourceString("query.name", null), getTitle(),
				JOptionPane.QUESTION_MESSAGE, null, null, pDefault);
	}

	private void showError(final String pErrorKey) {
		if (pErrorKey != null) {
			JOptionPane.showMessageDialog(this, getResourceString(pErrorKey, null), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
