package net.brirodor.modules.workflow;

import java.util.Properties;

import net.brirodor.util.LogicalOperator;

/**
 * convenience base class for static logic implementations of
 * {@link WorkflowConditionProperty}, which provides <code>Serializable</code>
 * as well as {@link #equals} and {@link #hashCode} for static members of the
 * condition TData and the contained conditions
 */
public class WorkflowConditionPropertyLogic<TStep extends WorkflowStep>
extends WorkflowConditionLogic<Properties, TStep>
implements WorkflowConditionProperty<TStep>
{
	private static final long serialVersionUID = -2322805774976982788L;

	/**
	 * Wraps a single condition on Properties data and inverts it. Returning this subtype lets the
	 * result be used wherever a WorkflowConditionProperty is required.
	 */
	public static <TStep extends WorkflowStep> WorkflowConditionPropertyLogic<TStep> notProperty(
		final String								name,
		final WorkflowCondition<Properties, TStep>	condition)
	{
		return new WorkflowConditionPropertyLogic<TStep>(name,
			LogicalOperator.NOT, condition);
	}

	/**
	 * With no conditions, the resulting AND always holds.
	 */
	@SuppressWarnings("unchecked")
	public static <TStep extends WorkflowStep> WorkflowConditionPropertyLogic<TStep> andProperty(
		final String								name,
		final WorkflowCondition<Properties, TStep>... conditions)
	{
		return new WorkflowConditionPropertyLogic<TStep>(name,
			LogicalOperator.AND, conditions);
	}

	/**
	 * With no conditions, the resulting OR never holds.
	 */
	@SuppressWarnings("unchecked")
	public static <TStep extends WorkflowStep> WorkflowConditionPropertyLogic<TStep> orProperty(
		final String								name,
		final WorkflowCondition<Properties, TStep>... conditions)
	{
		return new WorkflowConditionPropertyLogic<TStep>(name,
			LogicalOperator.OR, conditions);
	}

	/**
	 * Exactly two conditions; the result holds when only one of them does.
	 */
	public static <TStep extends WorkflowStep> WorkflowConditionPropertyLogic<TStep> xorProperty(
		final String								name,
		final WorkflowCondition<Properties, TStep>	condition,
		final WorkflowCondition<Properties, TStep>	second)
	{
		return new WorkflowConditionPropertyLogic<TStep>(name,
			LogicalOperator.XOR, condition, second);
	}

	/**
	 * creates a new static logic condition with the given name, combination
	 * mode and contained conditions
	 */
	@SuppressWarnings("unchecked")
	protected WorkflowConditionPropertyLogic(
		final String								name,
		final LogicalOperator						combinationMode,
		final WorkflowCondition<Properties, TStep>... combinedConditions)
	{
		// The typed array is passed on as the superclass varargs array itself, which the
		// superclass then copies.
		super(name, combinationMode, combinedConditions);
	}
}
