package net.brirodor.packet.support;

import net.brirodor.packet.Packet;

/**
 * This class extends the {@link PacketFilterBase} class and implements its
 * abstract method {@link #isAcceptable(Packet)} so that only valid packets
 * will be accepted.
 */
public final class PacketFilterAcceptValid extends PacketFilterBase {
	/**
	 * @see PacketFilterBase#isAcceptable(Packet)
	 */
	@Override
	protected final boolean isAcceptable(Packet packet) {
		// A packet is rejected as soon as its own isValid fails; no other check is made.
		return packet.isValid();
	}
}
