package net.brirodor.modules.workflow;

/**
 * Thrown for a move that the workflow or the state does not allow.
 */
public class WorkflowException
extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * creates an exception with the given message
	 */
	public WorkflowException(
		final String		message)
	{
		super(message);
	}
}
