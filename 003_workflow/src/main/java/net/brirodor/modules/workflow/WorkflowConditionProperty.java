package net.brirodor.modules.workflow;

import java.util.Properties;

/**
 * A {@link WorkflowCondition} on state data kept in {@link Properties}.
 */
public interface WorkflowConditionProperty<TStep extends WorkflowStep>
extends WorkflowCondition<Properties, TStep>
{
}
