package net.brirodor.packet;

/**
 * Reads packets from a source and passes them to a handler and a sink.
 */
public interface PacketProcessor {
	/**
	 * Returns the statistics that record the errors of this processor.
	 * @return the statistics or <code>null</code> if errors are not recorded.
	 */
	PacketStatistics getErrorRecorderStats();

	/**
	 * Sets the statistics that record the errors of this processor.
	 * @param statistics the statistics or <code>null</code> to not record errors.
	 */
	void setErrorRecorderStats(PacketStatistics statistics);

	/**
	 * Closes the source and the sink of this processor.
	 */
	void close();

	/**
	 * Evaluates whether a packet is available for processing.
	 * @return <code>true</code> if the source has a packet.
	 */
	boolean isPacketAvailableForProcessing();

	/**
	 * Processes one packet if the source has one.
	 * @throws PacketException when reading, handling or writing the packet failed.
	 */
	void processOnePacket() throws PacketException;

	/**
	 * Processes one packet.
	 * @param forcePullSource <code>true</code> to read from the source even if it reports no packet.
	 * @throws PacketException when reading, handling or writing the packet failed.
	 */
	void processOnePacket(boolean forcePullSource) throws PacketException;

	/**
	 * Processes packets as long as the source has some.
	 * @throws PacketException when reading, handling or writing a packet failed; processing stops there.
	 */
	void processAllAvailablePackets() throws PacketException;
}
