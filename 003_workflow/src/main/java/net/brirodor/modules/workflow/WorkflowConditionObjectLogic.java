package net.brirodor.modules.workflow;

import java.util.Map;

import net.brirodor.util.LogicalOperator;

/**
 * convenience base class for static logic implementations of
 * {@link WorkflowConditionObject}, which provides <code>Serializable</code>
 * as well as {@link #equals} and {@link #hashCode} for static members of the
 * condition TData and the contained conditions
 */
public class WorkflowConditionObjectLogic<TStep extends WorkflowStep>
extends WorkflowConditionLogic<Map<String, Object>, TStep>
implements WorkflowConditionObject<TStep>
{
	private static final long serialVersionUID = -8413493093297230466L;

	/**
	 * Wraps a single condition on Map data and inverts it. Returning this subtype lets the result
	 * be used wherever a WorkflowConditionObject is required.
	 */
	public static <TStep extends WorkflowStep> WorkflowConditionObjectLogic<TStep> notObject(
		final String							name,
		final WorkflowCondition<Map<String, Object>, TStep>		condition)
	{
		return new WorkflowConditionObjectLogic<TStep>(name, LogicalOperator.NOT, condition);
	}

	/**
	 * With no conditions, the resulting AND always holds.
	 */
	@SuppressWarnings("unchecked")
	public static <TStep extends WorkflowStep> WorkflowConditionObjectLogic<TStep> andObject(
		final String							name,
		final WorkflowCondition<Map<String, Object>, TStep>... conditions)
	{
		return new WorkflowConditionObjectLogic<TStep>(name, LogicalOperator.AND, conditions);
	}

	/**
	 * With no conditions, the resulting OR never holds.
	 */
	@SuppressWarnings("unchecked")
	public static <TStep extends WorkflowStep> WorkflowConditionObjectLogic<TStep> orObject(
		final String							name,
		final WorkflowCondition<Map<String, Object>, TStep>... conditions)
	{
		return new WorkflowConditionObjectLogic<TStep>(name, LogicalOperator.OR, conditions);
	}

	/**
	 * Exactly two conditions; the result holds when only one of them does.
	 */
	public static <TStep extends WorkflowStep> WorkflowConditionObjectLogic<TStep> xorObject(
		final String							name,
		final WorkflowCondition<Map<String, Object>, TStep>		condition,
		final WorkflowCondition<Map<String, Object>, TStep>		second)
	{
		return new WorkflowConditionObjectLogic<TStep>(name, LogicalOperator.XOR, condition, second);
	}

	/**
	 * creates a new static logic condition with the given name, combination
	 * mode and contained conditions
	 */
	@SuppressWarnings("unchecked")
	protected WorkflowConditionObjectLogic(
		final String							name,
		final LogicalOperator					combinationMode,
		final WorkflowCondition<Map<String, Object>, TStep>... combinedConditions)
	{
		// The typed array is passed on as the superclass varargs array itself, which the
		// superclass then copies.
		super(name, combinationMode, combinedConditions);
	}
}
