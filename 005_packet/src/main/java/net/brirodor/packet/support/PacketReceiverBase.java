package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketInvalidException;
import net.brirodor.packet.PacketNullException;

/**
 * Provides the common functionality of packet handlers and packet sinks: the
 * policy for invalid packets.
 * An invalid packet is dropped silently when invalid packets are ignored, causes
 * a {@link PacketInvalidException} when invalid packets are complained about and
 * is passed on otherwise. A <code>null</code> packet is dropped when invalid
 * packets are ignored and causes a {@link PacketNullException} otherwise.
 */
public abstract class PacketReceiverBase {
	/**
	 * Evaluates whether invalid packets cause an exception.
	 */
	private boolean complainUponInvalidPackets=true;
	/**
	 * Evaluates whether invalid packets are dropped silently.
	 */
	private boolean ignoreInvalidPackets;

	/**
	 * Constructs the object complaining about invalid packets.
	 */
	protected PacketReceiverBase() {
	}

	/**
	 * Evaluates whether invalid packets cause an exception, unless they are ignored.
	 * @return <code>true</code> if invalid packets are complained about.
	 * @see #isIgnoreInvalidPackets()
	 */
	public final boolean isComplainUponInvalidPackets() {
		return complainUponInvalidPackets;
	}

	/**
	 * Defines whether invalid packets cause an exception, unless they are ignored.
	 * @param complain <code>true</code> to complain about invalid packets.
	 */
	public final void setComplainUponInvalidPackets(boolean complain) {
		complainUponInvalidPackets=complain;
	}

	/**
	 * Evaluates whether invalid packets are dropped silently.
	 * @return <code>true</code> if invalid packets are ignored.
	 */
	public final boolean isIgnoreInvalidPackets() {
		return ignoreInvalidPackets;
	}

	/**
	 * Defines whether invalid packets are dropped silently.
	 * @param ignore <code>true</code> to ignore invalid packets.
	 */
	public final void setIgnoreInvalidPackets(boolean ignore) {
		ignoreInvalidPackets=ignore;
	}

	/**
	 * Receives the given packet, applies the invalid-packet policy and passes the
	 * packet on to {@link #doReceive(Packet)} when it is to be processed.
	 * @param packet the received packet.
	 * @throws PacketException when the packet is refused or could not be processed.
	 */
	protected final void receive(Packet packet) throws PacketException {
		if (packet==null || !packet.isValid()) {
			if (ignoreInvalidPackets)
				return;
			if (packet==null)
				throw new PacketNullException();
			if (complainUponInvalidPackets)
				throw new PacketInvalidException();
		}
		doReceive(packet);
	}

	/**
	 * Processes a packet that passed the invalid-packet policy.
	 * @param packet the packet to process.
	 * @throws PacketException when the packet could not be processed.
	 */
	protected abstract void doReceive(Packet packet) throws PacketException;
}
