package net.brirodor.packet;

/**
 * Signals an invalid packet where a valid packet was required.
 * @see Packet#isValid()
 */
public class PacketInvalidException extends PacketException {
	/**
	 * Serialization identifier.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs the exception.
	 */
	public PacketInvalidException() {
		super("invalid packet");
	}
}
