package net.brirodor.packet;

/**
 * Signals that a packet could not be read, handled or written.
 */
public class PacketException extends Exception {
	/**
	 * Serialization identifier.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs the exception with the given message.
	 * @param message the detail message.
	 */
	public PacketException(String message) {
		super(message);
	}

	/**
	 * Constructs the exception with the given message and cause.
	 * @param message the detail message.
	 * @param cause the cause of this exception.
	 */
	public PacketException(String message, Throwable cause) {
		super(message,cause);
	}
}
