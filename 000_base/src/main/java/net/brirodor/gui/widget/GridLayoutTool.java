package net.brirodor.gui.widget;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Builds two-column form panels: a label column and a value column.
 */
public final class GridLayoutTool {
	private GridLayoutTool() {
	}

	/**
	 * Creates a panel whose row i holds <code>pLeft[i]</code> and <code>pRight[i]</code>.
	 *
	 * @param pLeft the components of the left column.
	 * @param pRight the components of the right column, as many as in the left one.
	 * @param pEqualColumns <code>true</code> gives both columns the same width; <code>false</code>
	 *        sizes the left column to its widest component and gives the rest to the right one.
	 * @return the panel.
	 */
	public static JPanel createGridPanel(final Component[] pLeft, final Component[] pRight, final boolean pEqualColumns) {
		if (pEqualColumns) {
			final JPanel lPanel = new JPanel(new GridLayout(0, 2, 5, 2));
			for (int i = 0; i < pLeft.length; i++) {
				lPanel.add(pLeft[i]);
				lPanel.add(pRight[i]);
			}
			return lPanel;
		}
		final JPanel lPanel = new JPanel(new GridBagLayout());
		final GridBagConstraints lConstraints = new GridBagConstraints();
		lConstraints.insets = new Insets(1, 2, 1, 2);
		lConstraints.fill = GridBagConstraints.HORIZONTAL;
		lConstraints.anchor = GridBagConstraints.LINE_START;
		for (int i = 0; i < pLeft.length; i++) {
			lConstraints.gridy = i;
			lConstraints.gridx = 0;
			lConstraints.weightx = 0.0;
			lPanel.add(pLeft[i], lConstraints);
			lConstraints.gridx = 1;
			lConstraints.weightx = 1.0;
			lPanel.add(pRight[i], lConstraints);
		}
		return lPanel;
	}
}
