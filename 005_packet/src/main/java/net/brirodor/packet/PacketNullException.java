package net.brirodor.packet;

/**
 * Signals a <code>null</code> packet where a packet was required.
 */
public class PacketNullException extends PacketException {
	/**
	 * Serialization identifier.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs the exception.
	 */
	public PacketNullException() {
		super("null packet");
	}
}
