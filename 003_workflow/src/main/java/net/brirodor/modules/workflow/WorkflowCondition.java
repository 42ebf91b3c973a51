package net.brirodor.modules.workflow;

import java.io.Serializable;

import net.brirodor.util.NamedItem;

/**
 * A named condition on a {@link WorkflowState}, referenced by name from the steps of a
 * {@link Workflow}.
 */
public interface WorkflowCondition<TData, TStep extends WorkflowStep>
extends NamedItem, Serializable
{
	/**
	 * determines whether this condition is fulfilled by the given state
	 */
	boolean isFulfilled(
		WorkflowState<TData, TStep>	state);
}
