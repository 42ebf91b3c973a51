package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketDismissedException;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketHandler;
import net.brirodor.packet.PacketProcessor;
import net.brirodor.packet.PacketSink;
import net.brirodor.packet.PacketSource;
import net.brirodor.packet.PacketStatistics;
import net.brirodor.util.ArgumentTool;

/**
 * Provides basic packet processing.
 */
public class PacketProcessorBase implements PacketProcessor {
	/**
	 * The packet source used by this packet processor.
	 */
	private final PacketSource packetSource;
	/**
	 * The packet handler used by this packet processor.
	 * This field can be <code>null</code>.
	 */
	private final PacketHandler packetHandler;
	/**
	 * The packet sink used by this packet processor.
	 * This field can be <code>null</code>.
	 */
	private final PacketSink packetSink;
	/**
	 * The packet statistics used by this packet processor to record errors.
	 * This field can be <code>null</code> if no statistics are required.
	 */
	private PacketStatistics statistics;

	/**
	 * Constructs the packet processor with only a source.
	 * @param source the packet source to use to read incoming packets from. This
	 * argument cannot be <code>null</code>.
	 */
	public PacketProcessorBase(PacketSource source) {
		this(source,null,null);
	}

	/**
	 * Constructs the packet processor with a source and a sink.
	 * @param source the packet source to use to read incoming packets from. This
	 * argument cannot be <code>null</code>.
	 * @param sink the packet sink the packets are written to. This argument can
	 * be <code>null</code>.
	 */
	public PacketProcessorBase(PacketSource source, PacketSink sink) {
		this(source,null,sink);
	}

	/**
	 * Constructs the packet processor with a source, a handler and a sink.
	 * @param source the packet source to use to read incoming packets from. This
	 * argument cannot be <code>null</code>.
	 * @param handler the packet handler to hand over packets to. This argument
	 * can be <code>null</code>.
	 * @param sink the packet sink the packets are written to. This argument can
	 * be <code>null</code>.
	 */
	public PacketProcessorBase(PacketSource source, PacketHandler handler, PacketSink sink) {
		// Only the source is required. Handler and sink may be null, and a null one is skipped for
		// every packet.
		this.packetSource=ArgumentTool.nonNullArgument(source,"pSource");
		this.packetHandler=handler;
		this.packetSink=sink;
	}

	/**
	 * @see PacketProcessor#getErrorRecorderStats()
	 */
	@Override
	public final PacketStatistics getErrorRecorderStats() {
		return statistics;
	}

	/**
	 * @see PacketProcessor#setErrorRecorderStats(PacketStatistics)
	 */
	@Override
	public final void setErrorRecorderStats(PacketStatistics statistics) {
		this.statistics=statistics;
	}

	/**
	 * Closes the packet source and, if present, the packet sink.
	 */
	@Override
	public final void close() {
		// The source is closed first; if closing it throws, the sink is never closed.
		packetSource.close();
		if (packetSink!=null)
			packetSink.close();
	}

	/**
	 * Evaluates if the packet source has a packet available.
	 * @return <code>true</code> if a packet is available.
	 */
	@Override
	public final boolean isPacketAvailableForProcessing() {
		return packetSource.hasPacket();
	}

	/**
	 * @see PacketProcessor#processOnePacket()
	 */
	@Override
	public final void processOnePacket() throws PacketException {
		processOnePacket(false);
	}

	/**
	 * @see PacketProcessor#processOnePacket(boolean)
	 */
	@Override
	public final void processOnePacket(boolean forcePullSource) throws PacketException {
		// With forcePullSource the source is read even when hasPacket reports nothing.
		if (packetSource.hasPacket() || forcePullSource)
			try {
				// A PacketSourceBase in valid-only mode throws here for null or invalid packets.
				// Such errors are counted below like any other.
				Packet packet=packetSource.readNextPacket();

				// A null packet can be emitted by a packet source in which cases
				// we will not pass this packet on to the handling and storing.

				if (packet!=null) {
					// The handler runs before the sink. If the handler fails, the sink never
					// receives the packet.
					try {
						if (packetHandler!=null)
							packetHandler.handle(packet);
						if (packetSink!=null)
							packetSink.writePacket(packet);
					} catch (PacketException e) {
						// Handler and sink failures are wrapped together with the packet, so the
						// caller knows which packet was dropped.
						throw new PacketDismissedException(packet,e);
					}
				}
			} catch (PacketException e) {
				// Read errors and dismissed packets are each counted once, then rethrown. Counting
				// is skipped if no statistics object was set.
				if (statistics!=null)
					statistics.incrementErrorCount();
				throw e;
			}
	}

	/**
	 * @see PacketProcessor#processAllAvailablePackets()
	 */
	@Override
	public final void processAllAvailablePackets() throws PacketException {
		// Stops at the first exception, leaving later packets unread. A source that never stops
		// reporting packets keeps this loop running.
		while (isPacketAvailableForProcessing())
			processOnePacket();
	}
}
