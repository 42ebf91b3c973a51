package net.brirodor.util;

/**
 * Thrown when a {@link ReplacementMapper} cannot fill a template, e.g. for an unknown variable or
 * an unclosed <code>${</code>.
 */
public class ReplacementException extends Exception {
	private static final long serialVersionUID = 4212365701218853342L;

	/**
	 * Constructs the exception.
	 * @param pMessage the message.
	 */
	public ReplacementException(String pMessage) {
		super(pMessage);
	}
}
