package net.brirodor.modules.workflow;

import java.util.Map;

/**
 * A {@link WorkflowCondition} on state data kept in a map of named objects.
 */
public interface WorkflowConditionObject<TStep extends WorkflowStep>
extends WorkflowCondition<Map<String, Object>, TStep>
{
}
