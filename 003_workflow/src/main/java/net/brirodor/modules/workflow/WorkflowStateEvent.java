package net.brirodor.modules.workflow;

import java.util.EventObject;

/**
 * An event of a {@link WorkflowState}: a transition or a data change.
 */
public class WorkflowStateEvent<TData, TStep extends WorkflowStep>
extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final WorkflowStateEventKind	mKind;

	/**
	 * creates an event of the given kind sent by the given state
	 */
	public WorkflowStateEvent(
		final WorkflowState<TData, TStep>	state,
		final WorkflowStateEventKind		kind)
	{
		super(state);
		mKind = kind;
	}

	/**
	 * returns the kind of this event
	 */
	public final WorkflowStateEventKind getKind()
	{
		return mKind;
	}

	/**
	 * returns the state that sent this event
	 */
	@SuppressWarnings("unchecked")
	public final WorkflowState<TData, TStep> getState()
	{
		return (WorkflowState<TData, TStep>)getSource();
	}

	@Override
	public String toString()
	{
		return mKind + ": " + getSource();
	}
}
