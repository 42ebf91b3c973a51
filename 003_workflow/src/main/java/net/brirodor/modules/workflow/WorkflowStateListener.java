package net.brirodor.modules.workflow;

import java.util.EventListener;

/**
 * receives the events of a {@link WorkflowState}
 */
public interface WorkflowStateListener<TData, TStep extends WorkflowStep>
extends EventListener
{
	/**
	 * is called for every transition and data change of the state
	 */
	void stateChanged(
		WorkflowStateEvent<TData, TStep>	event);
}
