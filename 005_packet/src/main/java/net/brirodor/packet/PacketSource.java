package net.brirodor.packet;

/**
 * Supplies packets.
 */
public interface PacketSource {
	/**
	 * Evaluates whether a packet is available for reading.
	 * @return <code>true</code> if a packet can be read.
	 */
	boolean hasPacket();

	/**
	 * Reads the next packet.
	 * @return the packet, possibly invalid or <code>null</code> unless only valid packets are emitted.
	 * @throws PacketException when reading failed, or the packet is <code>null</code> or invalid
	 * while only valid packets are emitted.
	 */
	Packet readNextPacket() throws PacketException;

	/**
	 * Evaluates whether this source emits only valid packets.
	 * @return <code>true</code> if <code>null</code> and invalid packets cause an exception.
	 */
	boolean isOnlyEmittingValidPackets();

	/**
	 * Defines whether this source emits only valid packets.
	 * @param onlyValidPackets <code>true</code> to have <code>null</code> and invalid packets cause an exception.
	 */
	void setEmittingOnlyValidPackets(boolean onlyValidPackets);

	/**
	 * Closes this source.
	 */
	void close();
}
