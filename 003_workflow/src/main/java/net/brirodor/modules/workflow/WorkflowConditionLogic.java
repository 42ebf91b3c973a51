package net.brirodor.modules.workflow;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.LogicalOperator;

/**
 * convenience base class for static logic implementations of
 * {@link WorkflowCondition}, which provides <code>Serializable</code> as well
 * as {@link #equals} and {@link #hashCode} for static members of the condition
 * TData and the contained conditions
 */
public class WorkflowConditionLogic<TData, TStep extends WorkflowStep>
extends WorkflowConditionBase<TData, TStep>
{
	private static final long serialVersionUID = -5908944917891244812L;

	/**
	 * NOT uses only the single given condition and inverts its result.
	 */
	public static <TData, TStep extends WorkflowStep>
	WorkflowConditionLogic<TData, TStep>	not(
			final String					name,
			final WorkflowCondition<TData, TStep>			condition)
	{
		return new WorkflowConditionLogic<TData, TStep>(name, LogicalOperator.NOT, condition);
	}

	/**
	 * Any number of conditions is accepted. With none, the result is always true, since no
	 * condition can fail.
	 */
	public static <TData, TStep extends WorkflowStep>
	WorkflowConditionLogic<TData, TStep>	and(
			final String					name,
			@SuppressWarnings("unchecked") final WorkflowCondition<TData, TStep>... conditions)
	{
		return new WorkflowConditionLogic<TData, TStep>(name, LogicalOperator.AND, conditions);
	}

	/**
	 * Any number of conditions is accepted. With none, the result is always false, since no
	 * condition can succeed.
	 */
	public static <TData, TStep extends WorkflowStep>
	WorkflowConditionLogic<TData, TStep>	or(
			final String					name,
			@SuppressWarnings("unchecked") final WorkflowCondition<TData, TStep>... conditions)
	{
		return new WorkflowConditionLogic<TData, TStep>(name, LogicalOperator.OR, conditions);
	}

	/**
	 * XOR takes exactly two conditions and is true when exactly one of them holds.
	 */
	public static <TData, TStep extends WorkflowStep>
	WorkflowConditionLogic<TData, TStep>	xor(
			final String					name,
			final WorkflowCondition<TData, TStep>			condition,
			final WorkflowCondition<TData, TStep>			second)
	{
		return new WorkflowConditionLogic<TData, TStep>(name, LogicalOperator.XOR, condition, second);
	}

// Fields -------------------------------------------------------------------

	private final LogicalOperator						mCombinationMode;
	private final WorkflowCondition<TData, TStep>[]			mCombinedConditions;
	
	/**
	 * creates a new logic condition with the given name and combination mode
	 * (number and acceptance of combined conditions depends on the mode)
	 */
	@SuppressWarnings("unchecked")
	protected WorkflowConditionLogic(
		final String						name,
		final LogicalOperator				combinationMode,
          final WorkflowCondition<TData, TStep>... combinedConditions)
	{
		super(name);

		mCombinationMode = combinationMode;
		// The varargs array is copied, so later changes to the caller's array do not alter this
		// condition.
		mCombinedConditions = combinedConditions.clone();
	}

	/**
	 * determines whether the contained conditions contribute to the
	 * fulfillment of this condition
	 * 
	 * @see net.brirodor.modules.workflow.WorkflowConditionBase#isFulfilled(net.brirodor.modules.workflow.WorkflowState)
	 */
	@Override
	public final boolean isFulfilled(
		final WorkflowState<TData, TStep>		state)
	{
		switch (mCombinationMode)
		{
			// NOT reads only index 0 and XOR only indexes 0 and 1. Any further entries are still
			// part of equals, hashCode and toString.
			case NOT:   return !mCombinedConditions[0].isFulfilled(state);
			// AND stops at the first condition that fails, so later conditions are not evaluated
			// for that state.
			case AND:   for (final WorkflowCondition<TData, TStep> condition : mCombinedConditions)
				{ if ( !condition.isFulfilled(state)) return false; } return true;
			// OR stops at the first condition that holds, so later conditions are not evaluated
			// for that state.
			case OR:    for (final WorkflowCondition<TData, TStep> condition : mCombinedConditions)
				{ if (  condition.isFulfilled(state)) return true;  } return false;
			case XOR:   return (mCombinedConditions[0].isFulfilled(state) ^ mCombinedConditions[1].isFulfilled(state));
			default:    throw new IllegalStateException("unsupported case: " + mCombinationMode);
		}
	}

	/**
	 * compares this condition against the given instance
	 * 
	 * @see net.brirodor.modules.workflow.WorkflowConditionBase#isEqual(java.lang.Object)
	 */
	@Override
	protected boolean isEqual(
		final Object		o)
	{
		// This cast relies on the caller having already matched the class of the argument.
		final WorkflowConditionLogic<?, ?> that = (WorkflowConditionLogic<?, ?>)o;
		return (super.isEqual(o) &&
			EqualTool.equals(mCombinationMode, that.mCombinationMode) &&
			EqualTool.equals(mCombinedConditions, that.mCombinedConditions));
	}
	
	/**
	 * computes a hash code value for this condition
	 * 
	 * @see net.brirodor.modules.workflow.WorkflowConditionBase#computeHashCode()
	 */
	@Override
	protected int computeHashCode()
	{
		// The mode and the contained conditions are both part of the hash, consistent with
		// isEqual.
		return HashTool.combine(super.computeHashCode(),
			HashTool.compute(mCombinationMode),
			HashTool.compute(mCombinedConditions));
	}
	
	/**
	 * returns a descriptive string for this condition
	 */
	@Override
	public String toString()
	{
		final StringBuilder text = new StringBuilder();
		
		text.append(super.toString());
		text.append(":");

		// Only NOT puts its operator in front of the parentheses. The other modes place it between
		// the operands, e.g. "name:( a <op> b )".
		if (mCombinationMode == LogicalOperator.NOT) text.append(mCombinationMode);
		text.append("( ");
		for (int index = 0; index < mCombinedConditions.length; ++index)
		{
			if (index > 0)
			{
				text.append(" ");
				text.append(mCombinationMode);
				text.append(" ");
			}
			text.append(mCombinedConditions[index]);
		}
		text.append(" )");
		
		return text.toString();
	}
}
