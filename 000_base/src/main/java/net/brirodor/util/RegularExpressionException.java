package net.brirodor.util;

/**
 * Thrown when a regular expression pattern cannot be compiled.
 */
public class RegularExpressionException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param pMessage the message.
	 * @param pCause the cause.
	 */
	public RegularExpressionException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
