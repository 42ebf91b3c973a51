package net.brirodor.modules.workflow.gui;

import java.awt.Component;

import net.brirodor.modules.workflow.WorkflowStep;

/**
 * A workflow step with a title and a user interface; it is told when it is shown and left.
 */
public interface WizardStep
	extends WorkflowStep
{
	/**
	 * Returns the title shown above the step's user interface.
	 */
	String getTitle();

	/**
	 * Returns the user interface of the step.
	 */
	Component getUI();

	/**
	 * Called when the step is shown.
	 */
	void notifyStarted();

	/**
	 * Called when the step is left backwards.
	 */
	void notifyAborted();

	/**
	 * Called when the step is left forwards or the wizard is finished.
	 */
	void notifyCompleted();
}
