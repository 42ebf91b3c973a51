package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.util.filter.Filter;

/**
 * Provides the common functionality of packet filters: a <code>null</code> packet
 * is never accepted, any other packet is accepted when {@link #isAcceptable(Packet)}
 * says so.
 */
public abstract class PacketFilterBase implements Filter<Packet> {
	/**
	 * Constructs the filter.
	 */
	protected PacketFilterBase() {
	}

	/**
	 * @see Filter#accept(Object)
	 */
	@Override
	public final boolean accept(Packet packet) {
		return packet!=null && isAcceptable(packet);
	}

	/**
	 * Evaluates whether the given packet is accepted by this filter.
	 * @param packet the packet to evaluate; never <code>null</code>.
	 * @return <code>true</code> if the packet is accepted.
	 */
	protected abstract boolean isAcceptable(Packet packet);
}
