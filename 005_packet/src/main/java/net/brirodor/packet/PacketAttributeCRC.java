package net.brirodor.packet;

/**
 * A packet attribute holding the CRC32 of the packet's binary data.
 */
public interface PacketAttributeCRC extends PacketAttribute {
	/**
	 * Returns the CRC value.
	 * @return the CRC32 value, between 0 and 0xFFFFFFFF.
	 */
	long getCRC();

	/**
	 * Creates a duplicate of this attribute.
	 * @return the newly created duplicate.
	 */
	@Override
	PacketAttributeCRC duplicate();
}
