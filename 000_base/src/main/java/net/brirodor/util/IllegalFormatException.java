package net.brirodor.util;

/**
 * Thrown when a text does not have the expected format.
 */
public class IllegalFormatException extends IllegalArgumentException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param pMessage the message.
	 */
	public IllegalFormatException(String pMessage) {
		super(pMessage);
	}

	/**
	 * @param pMessage the message.
	 * @param pCause the cause.
	 */
	public IllegalFormatException(String pMessage, Throwable pCause) {
		super(pMessage, pCause);
	}
}
