/*
 * Base for modal dialogs in which each optional value is switched on by a check box. Subclasses
 * build bounded spinners with createSpinner and tie each check box to its editors with
 * linkEnabling, so an editor is enabled only while its box is selected.
 */
package net.brirodor.modules.tabulardata.gui;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.brirodor.gui.widget.ModalDialog;

public abstract class MultiSelectionDialogBase extends ModalDialog {

	private static final long serialVersionUID = -5659142438053144711L;

	protected MultiSelectionDialogBase(Component pComponent) {
		// The dialog is parented to the frame found for pComponent, not to the component itself.
		super(getParentFrameOf(pComponent));
	}

	protected final JSpinner createSpinner(int pInitialValue, int pMinValue, int pMaxValue) {
		// The step is 1. SpinnerNumberModel throws IllegalArgumentException unless min <= initial
		// <= max.
		JSpinner theSpinner = new JSpinner(new SpinnerNumberModel(pInitialValue, pMinValue, pMaxValue, 1));
		getComponentFactory().registerComponentRecursively(theSpinner);
		return theSpinner;
	}

	protected final void linkEnabling(final JCheckBox pCheckBox, final Component ...pLinked) {
		// Applied once right away so the editors match the box's current state before any item
		// event fires; after that, every selection change applies it again.
		updateEnabled(pCheckBox, pLinked);
		pCheckBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent pEvent) {
				updateEnabled(pCheckBox, pLinked);
			}
		});
	}

	private static void updateEnabled(JCheckBox pCheckBox, Component... pComponents) {
		boolean bState = pCheckBox.isSelected();
		for (Component theComponent : pComponents) {
			theComponent.setEnabled(bState);
		}
	}
}
