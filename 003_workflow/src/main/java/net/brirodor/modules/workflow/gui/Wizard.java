package net.brirodor.modules.workflow.gui;

import net.brirodor.modules.workflow.Workflow;

/**
 * A workflow whose steps have a user interface, shown one at a time by a {@link WizardController}.
 */
public interface Wizard<TData, TStep extends WizardStep>
	extends Workflow<TData, TStep>
{
	/**
	 * Returns the title of the wizard.
	 */
	String getTitle();
}
