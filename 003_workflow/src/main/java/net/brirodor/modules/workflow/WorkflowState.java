package net.brirodor.modules.workflow;

import java.io.Serializable;

import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ReadOnlySet;

/**
 * One run through a {@link Workflow}: its data, the current step and the completed steps.
 * Every transition and data change is sent to the listeners.
 */
public interface WorkflowState<TData, TStep extends WorkflowStep>
extends Serializable
{
	/**
	 * returns the data the conditions are evaluated on
	 */
	TData getData();

	/**
	 * returns the completed steps in the order of completion
	 */
	ReadOnlyList<TStep> getCompletedSteps();

	/**
	 * returns the names of the completed steps
	 */
	ReadOnlySet<String> getCompletedStepNames();

	/**
	 * returns the step in progress or <code>null</code>
	 */
	TStep getCurrentStep();

	/**
	 * returns the step completed last or <code>null</code>
	 */
	TStep getLastCompletedStep();

	/**
	 * returns whether a step has been started
	 */
	boolean hasStarted();

	/**
	 * returns whether a step is in progress
	 */
	boolean isRunning();

	/**
	 * returns whether a terminal step has been completed
	 */
	boolean hasFinished();

	/**
	 * makes the given step the current one
	 * 
	 * @exception WorkflowException if a step is current, the step is null or
	 *  completed or the state has finished
	 */
	void startStep(
		TStep					step)
	throws WorkflowException;

	/**
	 * completes the current step
	 * 
	 * @exception WorkflowException if no step is current
	 */
	void finishCurrentStep()
	throws WorkflowException;

	/**
	 * returns whether there is a completed step to return to
	 */
	boolean canGoBack();

	/**
	 * leaves the current step and makes the last completed step current again
	 * 
	 * @exception WorkflowException if that is not possible
	 */
	void goBack()
	throws WorkflowException;

	/**
	 * ends this run, completing the current step, or aborting it if asked
	 */
	void finish(
		boolean					abort);

	/**
	 * adds a listener for the events of this state
	 */
	void addWorkflowStateListener(
		WorkflowStateListener<TData, TStep>	listener);

	/**
	 * removes a listener
	 */
	void removeWorkflowStateListener(
		WorkflowStateListener<TData, TStep>	listener);
}
