package net.brirodor.packet.support;

import java.util.ArrayList;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketSink;

/**
 * Provides the common functionality for an packet sink implementation.
 */
public abstract class PacketSinkBase extends PacketReceiverBase implements PacketSink {
	/**
	 * Delegates packet sinking to these packet sinks.
	 */
	private ArrayList<PacketSink> sinkList;

	/**
	 * Constructs the object for later initialization.
	 */
	protected PacketSinkBase() {
	}

	/**
	 * Constructs the instance with the given list of sinks for delegation.
	 * @param sinkList the list of sinks to delegate to.
	 * @see #addDelegate(PacketSink)
	 */
	protected PacketSinkBase(PacketSink... sinkList) {
		// A null varargs array leaves the list null, the same as the no-argument constructor.
		if (sinkList!=null) {
			this.sinkList=new ArrayList<PacketSink>(sinkList.length);
			for (PacketSink sink : sinkList)
				addDelegate(sink);
			// If every element was null, the empty list is dropped so the null checks elsewhere
			// still mean "no delegates".
			if (this.sinkList.size()==0)
				this.sinkList=null;
		}
	}

	/**
	 * Adds another delegate to the list of packet sinks this packet sinks
	 * has to pass the packet on to after having finished its own processing
	 * on the packet.
	 * @param sink the sink to delegate to.
	 * @see #doWritePacket(Packet)
	 */
	protected final void addDelegate(PacketSink sink) {
		// Null sinks are ignored rather than stored.
		if (sink!=null) {
			if (sinkList==null)
				sinkList=new ArrayList<PacketSink>(1);
			// Duplicates are found by identity: the same object is added only once, while distinct
			// sinks that are equal are all kept.
			for (PacketSink delegateSink : sinkList)
				if (delegateSink==sink)
					return;
			sinkList.add(sink);
		}
	}

	/**
	 * Closes all delegate sinks and then calls {@link #doClose()}.
	 */
	@Override
	public final void close() {
		// Delegates are closed before this sink's own doClose. An exception from a delegate skips
		// both the remaining delegates and doClose.
		if (sinkList!=null)
			for (PacketSink sink : sinkList)
				sink.close();
		doClose();
	}

	/**
	 * Executes closing this packet sink. Subclasses can overwrite this method
	 * to perform an appropriate action on closing. The base implementation
	 * of this method does nothing.
	 */
	protected void doClose() {
	}

	/**
	 * Evaluates whether a packet that will be written to this packet sink
	 * has to be valid.
	 * @return <code>true</code> if invalid packets are complained about and not ignored.
	 * @see #isComplainUponInvalidPackets()
	 * @see #isIgnoreInvalidPackets()
	 */
	public final boolean isValidPacketRequired() {
		// True only when complaining is on and ignoring is off. For example, with both settings on
		// the result is false.
		return isComplainUponInvalidPackets() && !isIgnoreInvalidPackets();
	}

	/**
	 * @see PacketSink#writePacket(Packet)
	 */
	@Override
	public final void writePacket(Packet packet) throws PacketException {
		// Routed through receive, so the invalid-packet settings apply before doWritePacket can
		// run.
		receive(packet);
	}

	/**
	 * This method is called when a packet in accordance with the settings for
	 * {@link #isComplainUponInvalidPackets()} and {@link #isIgnoreInvalidPackets()}
	 * has to be processed; it passes the packet on to {@link #doWritePacket(Packet)}.
	 * @param packet the packet to handle.
	 * @throws PacketException when the received packet could not be handled.
	 * @see PacketReceiverBase#receive(Packet)
	 */
	@Override
	protected final void doReceive(Packet packet) throws PacketException {
		doWritePacket(packet);
	}

	/**
	 * This method is called when a packet in accordance with the settings for
	 * {@link #isComplainUponInvalidPackets()} and {@link #isIgnoreInvalidPackets()}
	 * has to be written to this sink.
	 * Subclasses must overwrite this method to handle their own implementation of
	 * packet sinking and delegate to its <code>super</code> implementation last.
	 * @param packet the packet to handle.
	 * @throws PacketException when the received packet could not be handled.
	 * @see #addDelegate(PacketSink)
	 * @see #writePacket(Packet)
	 */
	protected void doWritePacket(Packet packet) throws PacketException {
		// Delegates are written in the order they were added. A failure stops the loop, so later
		// delegates miss the packet.
		if (sinkList!=null)
			for (PacketSink sink : sinkList)
				sink.writePacket(packet);
	}
}
