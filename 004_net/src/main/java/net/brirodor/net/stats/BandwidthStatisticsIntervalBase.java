package net.brirodor.net.stats;

import java.util.Date;

import net.brirodor.util.DateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * The base for a simple interval without any components, i.e. just the aggregated values.
 */
public abstract class BandwidthStatisticsIntervalBase implements BandwidthStatisticsInterval {
	/**
	 * The start time, inclusive.
	 */
	private long startTime;
	
	/**
	 * The end time, <b>inclusive</b>. This means that {@link #startTime} == {@link #endTime} is valid and means that the duration is zero.
	 */
	private long endTime;
	
	/**
	 * The number of packets.
	 */
	private long packetCount;
	
	/**
	 * The number of octets (or bytes).
	 */
	private long octetCount;
	
	/**
	 * Cached octets per second; null means it must be recomputed. Every change to the counts
	 * resets it, and it is not serialized.
	 */
	private transient Double octetRate;
	
	/**
	 * Creates a new object with given start time and end time equaling that start time, i.e. duration zero. 
	 * 
	 * @param pnInitialTime the initial (start and end) time
	 */
	protected BandwidthStatisticsIntervalBase(final long pnInitialTime) {
		super();
		this.startTime = pnInitialTime;
		this.endTime = pnInitialTime;
	}
	
	/**
	 * Goes through setEndTime, so an end before the start is rejected.
	 */
	protected BandwidthStatisticsIntervalBase(final long pnStartTime, final long pnEndTime) {
		super();
		this.startTime = pnStartTime;
		this.setEndTime(pnEndTime);
	}
	
	protected BandwidthStatisticsIntervalBase(final long pnStartTime, final long pnEndTime, final long pnPacketCount, final long pnOctetCount) {
		this(pnStartTime, pnEndTime);
		this.updateCounts(pnPacketCount, pnOctetCount);
	}
	
	/**
	 * Copies fields without validation. The rate cache starts empty and is recomputed on demand.
	 */
	protected BandwidthStatisticsIntervalBase(final BandwidthStatisticsIntervalBase pnoSource) {
		super();
		this.startTime = pnoSource.startTime;
		this.endTime = pnoSource.endTime;
		this.packetCount = pnoSource.packetCount;
		this.octetCount = pnoSource.octetCount;
	}
	
	protected BandwidthStatisticsIntervalBase(final BandwidthStatisticsInterval pnoSource) {
		super();
		this.startTime = pnoSource.getStartTime();
		this.endTime = pnoSource.getEndTime();
		this.packetCount = pnoSource.getPacketCount();
		this.octetCount = pnoSource.getOctetCount();
	}
	
	@Override
	public final long getStartTime() {
		return this.startTime;
	}
	
	/**
	 * Sets the start time. It must not be after the current end time.
	 * 
	 * @param pniTime then the new start time
	 */
	public final void setStartTime(final long pniTime) {
		if (pniTime > this.endTime) {
			throw new IllegalArgumentException("new start time '" + format(pniTime) + "' is after the end time '" + format(this.endTime) + "'");
		}
		this.startTime = pniTime;
		this.octetRate = null;
	}
	
	@Override
	public final long getCenterTime() {
		return (this.startTime + this.endTime) / 2;
	}
	
	@Override
	public final long getEndTime() {
		return this.endTime;
	}
	
	public final void setEndTime(final long pniTime) {
		if (this.startTime > pniTime) {
			throw new IllegalArgumentException("new end time '" + format(pniTime) + "' is before the start time '" + format(this.startTime) + "'");
		}
		this.endTime = pniTime;
		this.octetRate = null;
	}
	
	@Override
	public final long getDuration() {
		return this.endTime - this.startTime;
	}
	
	@Override
	public final long getPacketCount() {
		return this.packetCount;
	}
	
	@Override
	public final long getOctetCount() {
		return this.octetCount;
	}
	
	@Override
	public final boolean contains(final long pniTime) {
		// Both ends inclusive, matching the contract of endTime.
		return (this.startTime <= pniTime) && (pniTime <= this.endTime);
	}
	
	@Override
	public final boolean overlaps(final BandwidthStatisticsInterval pnoOtherInterval) {
		// The comparisons are strict, so intervals that only share an endpoint, e.g. [0,10] and
		// [10,20], do not overlap. Null never overlaps.
		return (pnoOtherInterval != null) && (this.startTime < pnoOtherInterval.getEndTime()) && (pnoOtherInterval.getStartTime() < this.endTime);
	}
	
