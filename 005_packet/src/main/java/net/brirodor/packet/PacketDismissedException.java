package net.brirodor.packet;

/**
 * Signals that a packet was dismissed because handling or writing it failed.
 */
public class PacketDismissedException extends PacketException {
	/**
	 * Serialization identifier.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The dismissed packet; not serialized.
	 */
	private final transient Packet packet;

	/**
	 * Constructs the exception for the given packet.
	 * @param packet the dismissed packet.
	 * @param cause the failure that caused the packet to be dismissed.
	 */
	public PacketDismissedException(Packet packet, PacketException cause) {
		super("packet dismissed: "+(cause==null ? null : cause.getMessage()),cause);
		this.packet=packet;
	}

	/**
	 * Returns the dismissed packet.
	 * @return the packet, or <code>null</code> after deserialization.
	 */
	public final Packet getPacket() {
		return packet;
	}
}
