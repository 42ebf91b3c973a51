/*
 * Base for wizard steps. It adds to a workflow step a UI component built once on demand, a title
 * from messages keyed by class, and start, abort and complete notifications. Each notification
 * logs at debug level and then calls an overridable hook. Subclasses must supply createUI and may
 * override the empty hooks. Equality and hash code extend the inherited ones with the UI
 * component, so the result can change once getUI has built it.
 */
package net.brirodor.modules.workflow.gui;

import java.awt.Component;

import net.brirodor.modules.workflow.WorkflowStepImpl;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.lang.Message;

@SuppressWarnings("WeakerAccess")
public abstract class WizardStepBase
	extends WorkflowStepImpl
	implements WizardStep
{


	private final static Logger logger = Logger.getLogger(WizardStepBase.class);

	private static final long serialVersionUID = 4185537245361017939L;
	//
	private Component mUI;

	/*--------------------------------------------------------------------------
	 * Initialization
	 *--------------------------------------------------------------------------
	 */


	protected WizardStepBase(String pName) {
		// Every constructor passes its arguments unchanged to WorkflowStepImpl; the overloads
		// differ only in which of priority, terminal flag and entry condition names they set.
		super(pName);
	}


	protected WizardStepBase(String pName, String... pEntryConditionNames) {
		super(pName, pEntryConditionNames);
	}


	protected WizardStepBase(String pName, boolean pTerminal) {
		super(pName, pTerminal);
	}


	protected WizardStepBase(String pName, boolean pTerminal, String... pEntryConditionNames) {
		super(pName, pTerminal, pEntryConditionNames);
	}


	protected WizardStepBase(String pName, int pPriority, boolean pTerminal) {
		super(pName, pPriority, pTerminal);
	}


	protected WizardStepBase(String pName, int pPriority, boolean pTerminal, String... pEntryConditionNames) {
		super(pName, pPriority, pTerminal, pEntryConditionNames);
	}


	/*--------------------------------------------------------------------------
	 * Property access
	 *--------------------------------------------------------------------------
	 */

	public String getTitle() {
		// Looks up the key "title" against the concrete subclass, not this base class.
		return getResourceString("title");
	}


	protected final String getResourceString(String pKey, Object... pValues) {
		Message lMessage = getResourceMessage(pKey);
		//
		if (pValues != null && pValues.length > 0) {
			return lMessage.format(pValues);
		}
		return lMessage.format();
	}


	protected final Message getResourceMessage(String pKey) {
		// A new Message on each call, keyed by the runtime class.
		return new Message(getClass(), pKey);
	}


	/*--------------------------------------------------------------------------
	 * Operations
	 *--------------------------------------------------------------------------
	 */

	public final Component getUI() {
		// The first call builds the component and later calls return that same one;
		// WizardController calls this for every step in its constructor.
		if (mUI == null) {
			mUI = createUI();
		}
		return mUI;
	}


	/**
	 * Called again on the next getUI only if it returned null, since the cached value would still
	 * be null.
	 */
	protected abstract Component createUI();


	public final void notifyStarted() {
		// The check skips building the log string when debug is off.
		if (logger.isDebugEnabled()) {
			logger.debug("started step " + getName());
		}
		//
		doNotifyStarted();
	}


	/**
	 * Empty by default; WizardController reaches it each time the step is shown.
	 */
	protected void doNotifyStarted() {
	}


	public final void notifyAborted() {
		if (logger.isDebugEnabled()) {
			logger.debug("aborted step " + getName());
		}
		//
		doNotifyAborted();
	}


	/**
	 * Empty by default; reached when Previous leaves this step.
	 */
	protected void doNotifyAborted() {
	}


	public final void notifyCompleted() {
		if (logger.isDebugEnabled()) {
			logger.debug("completed step " + getName());
		}
		//
		doNotifyCompleted();
	}


	/**
	 * Empty by default; reached from Next and Finish, and also for a different step that the
	 * wizard's finish completed.
	 */
	protected void doNotifyCompleted() {
	}


	/*--------------------------------------------------------------------------
	 * Computations
	 *--------------------------------------------------------------------------
	 */

	@Override
	protected boolean isEqual(Object pObject) {
		WizardStepBase lOther = (WizardStepBase) pObject;

		// Two steps whose UI has not been built both hold null here, so only the inherited
		// comparison decides between them.
		return super.isEqual(pObject) && EqualTool.equals(mUI, lOther.mUI);
	}


	@Override
	protected int computeHashCode() {
		// Combines the same two parts that isEqual compares, so equal steps get equal hashes.
		return HashTool.combine(super.computeHashCode(), HashTool.compute(mUI));
	}
}
