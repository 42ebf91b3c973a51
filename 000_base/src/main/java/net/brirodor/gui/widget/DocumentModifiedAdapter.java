package net.brirodor.gui.widget;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A document listener that reports every kind of change through one method.
 */
public abstract class DocumentModifiedAdapter implements DocumentListener {
	/**
	 * Called after text was inserted, removed or changed.
	 */
	public abstract void modifiedUpdate();

	@Override
	public void insertUpdate(DocumentEvent pEvent) {
		modifiedUpdate();
	}

	@Override
	public void removeUpdate(DocumentEvent pEvent) {
		modifiedUpdate();
	}

	@Override
	public void changedUpdate(DocumentEvent pEvent) {
		modifiedUpdate();
	}
}
