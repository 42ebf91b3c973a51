package net.brirodor.packet;

import net.brirodor.util.Binary;

/**
 * Packet data that consists of a byte array.
 */
public interface PacketDataBinary extends PacketData {
	/**
	 * Returns the binary holding the bytes of this packet data.
	 * @return the binary; never <code>null</code>.
	 */
	Binary getBinary();

	/**
	 * Returns the bytes of this packet data.
	 * @return the bytes, not a copy; <code>null</code> if no bytes were set.
	 */
	byte[] getData();

	/**
	 * Creates a duplicate of this packet data.
	 * @return the newly created duplicate.
	 */
	@Override
	PacketDataBinary duplicate();
}
