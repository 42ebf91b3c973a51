package net.brirodor.packet;

/**
 * Handles packets, e.g. inspects them or passes them on.
 */
public interface PacketHandler {
	/**
	 * Handles the given packet.
	 * @param packet the packet to handle.
	 * @throws PacketException when the packet could not be handled.
	 */
	void handle(Packet packet) throws PacketException;
}
