package net.brirodor.modules.workflow;

import java.io.Serializable;

import net.brirodor.util.NamedItem;
import net.brirodor.util.ReadOnlySet;

/**
 * A named step of a {@link Workflow}: it may be entered when all its entry conditions hold and
 * left when all its exit conditions hold. Completing a terminal step finishes the workflow.
 */
public interface WorkflowStep
extends NamedItem, Serializable
{
	/**
	 * returns the priority; among the steps that may come next, the highest wins
	 */
	int getPriority();

	/**
	 * returns the names of the conditions that must hold to enter this step
	 */
	ReadOnlySet<String> getEntryConditionNames();

	/**
	 * returns the names of the conditions that must hold to leave this step
	 */
	ReadOnlySet<String> getExitConditionNames();

	/**
	 * returns whether completing this step finishes the workflow
	 */
	boolean isTerminal();
}
