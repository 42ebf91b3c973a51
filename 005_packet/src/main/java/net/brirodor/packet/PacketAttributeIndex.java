package net.brirodor.packet;

/**
 * A packet attribute holding the index of the packet.
 */
public interface PacketAttributeIndex extends PacketAttribute {
	/**
	 * Returns the index of the packet.
	 * @return the index; valid indices are 0 or more.
	 */
	int getIndex();

	/**
	 * Creates a duplicate of this attribute.
	 * @return the newly created duplicate.
	 */
	@Override
	PacketAttributeIndex duplicate();
}
