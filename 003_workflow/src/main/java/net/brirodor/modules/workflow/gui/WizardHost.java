package net.brirodor.modules.workflow.gui;

import java.awt.CardLayout;
import java.io.Serializable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The window parts a {@link WizardController} drives: the step title, the card panel holding the
 * steps' user interfaces, and the four buttons.
 */
public interface WizardHost
	extends Serializable
{
	/**
	 * Closes the host; true for Cancel, false for Finish.
	 */
	void close(boolean pNotification);

	/**
	 * Returns the label that shows the title of the current step.
	 */
	JLabel getStepTitleLabel();

	/**
	 * Returns the layout of the step panel.
	 */
	CardLayout getStepPanelLayout();

	/**
	 * Returns the panel holding one card per step, named after the step.
	 */
	JPanel getStepPanel();

	/**
	 * Returns the button that aborts the wizard.
	 */
	JButton getCancelButton();

	/**
	 * Returns the button that goes back one step.
	 */
	JButton getPreviousButton();

	/**
	 * Returns the button that goes on to the next step.
	 */
	JButton getNextButton();

	/**
	 * Returns the button that finishes the wizard.
	 */
	JButton getFinishButton();
}
