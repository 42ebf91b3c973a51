package net.brirodor.packet;

/**
 * Receives packets for storing or sending them.
 */
public interface PacketSink {
	/**
	 * Writes the given packet to this sink.
	 * @param packet the packet to write.
	 * @throws PacketException when the packet could not be written.
	 */
	void writePacket(Packet packet) throws PacketException;

	/**
	 * Closes this sink.
	 */
	void close();
}
