package net.brirodor.modules.workflow;

/**
 * adapter class for convenience implementations of
 * {@link WorkflowStateListener}
 */
public class WorkflowStateAdapter<TData, TStep extends WorkflowStep>
implements WorkflowStateListener<TData, TStep>
{
	/**
	 * receives and disregards state events
	 * 
	 * @see net.brirodor.modules.workflow.WorkflowStateListener#stateChanged(net.brirodor.modules.workflow.WorkflowStateEvent)
	 */
	@Override
	public void stateChanged(
		final WorkflowStateEvent<TData, TStep> event)
	{
	}
}
