package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketStatistics;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * This class records packet counts, sizes and errors.
 * For each packet,
 * the minimum size of any packet is the smallest size encountered; the maximum
 * size is the largest size of any packet and the accumulated packet size is
 * always incremented.
 */
public class PacketStatisticsImpl implements PacketStatistics {
	/**
	 * The number of packets that have been
	 * read.
	 */
	private long packetCount;
	/**
	 * The number of invalid packets that have been
	 * read.
	 */
	private long invalidPacketCount;
	/**
	 * The number of <code>null</code> packets that have been
	 * read.
	 */
	private long nullPacketCount;
	/**
	 * The size of the smallest packet
	 * written yet.
	 */
	private long minimumPacketSize=-1L;
	/**
	 * The size of the largest packet
	 * written yet.
	 */
	private long maximumPacketSize=-1L;
	/**
	 * The accumulated size of written
	 * packets.
	 */
	private long accumulatedPacketSize;
	/**
	 * The number of errors that have been
	 * created.
	 */
	private int errorCount;

	/**
	 * Constructs the instance setting all values to their initial values.
	 * @see #update(Packet)
	 */
	public PacketStatisticsImpl() {
	}

	/**
	 * @see PacketStatistics#getPacketCount()
	 */
	@Override
	public final long getPacketCount() {
		return packetCount;
	}

	/**
	 * @see PacketStatistics#getInvalidPacketCount()
	 */
	@Override
	public final long getInvalidPacketCount() {
		return invalidPacketCount;
	}

	/**
	 * @see PacketStatistics#getNullPacketCount()
	 */
	@Override
	public final long getNullPacketCount() {
		return nullPacketCount;
	}

	/**
	 * @see PacketStatistics#getErrorCount()
	 */
	@Override
	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * @see PacketStatistics#getMinimumPacketSize()
	 */
	@Override
	public final long getMinimumPacketSize() {
		// Returns -1 until at least one packet with a size has been recorded; the maximum behaves
		// the same way.
		return minimumPacketSize;
	}

	/**
	 * @see PacketStatistics#getMaximumPacketSize()
	 */
	@Override
	public final long getMaximumPacketSize() {
		return maximumPacketSize;
	}

	/**
	 * @see PacketStatistics#getAccumulatedPacketSize()
	 */
	@Override
	public final long getAccumulatedPacketSize() {
		return accumulatedPacketSize;
	}

	/**
	 * Updates the statistics of this instance with the given packet.
	 * @param packet the packet to update the statistics with.
	 */
	public final void update(Packet packet) {
		// A null packet only raises nullPacketCount; it adds nothing to packetCount or the sizes.
		if (packet!=null) {
			++packetCount;
			// Invalid packets are still included in packetCount, and their size is still recorded.
			if (!packet.isValid())
				++invalidPacketCount;
			// For PacketDataBase, a negative size throws inside getSize, so the check below only
			// matters for other PacketData implementations.
			long packetSize=packet.getData().getSize();
			if (packetSize>=0L) {
				// -1 means no size yet, so the first packet always sets the minimum, even when its
				// size is 0.
				if (minimumPacketSize<0L || minimumPacketSize>packetSize)
					minimumPacketSize=packetSize;
				// Because the maximum starts at -1, a first packet of size 0 still sets it to 0.
				if (maximumPacketSize<packetSize)
					maximumPacketSize=packetSize;
				// Example: sizes 10, 4 and 7 give minimum 4, maximum 10 and accumulated 21.
				accumulatedPacketSize+=packetSize;
			}
		} else
			++nullPacketCount;
	}

	/**
	 * Increments the error count.
	 */
	public final void incrementErrorCount() {
		// errorCount is an int, unlike the other counters, which are long.
		++errorCount;
	}

	/**
	 * Resets all statistics to the initial values.
	 * @see #update(Packet)
	 */
	public final void reset() {
		// Restores the state of a new instance: all counters 0, and minimum and maximum -1.
		accumulatedPacketSize=packetCount=invalidPacketCount=nullPacketCount=0L;
		minimumPacketSize=maximumPacketSize=-1L;
		errorCount=0;
	}


	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public final boolean equals(Object other) {
		if (other==this)
			return true;
		if (other==null || getClass()!=other.getClass())
			return false;
		return isEqual(other);
	}

	/**
	 * Returns whether this instance is equal to other instance. The precondition here is that the other
	 * instance is of the same class and not <code>null</code>. If a subclass has to overwrite this method,
	 * it should call the <code>super</code> method first.
	 * @param other the other object of the same class as this instance.
	 * @return <code>true</code> if no inequality was detected so far.
	 */
	protected boolean isEqual(Object other) {
		PacketStatisticsImpl that=(PacketStatisticsImpl)other;
		// Every counter takes part, so two instances are equal only when all totals and size
		// bounds match.
		return EqualTool.equals(packetCount,that.packetCount)
			&& EqualTool.equals(invalidPacketCount,that.invalidPacketCount)
			&& EqualTool.equals(nullPacketCount,that.nullPacketCount)
			&& EqualTool.equals(minimumPacketSize,that.minimumPacketSize)
			&& EqualTool.equals(maximumPacketSize,that.maximumPacketSize)
			&& EqualTool.equals(accumulatedPacketSize,that.accumulatedPacketSize)
			&& EqualTool.equals(errorCount,that.errorCount);
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		return HashTool.combine(getClass().hashCode(),computeHashCode());
	}

	/**
	 * Returns the hash code of this instance. Subclasses must overwrite this method if they add fields.
	 * Each subclass should call its <code>super</code> method and combine its value with the value it computes using
	 * {@link net.brirodor.util.HashTool#combine(int, int)}.
	 * @return the hash code of this instance.
	 */
	protected int computeHashCode() {
		return HashTool.combine(new int[] {
			HashTool.compute(packetCount),
			HashTool.compute(invalidPacketCount),
			HashTool.compute(nullPacketCount),
			HashTool.compute(minimumPacketSize),
			HashTool.compute(maximumPacketSize),
			HashTool.compute(accumulatedPacketSize),
			HashTool.compute(errorCount),
		});
	}
}
