package net.brirodor.modules.workflow;

import net.brirodor.util.NamedItemBase;

/**
 * Base class for static implementations of {@link WorkflowCondition}, which
 * provides <code>Serializable</code> as well as {@link #equals} and
 * {@link #hashCode} for static members of the condition TData.
 */
public abstract class WorkflowConditionBase<TData, TStep extends WorkflowStep>
extends NamedItemBase
implements WorkflowCondition<TData, TStep>
{
	/**
	 * Fixed serial version id; changing it stops earlier serialized conditions from being read
	 * back.
	 */
	private static final long serialVersionUID = -736030077891655285L;

	/**
	 * creates a new condition with the given name
	 */
	protected WorkflowConditionBase(
		final String		name)
	{
		// WorkflowImpl uses this name as the key for the condition and rejects a second condition
		// with the same name.
		super(name);
	}

	/**
	 * determines whether this condition is fulfilled by the given state
	 */
	public abstract boolean isFulfilled(
		final WorkflowState<TData, TStep>	state);
}
