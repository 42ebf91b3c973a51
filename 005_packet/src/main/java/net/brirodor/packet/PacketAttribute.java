package net.brirodor.packet;

import net.brirodor.util.NamedItem;

/**
 * A named attribute of a packet, such as its CRC or its index.
 */
public interface PacketAttribute extends NamedItem {
	/**
	 * Evaluates whether this attribute is valid for the given packet data.
	 * @param packetData the data of the packet this attribute belongs to.
	 * @return <code>true</code> if this attribute is valid for the data.
	 */
	boolean isValid(PacketData packetData);

	/**
	 * Refreshes any information this attribute has derived from the packet data,
	 * to be called after the data has changed.
	 */
	void refresh();

	/**
	 * Creates a duplicate of this attribute.
	 * @return the newly created duplicate.
	 */
	PacketAttribute duplicate();
}
