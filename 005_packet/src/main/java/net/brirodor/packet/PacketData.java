package net.brirodor.packet;

/**
 * The data carried by a packet.
 */
public interface PacketData {
	/**
	 * Evaluates whether this packet data is valid.
	 * @return <code>true</code> if the data is valid.
	 */
	boolean isValid();

	/**
	 * Returns the size of this packet data in its binary form.
	 * @return the size in octets; never negative.
	 */
	int getSize();

	/**
	 * Creates a duplicate of this packet data.
	 * @return the newly created duplicate.
	 */
	PacketData duplicate();
}
