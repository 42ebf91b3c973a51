package net.brirodor.modules.workflow;

import java.io.Serializable;

import net.brirodor.util.ReadOnlyNamedItemMap;

/**
 * A workflow of named conditions and of named steps that refer to the conditions. It moves a
 * {@link WorkflowState} from step to step.
 */
public interface Workflow<TData, TStep extends WorkflowStep>
extends Serializable
{
	/**
	 * returns a read-only map of the conditions in this workflow
	 */
	ReadOnlyNamedItemMap<WorkflowCondition<TData, TStep>> getConditions();

	/**
	 * returns the condition with the given name or <code>null</code>
	 */
	WorkflowCondition<TData, TStep> getCondition(
		String					name);

	/**
	 * adds the given condition; its name must be new
	 */
	void addCondition(
		WorkflowCondition<TData, TStep>	condition);

	/**
	 * returns a read-only map of the steps in this workflow
	 */
	ReadOnlyNamedItemMap<TStep> getSteps();

	/**
	 * returns the step with the given name or <code>null</code>
	 */
	TStep getStep(
		String					name);

	/**
	 * adds the given step; its name must be new and its conditions known
	 */
	void addStep(
		TStep					step);

	/**
	 * returns whether this workflow has a terminal step
	 */
	boolean canStart();

	/**
	 * starts the given new state with the start step
	 */
	void start(
		WorkflowState<TData, TStep>	state)
	throws WorkflowException;

	/**
	 * returns whether the current step of the given state can be left
	 */
	boolean canContinue(
		WorkflowState<TData, TStep>	state);

	/**
	 * returns whether the given state can go back to its previous step
	 */
	boolean canGoBack(
		WorkflowState<TData, TStep>	state);

	/**
	 * returns whether the given state can finish now
	 */
	boolean canFinish(
		WorkflowState<TData, TStep>	state);

	/**
	 * leaves the current step of the given state and starts the next one
	 */
	void evaluateNextStep(
		WorkflowState<TData, TStep>	state)
	throws WorkflowException;

	/**
	 * returns the given state to its previous step
	 */
	void goBack(
		WorkflowState<TData, TStep>	state)
	throws WorkflowException;

	/**
	 * advances the given state to a terminal step and finishes it
	 */
	void finish(
		WorkflowState<TData, TStep>	state)
	throws WorkflowException;
}
