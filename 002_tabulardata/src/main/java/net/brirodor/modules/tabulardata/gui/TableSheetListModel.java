/*
 * Exposes the sheets of a TableData as a Swing list model. Size and elements are read live from
 * the data, so callers must report each sheet addition, rename and removal through the notify
 * methods for views to refresh.
 */
package net.brirodor.modules.tabulardata.gui;

import javax.swing.AbstractListModel;

import net.brirodor.modules.tabulardata.TableData;
import net.brirodor.util.ArgumentTool;

/**
 * List model for the sheets of a table data object.
 */
public class TableSheetListModel<T> extends AbstractListModel {

	private static final long serialVersionUID = 1450141316366406965L;
	private final TableData<T> mData;

	public TableSheetListModel(TableData<T> pData) {
		mData = ArgumentTool.nonNullArgument(pData, "pData");
	}

	public final TableData<T> getData() {
		return mData;
	}

	public final int getSize() {
		return mData.getSheetCount();
	}

	public final Object getElementAt(int pIndex) {
		return mData.getSheet(pIndex);
	}

	public final void notifySheetAdded(int pIndex) {
		// Each notify method covers exactly one index and names the data object as the event
		// source. Call it after the change is made to the data.
		fireIntervalAdded(mData, pIndex, pIndex);
	}

	public final void notifySheetRenamed(int pIndex) {
		fireContentsChanged(mData, pIndex, pIndex);
	}

	public final void notifySheetRemoved(int pIndex) {
		fireIntervalRemoved(mData, pIndex, pIndex);
	}
}