	@Override
	public final double getOctetsPerSecond() {
		if (this.octetRate == null) {
			// With zero duration the rate is the raw octet count. Otherwise, for example, 5000
			// octets over 2000 ms give 2500 octets per second.
			this.octetRate = (double) this.getOctetCount();
			if (this.startTime < this.endTime) {
				final double duration = (double) (this.endTime - this.startTime);
				this.octetRate = this.octetRate / duration * 1000; // the time is in milliseconds, but we want bytes per second: 1000 milliseconds per second
			}
		}
		return this.octetRate;
	}
	
	/**
	 * Updates the values based on the given packet information, increasing the packet count and adding the octet count to that of the packet.
	 * It also makes sure that the end time is not before the given time - it may also increase the end time.
	 * 
	 * @param pniTime the time at which the update occurs
	 * @param pniOctetCount the number of octets (or bytes)
	 * @return this object
	 */
	public BandwidthStatisticsIntervalBase update(final long pniTime, final long pniOctetCount) {
		// Both checks run before any field changes, so a rejected packet leaves the object
		// unchanged. The end only ever grows here.
		if (pniTime < this.startTime) {
			throw new IllegalArgumentException("packet time '" + format(pniTime) + "' is before start time '" + format(this.startTime) + "'");
		}
		if (pniOctetCount < 0) {
			throw new IllegalArgumentException("packet size is below zero: " + pniOctetCount);
		}
		if (this.endTime < pniTime) {
			this.endTime = pniTime;
		}
		this.packetCount++;
		this.octetCount += pniOctetCount;
		this.octetRate = null;
		return this;
	}
	
	/**
	 * Updates the packet and octet counts by the given values, which must not be negative.
	 * 
	 * @param pniPacketCount the number of packets
	 * @param pniOctetCount the number of octets
	 */
	public void updateCounts(final long pniPacketCount, final long pniOctetCount) {
		// Both checks precede the additions, so a negative value leaves the counts unchanged.
		if (pniPacketCount < 0) {
			throw new IllegalArgumentException("packet count is below zero: " + pniPacketCount);
		}
		if (pniOctetCount < 0) {
			throw new IllegalArgumentException("octet count is below zero: " + pniOctetCount);
		}
		this.packetCount += pniPacketCount;
		this.octetCount += pniOctetCount;
		this.octetRate = null;
	}
	
	@Override
	public final boolean equals(final Object pnoObject) {
		if (pnoObject == this) {
			return true;
		}
		// Classes must match exactly: a subclass instance never equals a base-class instance, even
		// with the same values.
		if ((pnoObject == null) || (this.getClass() != pnoObject.getClass())) {
			return false;
		}
		return this.isEqual(pnoObject);
	}

	/**
	 * Determines whether the given other object is equal to this one; called after determining that the references differ and
	 * the classes are the same.
	 * 
	 * @param pnoObject the other object
	 * @returns whether the other object is equal
	 */
	protected boolean isEqual(final Object pnoObject) {
		final BandwidthStatisticsIntervalBase oOther = (BandwidthStatisticsIntervalBase) pnoObject;
		return EqualTool.equals(this.startTime, oOther.startTime) &&
			  EqualTool.equals(this.endTime, oOther.endTime) &&
			  EqualTool.equals(this.packetCount, oOther.packetCount) &&
			  EqualTool.equals(this.octetCount, oOther.octetCount);
	}

	@Override
	public final int hashCode() {
		// Mixing in the class hash keeps hashCode consistent with the class check in equals.
		return HashTool.combine(getClass().hashCode(), this.computeHashCode());
	}
	
	/**
	 * This method is invoked by {@link #hashCode()}; sub classes may extend it.
	 */
	protected int computeHashCode() {
		return HashTool.combine(new int[] {
			  HashTool.compute(this.startTime),
			  HashTool.compute(this.endTime),
			  HashTool.compute(this.packetCount),
			  HashTool.compute(this.octetCount)
			  });
	}
	
	public String toString() {
		// The rate is rounded to three decimals, e.g. 2.34567 becomes 2.346.
		return format(this.startTime) + ".." + format(this.endTime) + ": " + this.packetCount + " packets, " + this.octetCount + " bytes, " + Math.rint(this.getOctetsPerSecond() * 1000) / 1000.0 + " bps";
	}

	/**
	 * Formats the given time
	 * @param pniTime the time in ms from the epoch
	 * @return the formatted time
	 */
	protected static String format(final long pniTime) {
		return DateTool.format("yyyy-MM-dd HH:mm:ss.SSS", new Date(pniTime));
	}
}
