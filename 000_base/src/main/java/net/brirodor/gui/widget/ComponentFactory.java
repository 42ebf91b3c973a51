package net.brirodor.gui.widget;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.brirodor.util.lang.Message;

/**
 * Creates widgets whose texts come from the resources of a scope class, for an owner component.
 * Every created or registered component closes the owner's window on the Escape key, as the
 * window's close button does.
 */
public class ComponentFactory {
	/**
	 * The class whose resources hold the texts.
	 */
	private final Class<?> scope;

	/**
	 * The component the widgets are made for.
	 */
	private final Component owner;

	/**
	 * Closes the owner's window on Escape.
	 */
	private final KeyAdapter escapeListener = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent pEvent) {
			final Window lWindow = owner instanceof Window ? (Window)owner : SwingUtilities.getWindowAncestor(owner);
			if (pEvent.getKeyCode() == KeyEvent.VK_ESCAPE && lWindow != null) {
				pEvent.consume();
				lWindow.dispatchEvent(new WindowEvent(lWindow, WindowEvent.WINDOW_CLOSING));
			}
		}
	};

	/**
	 * @param pScope the class whose resources hold the texts.
	 * @param pOwner the component the widgets are made for; when it is an {@link ActionListener},
	 *  it gets the actions of the created buttons.
	 */
	public ComponentFactory(Class<?> pScope, Component pOwner) {
		scope = pScope;
		owner = pOwner;
	}

	/**
	 * @param pKey the key of the text.
	 * @param pValues the values of the text's placeholders, or <code>null</code>.
	 * @return the text of the scope's resources.
	 */
	public String getResourceString(String pKey, Object[] pValues) {
		return getResourceString(pKey, scope, pValues);
	}

	/**
	 * @param pKey the key of the label text.
	 * @param pLabelFor the component the label names, or <code>null</code>.
	 * @return a label.
	 */
	public JLabel createLabel(String pKey, Component pLabelFor) {
		final JLabel lLabel = new JLabel(getResourceString(pKey, null));
		lLabel.setLabelFor(pLabelFor);
		return lLabel;
	}

	/**
	 * @param pKey the key of the button text.
	 * @param pScope the class whose resources hold the text, <code>null</code> for the scope.
	 * @return a button whose actions go to the owner.
	 */
	public JButton createButton(String pKey, Class<?> pScope) {
		final JButton lButton = new JButton(getResourceString(pKey, pScope, null));
		lButton.setActionCommand(pKey);
		if (owner instanceof ActionListener) {
			lButton.addActionListener((ActionListener)owner);
		}
		registerComponentRecursively(lButton);
		return lButton;
	}

	/**
	 * @param pKey the key of the check box text.
	 * @param pScope the class whose resources hold the text, <code>null</code> for the scope.
	 * @return a check box.
	 */
	public JCheckBox createCheckBox(String pKey, Class<?> pScope) {
		final JCheckBox lCheckBox = new JCheckBox(getResourceString(pKey, pScope, null));
		lCheckBox.setActionCommand(pKey);
		registerComponentRecursively(lCheckBox);
		return lCheckBox;
	}

	/**
	 * Lets the component and all components within it close the owner's window on Escape.
	 * @param pComponent the component.
	 */
	public void registerComponentRecursively(Component pComponent) {
		pComponent.removeKeyListener(escapeListener);
		pComponent.addKeyListener(escapeListener);
		if (pComponent instanceof Container) {
			for (Component lChild : ((Container)pComponent).getComponents()) {
				registerComponentRecursively(lChild);
			}
		}
	}

	private String getResourceString(String pKey, Class<?> pScope, Object[] pValues) {
		final Message lMessage = new Message(pScope != null ? pScope : scope, pKey);
		return pValues == null ? lMessage.format() : lMessage.format(pValues);
	}
}
