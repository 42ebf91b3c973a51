package net.brirodor.packet;

/**
 * Statistics on packets: counts, sizes and errors.
 */
public interface PacketStatistics {
	/**
	 * Returns the number of packets.
	 * @return the number of packets, valid or invalid.
	 */
	long getPacketCount();

	/**
	 * Returns the number of invalid packets.
	 * @return the number of invalid packets.
	 */
	long getInvalidPacketCount();

	/**
	 * Returns the number of <code>null</code> packets.
	 * @return the number of <code>null</code> packets.
	 */
	long getNullPacketCount();

	/**
	 * Returns the number of errors.
	 * @return the number of errors.
	 */
	int getErrorCount();

	/**
	 * Returns the size of the smallest packet.
	 * @return the smallest size, or -1 if there was no packet yet.
	 */
	long getMinimumPacketSize();

	/**
	 * Returns the size of the largest packet.
	 * @return the largest size, or -1 if there was no packet yet.
	 */
	long getMaximumPacketSize();

	/**
	 * Returns the sum of the sizes of all packets.
	 * @return the accumulated size.
	 */
	long getAccumulatedPacketSize();

	/**
	 * Increments the error count.
	 */
	void incrementErrorCount();
}
