package net.brirodor.gui;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.brirodor.gui.util.ImageTool;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Logger;
import net.brirodor.util.lang.Message;

/**
 * An action of the desktop whose text, tooltip, status bar help text, accelerator, mnemonic and
 * icon come from the resources of a scope class. With the resource name <code>Name</code> the keys
 * in <code>&lt;Scope&gt;.properties</code> are <code>Name.text</code>, <code>Name.tooltip</code>,
 * <code>Name.help</code> and the optional <code>Name.accelerator</code> (key stroke text, e.g.
 * <code>ctrl S</code>) and <code>Name.mnemonic</code> (one letter); the icon is the image
 * <code>Name.png</code> beside the scope class. An exception of {@link #performAction} is shown in an
 * error dialog.
 */
public abstract class DesktopAction extends AbstractAction {
	private static final long serialVersionUID = -4607541322806306165L;
	private static final Logger LOGGER = Logger.getLogger(DesktopAction.class);

	private final Class<?> mScope;
	private final String mResourceName;
	private final boolean mbRestoreFocusAfterAction;

	/**
	 * @param pScope the class whose resources describe the action.
	 * @param pResourceName the name of the action in the resources.
	 * @param pRestoreFocusAfterAction <code>true</code> gives the focus back to the component that
	 *        had it before the action ran (e.g. after a dialog).
	 */
	protected DesktopAction(final Class<?> pScope, final String pResourceName, final boolean pRestoreFocusAfterAction) {
		super(new Message(pScope, pResourceName + ".text").format());
		mScope = pScope;
		mResourceName = pResourceName;
		mbRestoreFocusAfterAction = pRestoreFocusAfterAction;
		putValue(SHORT_DESCRIPTION, new Message(pScope, pResourceName + ".tooltip").format());
		putValue(LONG_DESCRIPTION, new Message(pScope, pResourceName + ".help").format());
		final String lAccelerator = getOptionalResource(pResourceName + ".accelerator");
		if (lAccelerator != null) {
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(lAccelerator));
		}
		final String lMnemonic = getOptionalResource(pResourceName + ".mnemonic");
		if (lMnemonic != null && lMnemonic.length() > 0) {
			putValue(MNEMONIC_KEY, Integer.valueOf(KeyStroke.getKeyStroke(lMnemonic.substring(0, 1).toUpperCase()).getKeyCode()));
		}
		putValue(SMALL_ICON, loadIcon(16));
	}

	/**
	 * Does the work of the action.
	 *
	 * @param pEvent the event.
	 * @throws Exception shown to the user in an error dialog.
	 */
	protected abstract void performAction(ActionEvent pEvent) throws Exception;

	/**
	 * Runs {@link #performAction}, shows its exception in an error dialog and gives the focus back
	 * when asked for.
	 *
	 * @param pEvent the event.
	 */
	@Override
	public void actionPerformed(final ActionEvent pEvent) {
		final Component lFocusOwner = mbRestoreFocusAfterAction
				? KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() : null;
		try {
			performAction(pEvent);
		} catch (final Exception lExc) {
			LOGGER.warn("action " + mResourceName + " failed: " + lExc, lExc);
			final Object lSource = pEvent == null ? null : pEvent.getSource();
			JOptionPane.showMessageDialog(lSource instanceof Component ? (Component) lSource : null,
					ExceptionTool.getMessageOf(lExc), String.valueOf(getValue(NAME)), JOptionPane.ERROR_MESSAGE);
		}
		if (lFocusOwner != null) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					lFocusOwner.requestFocusInWindow();
				}
			});
		}
	}

	/**
	 * Loads the icon of the action, the image <code>&lt;Name&gt;.png</code> beside the scope class.
	 *
	 * @param pSize the width and height of the icon.
	 * @return the icon, or <code>null</code> when there is no image.
	 */
	protected Icon loadIcon(final int pSize) {
		return ImageTool.loadIcon(mScope, mResourceName + ".png", pSize);
	}

	/**
	 * Binds the action's accelerator key on the component to this action.
	 *
	 * @param pComponent the component.
	 * @param pActionKey the name of the action in the component's action map.
	 */
	public void attachToInputMapOf(final JComponent pComponent, final String pActionKey) {
		final KeyStroke lKeyStroke = (KeyStroke) getValue(ACCELERATOR_KEY);
		if (lKeyStroke != null) {
			attachToInputMapOf(pComponent, pActionKey, lKeyStroke);
		}
	}

	/**
	 * Binds a key on the component to this action.
	 *
	 * @param pComponent the component.
	 * @param pActionKey the name of the action in the component's action map.
	 * @param pKeyCode the key code (<code>KeyEvent.VK_...</code>).
	 * @param pModifiers the modifiers (<code>InputEvent...._MASK</code>).
	 */
	public void attachToInputMapOf(final JComponent pComponent, final String pActionKey, final int pKeyCode, final int pModifiers) {
		attachToInputMapOf(pComponent, pActionKey, KeyStroke.getKeyStroke(pKeyCode, pModifiers));
	}

	private void attachToInputMapOf(final JComponent pComponent, final String pActionKey, final KeyStroke pKeyStroke) {
		pComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(pKeyStroke, pActionKey);
		pComponent.getActionMap().put(pActionKey, this);
	}

	private String getOptionalResource(final String pKey) {
		try {
			return ResourceBundle.getBundle(mScope.getName(), java.util.Locale.getDefault(), mScope.getClassLoader()).getString(pKey);
		} catch (final MissingResourceException lExc) {
			return null;
		}
	}
}
