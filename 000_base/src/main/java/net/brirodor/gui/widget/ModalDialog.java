package net.brirodor.gui.widget;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base of the dialogs: modal unless asked otherwise, with widgets whose texts come from the
 * resources of the runtime class. By default any action of a button made by
 * {@link #createButton(String, Class)} ends the dialog; subclasses that tell their buttons apart
 * switch this off and call {@link #endDialog()} themselves.
 */
public class ModalDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Whether {@link #actionPerformed(ActionEvent)} ends the dialog.
	 */
	private boolean disposeOnAction = true;

	/**
	 * Made on first use.
	 */
	private ComponentFactory componentFactory;

	/**
	 * Constructs a modal dialog.
	 * @param pParent the parent frame, or <code>null</code>.
	 */
	public ModalDialog(Frame pParent) {
		this(pParent, true);
	}

	/**
	 * @param pParent the parent frame, or <code>null</code>.
	 * @param pModal whether the dialog blocks its parent while shown.
	 */
	public ModalDialog(Frame pParent, boolean pModal) {
		super(pParent, pModal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * @param pComponent a component, or <code>null</code>.
	 * @return the frame that holds the component, or <code>null</code> if none does.
	 */
	public static Frame getParentFrameOf(Component pComponent) {
		return pComponent instanceof Frame ? (Frame)pComponent : (Frame)SwingUtilities.getAncestorOfClass(Frame.class, pComponent);
	}

	/**
	 * @param pComponent a component, or <code>null</code>.
	 * @return the dialog that holds the component, or <code>null</code> if none does.
	 */
	public static Dialog getParentDialogOf(Component pComponent) {
		return pComponent instanceof Dialog ? (Dialog)pComponent : (Dialog)SwingUtilities.getAncestorOfClass(Dialog.class, pComponent);
	}

	/**
	 * @return the factory for widgets with texts of the runtime class; their actions come here.
	 */
	protected ComponentFactory getComponentFactory() {
		if (componentFactory == null) {
			componentFactory = new ComponentFactory(getClass(), this);
		}
		return componentFactory;
	}

	/**
	 * @param pKey the key of the text in the resources of the runtime class.
	 * @param pValues the values of the text's placeholders, or <code>null</code>.
	 * @return the text.
	 */
	protected String getResourceString(String pKey, Object[] pValues) {
		return getComponentFactory().getResourceString(pKey, pValues);
	}

	/**
	 * @param pKey the key of the button text.
	 * @param pScope the class whose resources hold the text, <code>null</code> for the runtime class.
	 * @return a button whose actions go to {@link #actionPerformed(ActionEvent)}.
	 */
	protected JButton createButton(String pKey, Class<?> pScope) {
		return getComponentFactory().createButton(pKey, pScope);
	}

	/**
	 * @param pKey the key of the check box text.
	 * @param pScope the class whose resources hold the text, <code>null</code> for the runtime class.
	 * @return a check box.
	 */
	protected JCheckBox createCheckBox(String pKey, Class<?> pScope) {
		return getComponentFactory().createCheckBox(pKey, pScope);
	}

	/**
	 * @param pLeft the components of the left column.
	 * @param pRight the components of the right column, one per left one.
	 * @param pEqualColumns see {@link GridLayoutTool#createGridPanel(Component[], Component[], boolean)}.
	 * @return a two-column form, row i holding left[i] and right[i].
	 */
	protected JPanel createGridPanel(Component[] pLeft, Component[] pRight, boolean pEqualColumns) {
		final JPanel lPanel = GridLayoutTool.createGridPanel(pLeft, pRight, pEqualColumns);
		getComponentFactory().registerComponentRecursively(lPanel);
		return lPanel;
	}

	/**
	 * @param pDisposeOnAction whether an action ends the dialog.
	 */
	protected void setDisposeOnAction(boolean pDisposeOnAction) {
		disposeOnAction = pDisposeOnAction;
	}

	/**
	 * Centres the packed dialog on the component, or on the screen.
	 * @param pParent the component, or <code>null</code>.
	 */
	protected void setupSizeAndPosition(Component pParent) {
		setLocationRelativeTo(pParent);
	}

	/**
	 * Hides and disposes the dialog; a modal {@link #setVisible(boolean)} returns.
	 */
	public void endDialog() {
		setVisible(false);
		dispose();
	}

	/**
	 * Ends the dialog unless that was switched off.
	 */
	@Override
	public void actionPerformed(ActionEvent pEvent) {
		if (disposeOnAction) {
			endDialog();
		}
	}
}
