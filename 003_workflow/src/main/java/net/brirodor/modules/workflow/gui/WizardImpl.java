/*
 * A workflow that also serves as a Wizard and takes its texts from messages keyed by the runtime
 * subclass and a key.
 */
package net.brirodor.modules.workflow.gui;

import net.brirodor.modules.workflow.WorkflowImpl;
import net.brirodor.util.lang.Message;

public class WizardImpl<TData, TStep extends WizardStep>
	extends WorkflowImpl<TData, TStep>
	implements Wizard<TData, TStep>
{
	private static final long serialVersionUID = -646362054068937067L;


	/*--------------------------------------------------------------------------
	 * Property access
	 *--------------------------------------------------------------------------
	 */

	public String getTitle() {
		return getResourceString("title");
	}


	/**
	 * Because getClass() is used, each subclass resolves keys against its own class; null or empty
	 * values take the argument-free format().
	 */
	protected final String getResourceString(String pKey, Object... pValues) {
		Message lMessage = new Message(getClass(), pKey);
		//
		if (pValues != null && pValues.length > 0) {
			return lMessage.format(pValues);
		}
		return lMessage.format();
	}
}
