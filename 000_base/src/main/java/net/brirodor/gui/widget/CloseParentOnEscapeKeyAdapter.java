package net.brirodor.gui.widget;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import net.brirodor.gui.DesktopApplication;

/**
 * Closes the parent of a component when ESC is pressed in it: in the desktop the file tab that
 * holds the component, elsewhere the window, as if the user closed it. ESC that ends the
 * editing of a table cell is left to the table.
 */
public class CloseParentOnEscapeKeyAdapter extends KeyAdapter {

	/**
	 * Listens to the keys of the component and all components inside it.
	 * @param pComponent the component.
	 */
	public void addRecursively(Component pComponent) {
		pComponent.addKeyListener(this);
		if (pComponent instanceof Container) {
			for (Component lChild : ((Container) pComponent).getComponents()) {
				addRecursively(lChild);
			}
		}
	}

	@Override
	public void keyPressed(KeyEvent pEvent) {
		if (pEvent.getKeyCode() != KeyEvent.VK_ESCAPE || pEvent.getModifiersEx() != 0 || pEvent.isConsumed()) {
			return;
		}
		final Component lSource = pEvent.getComponent();
		if (lSource instanceof JTable && ((JTable) lSource).isEditing()) {
			return;
		}
		final Window lWindow = SwingUtilities.getWindowAncestor(lSource);
		final DesktopApplication lDesktop = DesktopApplication.getDesktopInstance();
		if (lWindow != null && lWindow == lDesktop) {
			// the file tabs are the outermost tabbed pane of the desktop
			JTabbedPane lTabs = null;
			for (Component lParent = lSource.getParent(); lParent != null; lParent = lParent.getParent()) {
				if (lParent instanceof JTabbedPane) {
					lTabs = (JTabbedPane) lParent;
				}
			}
			if (lTabs != null) {
				pEvent.consume();
				lDesktop.closeFile(lTabs.indexOfComponent(findChildOf(lTabs, lSource)));
			}
		} else if (lWindow != null) {
			pEvent.consume();
			lWindow.dispatchEvent(new WindowEvent(lWindow, WindowEvent.WINDOW_CLOSING));
		}
	}

	/**
	 * @return the child of the container that holds the component.
	 */
	private static Component findChildOf(Component pContainer, Component pComponent) {
		Component lChild = pComponent;
		while (lChild.getParent() != pContainer) {
			lChild = lChild.getParent();
		}
		return lChild;
	}
}
