package net.brirodor.modules.workflow;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.ReadOnlyNamedItemMap;
import net.brirodor.util.ReadOnlySet;
import net.brirodor.util.ShieldableNamedItemMap;

/**
 * base implementation of {@link Workflow} that implements all handling of
 * steps and conditions
 */
public class WorkflowImpl<TData, TStep extends WorkflowStep>
implements Workflow<TData, TStep>
{
	private static final long serialVersionUID = -625755997678562226L;
	
	/**
	 * Both maps are keyed by item name. addCondition and addStep reject duplicate names, so each
	 * name maps to one item.
	 */
	private final ShieldableNamedItemMap<WorkflowCondition<TData, TStep>>	mConditions;
	private final ShieldableNamedItemMap<TStep>											mSteps;

	/**
	 * creates an initially empty workflow
	 */
	public WorkflowImpl()
	{
		mConditions = new ShieldableNamedItemMap<WorkflowCondition<TData,TStep>>();
		mSteps = new ShieldableNamedItemMap<TStep>();
	}

	/**
	 * returns a read-only map of the conditions in this workflow
	 * 
	 * @see net.brirodor.modules.workflow.Workflow#getConditions()
	 */
	public final ReadOnlyNamedItemMap<WorkflowCondition<TData, TStep>> getConditions()
	{
		return mConditions;
	}

	/**
	 * returns the condition with the given name or <code>null</code> if there
	 * is no such condition in this workflow
	 * 
	 * @see net.brirodor.modules.workflow.Workflow#getCondition(java.lang.String)
	 */
	public final WorkflowCondition<TData, TStep> getCondition(
		final String				name)
	{
		return mConditions.get(name);
	}

	/**
	 * adds the given condition to this workflow
	 * 
	 * @exception IllegalArgumentException if another condition with the same
	 *  name has already been added
	 *  
	 * @see net.brirodor.modules.workflow.Workflow#addCondition(net.brirodor.modules.workflow.WorkflowCondition)
	 */
	public final void addCondition(
		final WorkflowCondition<TData, TStep>	condition)
	{
		final String name = condition.getName();
		// The duplicate check runs before adding, so a rejected condition leaves the workflow
		// unchanged.
		if (mConditions.containsName(name))
		{
			throw new IllegalArgumentException("another condition" +
				" with name '" + name + "' already exists in this workflow");
		}
		mConditions.add(condition);
	}

	/**
	 * returns a read-only map of the steps in this workflow
	 * 
	 * @see net.brirodor.modules.workflow.Workflow#getSteps()
	 */
	public final ReadOnlyNamedItemMap<TStep> getSteps()
	{
		return mSteps;
	}
	
	/**
	 * returns the step with the given name or <code>null</code> if there is
	 * no such step in this workflow
	 * 
	 * @see net.brirodor.modules.workflow.Workflow#getStep(java.lang.String)
	 */
	public final TStep getStep(
		final String			name)
	{
		return mSteps.get(name);
	}

	/**
	 * adds the given step to this workflow
	 * 
	 * @exception IllegalArgumentException if another step with the same name
	 *  has already been added or if the step references an unknown condition
	 *  
	 * @see net.brirodor.modules.workflow.Workflow#addStep(net.brirodor.modules.workflow.WorkflowStep)
	 */
	public final void addStep(
		final TStep				step)
	{
		final String name = step.getName();
		// All checks run before mSteps.add, so a rejected step leaves the workflow unchanged.
		if (mSteps.containsName(name))
		{
			throw new IllegalArgumentException("another step" +
				" with name '" + name + "' already exists in this workflow");
		}

		// Every condition a step names must already be registered. Conditions therefore have to be
		// added before the steps that use them.
		for (final String conditionName : step.getEntryConditionNames())
		{
			if (!mConditions.containsName(conditionName))
			{
				throw new IllegalArgumentException("step with name '" + name + "' references unknown entry condition '" + conditionName + "'");
			}
		}
		for (final String conditionName : step.getExitConditionNames())
		{
			if (!mConditions.containsName(conditionName))
			{
				throw new IllegalArgumentException("step with name '" + name + "' references unknown exit condition '" + conditionName + "'");
			}
		}
		mSteps.add(step);
	}

	/**
	 * returns whether this workflow has defined a terminal step and thus is
	 * ready to be started
	 * 
	 * @see net.brirodor.modules.workflow.Workflow#canStart()
	 */
	public final boolean canStart()
	{
		// True as soon as any terminal step exists. An empty workflow cannot start.
		for (final WorkflowStep step : mSteps)
		{
			if (step.isTerminal())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * starts the given new state with an available start step or otherwise
	 * throws an exception
	 * 
	 * @exception WorkflowException if the given state has already started,
	 *  has already finished or if no next step is available according to the
	 *  defined rules
	 *  
	 * @see net.brirodor.modules.workflow.Workflow#start(net.brirodor.modules.workflow.WorkflowState)
	 */
	public final void start(
		final WorkflowState<TData, TStep> state)
	throws WorkflowException
	{
		// The started check comes first, so a state that is both started and finished reports the
		// started error.
		if (state.hasStarted())
		{
			throw new WorkflowException("the given state" +
				" has already started and is currently at step '" +
				state.getCurrentStep() + "'");
		}
		if (state.hasFinished())
		{
			throw new WorkflowException("the given state" +
				" has already finished with step '" +
				state.getLastCompletedStep().getName() + "'");
		}
		
		// Any step may be the start step, not only terminal ones. The choice follows priority and
		// entry conditions, as in selectNextStep.
		final TStep startStep = selectNextStep(state, false);
		// Without an eligible step, the state is left untouched and an exception is thrown.
		if (startStep != null)
		{
			state.startStep(startStep);
		}
		else
		{
			throw new WorkflowException("no" +
				" start step is available in the given state");
		}
	}

	/**
	 * determines whether the given state is currently running and its data
	 * satisfies the exit conditions of the current step
	 * 
	 * @see net.brirodor.modules.workflow.Workflow#canContinue(net.brirodor.modules.workflow.WorkflowState)
	 */
	public final boolean canContinue(
		final WorkflowState<TData, TStep> state)
	{
		final WorkflowStep currentStep = state.getCurrentStep();

		// False before start or after the current step is cleared. A terminal step never
		// continues; finish is used for it instead.
		return ((currentStep != null) &&
			    (!currentStep.isTerminal()) &&
			    (areConditionsFulfilled(state, currentStep.getExitConditionNames())));
	}
	
	/**
	 * determines whether the given state has a previous step that can be
	 * reestablished for future use
	 * 
	 * @see net.brirodor.modules.workflow.Workflow#canGoBack(net.brirodor.modules.workflow.WorkflowState)
	 */
	public final boolean canGoBack(
		final WorkflowState<TData, TStep> state)
	{
		return state.canGoBack();
	}
	
	/**
	 * determines whether the given state is currently running and its data
	 * satisfies the exit conditions of the current step or of a successor
	 * step
	 * 
	 * @see net.brirodor.modules.workflow.Workflow#canFinish(net.brirodor.modules.workflow.WorkflowState)
	 */
	public final boolean canFinish(
		final WorkflowState<TData, TStep> state)
	{
		if (state.hasStarted() && !state.hasFinished())
		{
			final WorkflowStep currentStep = state.getCurrentStep();
			if (currentStep == null)
			{
				return false;
			}
			
			// If the current step's exit conditions do not hold, the state cannot finish, even if
			// a terminal step is otherwise reachable.
			if (areConditionsFulfilled(state, currentStep.getExitConditionNames()))
			{
				if (currentStep.isTerminal())
				{
					return true;
				}
				
				// Looks one step ahead. A not yet completed terminal step whose entry and exit
				// conditions both hold with the current data is enough to finish.
				final ReadOnlySet completedStepNames = state.getCompletedStepNames();
				for (final WorkflowStep step : mSteps)
				{
					// This compares identity, not name, to skip the current step.
					if ((step != currentStep) &&
						(!completedStepNames.contains(step.getName())) &&
						step.isTerminal() &&
						areConditionsFulfilled(state, step.getEntryConditionNames()) &&
						areConditionsFulfilled(state, step.getExitConditionNames()))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * evaluates if the given state has a current step with fulfilled exit
	 * conditions but has not finished yet and if so selects the next step
	 * in the same way as {@link #start(WorkflowState)}
	 * 
	 * @exception WorkflowException if the given state is not currently
	 *  running (started, but not yet finished) or if no next step is
	 *  available
	 *   
	 * @see net.brirodor.modules.workflow.Workflow#evaluateNextStep(net.brirodor.modules.workflow.WorkflowState)
	 */
	public final void evaluateNextStep(
		final WorkflowState<TData, TStep> state)
	throws WorkflowException
	{
		// false means any eligible step may come next, not only a terminal one.
		advance(state, false);
	}

	/**
	 * returns the given state to its previous step in a stateless way and
	 * throws an exception if that step is not available
	 * 
	 * @exception WorkflowException if no previous step is available
	 * 
	 * @see net.brirodor.modules.workflow.Workflow#goBack(net.brirodor.modules.workflow.WorkflowState)
	 */
	public final void goBack(
		final WorkflowState<TData, TStep> state)
	throws WorkflowException
	{
		if (!state.canGoBack())
		{
			throw new WorkflowException("the given state has no step to go back to");
		}
		state.goBack();
	}

	/**
	 * advances the given state to a terminal step and finishes it or
	 * otherwise throws an exception
	 * 
	 * @exception WorkflowException if the given state is not currently
	 *  running (started, but not yet finished) or if no next step is
	 *  available
	 *  
	 * @see net.brirodor.modules.workflow.Workflow#finish(net.brirodor.modules.workflow.WorkflowState)
	 */
	public final void finish(
		final WorkflowState<TData, TStep> state)
	throws WorkflowException
	{
		// true restricts the candidates to terminal steps and finishes the workflow right after
		// starting the chosen one.
		advance(state, true); // throws exception if unavailable
	}

	/**
	 * encapsulates the iteration logic for
	 * {@link #evaluateNextStep(WorkflowState)} and
	 * {@link #finish(WorkflowState)}
	 */
	private void advance(
		final WorkflowState<TData, TStep>	state,
		final boolean						toTerminalStep)
	throws WorkflowException
	{
		// Order matters: the not-started and finished cases get their own messages before the
		// general running check.
		if (!state.hasStarted())
		{
			throw new WorkflowException("the given state" +
				" has not yet been started");
		}
		if (state.hasFinished())
		{
			throw new WorkflowException("the given state has already finished");
		}
		if (!state.isRunning())
		{
			throw new WorkflowException("illegal state condition:" +
				" neither started nor running while not yet finished");
		}
		
		// check if current step can be left and finish it if so
		final WorkflowStep currentStep = state.getCurrentStep();

		// When the exit conditions do not hold, the current step is not completed here.
		if (areConditionsFulfilled(state, currentStep.getExitConditionNames()))
		{
			// finish current step and, if it had been a terminal step, also our workflow
			state.finishCurrentStep();
			if (currentStep.isTerminal())
			{
				// Completing a terminal step also finishes the whole workflow, so no next step is
				// selected afterwards.
				state.finish(false);
			}
		}

		// if not yet finished, start the next step, accordingly
		if ((!state.isRunning()) && (!state.hasFinished()))
		{
			// This is reached only when no step is running and the workflow has not finished.
			final TStep nextStep = selectNextStep(state, toTerminalStep);
			if (nextStep != null)
			{
				state.startStep(nextStep);
				// In finish mode, the chosen terminal step is started and the workflow finished at
				// once. This method does not check that step's exit conditions.
				if (toTerminalStep)
				{
					state.finish(false);
				}
			}
			else
			{
				throw new WorkflowException("no " +
					(toTerminalStep ? "terminal" : "next") +
					" step is available in the given state after step '" +
					state.getLastCompletedStep().getName() + "'");
			}
		}
	}

	/**
	 * returns the unfinished step with the highest priority among the ones
	 * that are eligible to be started, optionally limited to terminal steps
	 * in this workflow given the data in the given state
	 */
	private TStep selectNextStep(
		final WorkflowState<TData, TStep> state,
		final boolean toTerminalStep)
	{
		// Completed steps are never offered again, so each step runs at most once per state.
		final ReadOnlySet completedStepNames = state.getCompletedStepNames();
		TStep selectedStep = null;

		for (final TStep step : mSteps)
		{
			// skip non-terminal steps if limited to terminal steps
			if (toTerminalStep && !step.isTerminal())
			{
				continue;
			}
			
			// skip all finished steps
			if (completedStepNames.contains(step.getName()))
			{
				continue;
			}
			
			// skip all steps with unfulfilled entry conditions
			if (!areConditionsFulfilled(state, step.getEntryConditionNames()))
			{
				continue;
			}

			// bail out if we already have a higher-priority candidate
			if ((selectedStep != null) &&
				(selectedStep.getPriority() >= step.getPriority()))
			{
				continue;
			}
			
			selectedStep = step;
		}
		// This is null when no step is eligible; callers turn that into a WorkflowException.
		return selectedStep;
	}

	/**
	 * returns whether the all of the given conditions in this workflow are
	 * fulfilled by the data in the given state 
	 */
	private boolean areConditionsFulfilled(
		final WorkflowState<TData, TStep> state,
		final Iterable<String> conditionNames)
	{
		// An empty list of names counts as fulfilled. Any failing condition ends the check early.
		for (final String conditionName : conditionNames)
		{
			// addStep only accepts steps whose condition names are all registered, so this lookup
			// finds a condition for each name of such a step.
			final WorkflowCondition<TData, TStep> condition = mConditions.get(conditionName);
			if (!condition.isFulfilled(state))
			{
				return false;
			}
		}
		return true;
	}

	
// Overrides --------------------------------------------------------------------

	@Override
	public final boolean equals(
		final Object		o)
	{
		if (o == this)
		{
			return true;
		}
		else if ((o == null) || (getClass() != o.getClass()))
		{
			return false;
		}
		return isEqual(o);
	}
	
	/**
	 * compares this workflow against the given instance
	 */
	protected boolean isEqual(
		final Object		o)
	{
		final WorkflowImpl<?, ?> that = (WorkflowImpl<?, ?>)o;
		return (EqualTool.equals(mConditions, that.mConditions) &&
				 EqualTool.equals(mSteps, that.mSteps));
	}
	
	@Override
	public final int hashCode()
	{
		// The class hash is mixed in to match the exact-class check in equals.
		return HashTool.combine(getClass().hashCode(), computeHashCode());
	}

	/**
	 * computes a hash code value for this workflow
	 */
	protected int computeHashCode()
	{
		return HashTool.combine(
			HashTool.compute(mConditions),
			HashTool.compute(mSteps));
	}
	
	@Override
	public String toString()
	{
		final StringBuilder text = new StringBuilder();
		
		text.append("Workflow:\n");

		text.append("- Conditions:\n");
		for (final WorkflowCondition<TData, TStep> condition : mConditions)
		{
			text.append("  - ");
			text.append(condition);
			text.append("\n");
		}
		
		text.append("- Steps:\n");
		for (final TStep step : mSteps)
		{
			text.append("  - ");
			text.append(step);
			text.append("\n");
			text.append("    - Entry conditions: ");
			text.append(step.getEntryConditionNames());
			text.append("\n");
			text.append("    - Exit conditions:  ");
			text.append(step.getExitConditionNames());
			text.append("\n");
		}
		
		return text.toString();
	}
}
