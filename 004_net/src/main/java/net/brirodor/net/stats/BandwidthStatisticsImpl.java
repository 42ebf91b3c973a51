/*
 * Tracks traffic totals (the inherited start, end, packet and octet counts) together with a list
 * of fixed-length sub-intervals sorted by start time, each starting on a multiple of the interval
 * length. update sends each packet both to the totals through super.update and to the sub-interval
 * that covers its time, creating that sub-interval through createInterval when none covers it.
 * addInterval instead inserts a prepared interval after checking it and adds its counts to the
 * totals. Both paths widen the overall start and end so that they cover every sub-interval.
 * getIntervals hands out the live list as a ReadOnlyList.
 */
package net.brirodor.net.stats;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;

public final class BandwidthStatisticsImpl extends BandwidthStatisticsIntervalBase implements BandwidthStatistics {
	/**
	 * The default interval length: 10 minutes.
	 */
	public static final long DEFAULT_INTERVAL_LENGTH = 10*60*1000;

	/**
	 * The length of the intervals.
	 */
	private final long positiveIntervalLength;
	
	/**
	 * The sorted list of intervals. 
	 */
	private final ShieldableArrayList<BandwidthStatisticsInterval> intervals;

	public BandwidthStatisticsImpl(final long pniStartTime) {
		this(pniStartTime, pniStartTime, DEFAULT_INTERVAL_LENGTH);
	}
	
	public BandwidthStatisticsImpl(final long pnStartTime, final long pnIntervalLength) {
		this(pnStartTime, pnStartTime, pnIntervalLength);
	}
	
	/**
	 * The start is rounded down to a boundary and the end is set one full length past its own
	 * rounded value, so the span covers whole intervals. For example, start and end 125000 with
	 * length 60000 give 120000..180000. The interval list starts empty.
	 */
	public BandwidthStatisticsImpl(final long pnStartTime, final long pnEndTime, final long pnIntervalLength) {
		super(align(pnStartTime, pnIntervalLength));
		this.intervals = new ShieldableArrayList<BandwidthStatisticsInterval>();
		if (pnIntervalLength <= 0) {
			throw new IllegalArgumentException("pnIntervalLength is not above zero: " + pnIntervalLength);
		}
		this.positiveIntervalLength = pnIntervalLength;
		this.setEndTime(align(pnEndTime, pnIntervalLength) + pnIntervalLength);
	}
	
	/**
	 * The start is aligned using the interval's own duration, and the inherited end begins equal
	 * to that start. addInterval then rejects an unaligned interval, extends the end and adds the
	 * interval's counts.
	 */
	public BandwidthStatisticsImpl(final BandwidthStatisticsIntervalImpl pnoInterval) {
		super(align(pnoInterval.getStartTime(), pnoInterval.getDuration()));
		this.intervals = new ShieldableArrayList<BandwidthStatisticsInterval>();
		this.positiveIntervalLength = pnoInterval.getDuration();
		this.addInterval(pnoInterval);
	}
	
	/**
	 * Each interval is copied into a new BandwidthStatisticsIntervalImpl, so the two objects do
	 * not share interval instances.
	 */
	public BandwidthStatisticsImpl(final BandwidthStatisticsImpl pnoSource) {
		super(pnoSource);
		this.intervals = new ShieldableArrayList<BandwidthStatisticsInterval>();
		this.positiveIntervalLength = pnoSource.positiveIntervalLength;
		for (BandwidthStatisticsInterval oInterval : pnoSource.intervals) {
			this.intervals.add(new BandwidthStatisticsIntervalImpl(oInterval));
		}
	}
	
	public BandwidthStatisticsImpl(final BandwidthStatistics pnoSource) {
		super(pnoSource);
		this.intervals = new ShieldableArrayList<BandwidthStatisticsInterval>();
		this.positiveIntervalLength = pnoSource.getIntervalLength();
		for (BandwidthStatisticsInterval oInterval : pnoSource.getIntervals()) {
			this.intervals.add(new BandwidthStatisticsIntervalImpl(oInterval));
		}
	}
	
	/**
	 * Subtracts the remainder, so non-negative times round down: 125000 with length 60000 gives
	 * 120000. Java's % keeps the sign of the dividend, so negative times round toward zero
	 * instead: -1 gives 0.
	 */
	private static long align(final long pniTime, final long pniIntervalLength) {
		return pniTime - (pniTime % pniIntervalLength);
	}
	
	/**
	 * Ensures that at least one interval is available. 
	 */
	public final void ensureFirstIntervalAvailable() {
		// Adds an empty interval at the aligned overall start.
		if (this.intervals.size() == 0) {
			this.createInterval(this.getStartTime());
		}
	}
	
	/**
	 * Creates a new empty interval containing the given time and inserts it at its sorted position.
	 * 
	 * @param pniTime the time inside the interval
	 * @return the new interval
	 */
	private BandwidthStatisticsIntervalImpl createInterval(final long pniTime) {
		final long niStartTime = align(pniTime, this.positiveIntervalLength);
		final BandwidthStatisticsIntervalImpl oInterval = new BandwidthStatisticsIntervalImpl(niStartTime, niStartTime + this.positiveIntervalLength);
		// Walks back from the end while the preceding interval starts later, so the new interval
		// lands after every interval that starts at or before it. With starts [0, 120000] and new
		// start 60000, the index is 1. No overlap check is made here, so callers must only ask for
		// a time that no interval covers.
		int iIndex = intervals.size();
		if (iIndex > 0) { 
			BandwidthStatisticsInterval oNext = intervals.get(iIndex - 1);
			while ((iIndex > 0) && (oNext != null) && (oNext.getStartTime() > niStartTime)) {
				iIndex--;
				oNext = iIndex > 0 ? intervals.get(iIndex - 1) : null;
			}
		}
		this.intervals.add(iIndex, oInterval);
		if (this.getStartTime() > oInterval.getStartTime()) {
			this.setStartTime(oInterval.getStartTime());
		}
		if (this.getEndTime() < oInterval.getEndTime()) {
			this.setEndTime(oInterval.getEndTime());
		}
		return oInterval;
	}
	
	/**
	 * Adds an interval. It must be aligned and have same length as the other intervals; the time range must not overlap with any
	 * existing interval.
	 * 
	 * @param pnoInterval the interval
	 * @return the index of the added interval
	 */
	public final int addInterval(final BandwidthStatisticsIntervalImpl pnoInterval) {
		final long niStartTime = pnoInterval.getStartTime();
		final long niAlignedStartTime = align(niStartTime, this.positiveIntervalLength);
		if (niStartTime != niAlignedStartTime) {
			throw new IllegalArgumentException("given interval '" + pnoInterval + "' is not aligned correctly: " + format(niStartTime) + " instead of " + format(niAlignedStartTime));
		}
		final long niIntervalLength = pnoInterval.getDuration();
		if (niIntervalLength != this.positiveIntervalLength) {
			throw new IllegalArgumentException("given interval '" + pnoInterval + "' has incompatible length: " + niIntervalLength + " instead of " + this.positiveIntervalLength);
		}
		
		// Uses the same backward scan as createInterval. oNext ends as the interval that will
		// follow the insertion point, and oPrevious as the one before it.
		int iIndex = intervals.size();
		if (iIndex > 0) {
			BandwidthStatisticsInterval oPrevious = intervals.get(iIndex - 1); // previous index
			BandwidthStatisticsInterval oNext = null; // the interval at the insertion index, if any
			while ((iIndex > 0) && (oPrevious != null) && (oPrevious.getStartTime() > niStartTime)) {
				iIndex--;
				oNext = oPrevious;
				oPrevious = iIndex > 0 ? intervals.get(iIndex - 1) : null;
			}
			// overlaps uses strict comparisons, so neighbours that only touch pass. For example,
			// 0..60000 and 60000..120000 do not overlap.
			if ((oNext != null) && oNext.overlaps(pnoInterval)) {
				throw new IllegalArgumentException("given interval '" + pnoInterval + "' overlaps with next existing interval '" + oNext + "'");
			}
			if ((oPrevious != null) && oPrevious.overlaps(pnoInterval)) {
				throw new IllegalArgumentException("given interval '" + pnoInterval + "' overlaps with previous existing interval '" + oPrevious + "'");
			}
		}
		this.intervals.add(iIndex, pnoInterval);
		// update the start and end time if necessary
		if (niStartTime < this.getStartTime()) {
			this.setStartTime(niStartTime);
		}
		if (this.getEndTime() < pnoInterval.getEndTime()) {
			this.setEndTime(pnoInterval.getEndTime());
		}
		// update the packet and octet counts
		this.updateCounts(pnoInterval.getPacketCount(), pnoInterval.getOctetCount());
		
		return iIndex;
	}
	
	@Override
	public final long getIntervalLength() {
		return this.positiveIntervalLength;
	}
	
	@Override
	public final ReadOnlyList<BandwidthStatisticsInterval> getIntervals() {
		return this.intervals;
	}
	
	/**
	 * Aligns the end time to the interval boundary.
	 */
	public final void alignEndTimeToIntervalBoundary() {
		// An end already on a boundary is kept. Otherwise it moves to the next boundary: 125000
		// with length 60000 becomes 180000.
		final long oldEndTime = this.getEndTime();
		final long newEndTime = align(oldEndTime, this.positiveIntervalLength);
		if (oldEndTime != newEndTime) {
			this.setEndTime(newEndTime + this.positiveIntervalLength);
		}
	}
	
	@Override
	public BandwidthStatisticsInterval getIntervalWithLowestTraffic() {
		final int count = this.intervals.size();
		
		// Requires at least one interval, for example after ensureFirstIntervalAvailable, because
		// get(0) is read unconditionally.
		BandwidthStatisticsInterval oLowestInterval = this.intervals.get(0);
		BandwidthStatisticsInterval oPrevious = oLowestInterval;
		BandwidthStatisticsIntervalImpl oLongestInterruption = null;
		
		for (int i = 1; i < count; i++) {
			final BandwidthStatisticsInterval oInterval = this.intervals.get(i);
			final long niStartTime = oInterval.getStartTime();
			final long niPreviousStartTime = oPrevious.getStartTime();
			// A start more than one length after the previous start means a gap. The gap becomes a
			// traffic-free interval from previous end + 1 to next start - 1, and the longest such
			// gap is kept. With length 60000 and starts 0 and 180000, the gap is 60001..179999.
			if (niStartTime > (niPreviousStartTime + this.positiveIntervalLength)) {
				final long start = oPrevious.getEndTime() + 1, end = oInterval.getStartTime() - 1;
				if (oLongestInterruption == null) { 
					oLongestInterruption = new BandwidthStatisticsIntervalImpl(start, end);
				} else {
					final long length = end - start;
					if (length > oLongestInterruption.getDuration()) {
						oLongestInterruption = new BandwidthStatisticsIntervalImpl(start, end);
					}
				}
				// A gap has zero octets, so its rate is 0. Because the comparison below is strict,
				// a later interval can no longer replace it.
				oLowestInterval = oLongestInterruption;
			}
			final double octetsPerSecond = oInterval.getOctetsPerSecond();
			if (octetsPerSecond < oLowestInterval.getOctetsPerSecond()) {
				oLowestInterval = oInterval;
			}
			oPrevious = oInterval;
		}
		return oLowestInterval;
	}
	
	@Override
	public BandwidthStatisticsIntervalImpl update(final long pniTime, final long pniOctetCount) {
		// This must run before super.update, which rejects times before the start. With no
		// intervals yet, the end is moved to one length past the new start.
		if (pniTime < this.getStartTime()) {
			this.setStartTime(align(pniTime, this.positiveIntervalLength));
			if (this.intervals.size() == 0) {
				this.setEndTime(this.getStartTime() + this.positiveIntervalLength);
			}
		}
		super.update(pniTime, pniOctetCount);
		BandwidthStatisticsIntervalImpl oInterval = null;
		if (this.intervals.size() > 0) {
			int iIndex = this.intervals.size() - 1;
			oInterval = (BandwidthStatisticsIntervalImpl) this.intervals.get(iIndex);
			// Finds the last interval that starts at or before the time. If the time is not inside
			// that interval, a new interval is created. With starts [0, 120000], length 60000 and
			// time 70000, the search stops at 0, and 70000 >= 60000, so 60000..120000 is inserted
			// at index 1.
			while ((iIndex > 0) && (pniTime < oInterval.getStartTime())) {
				iIndex--;
				oInterval = (BandwidthStatisticsIntervalImpl) this.intervals.get(iIndex);
			}
			// a time before the first interval or after the found one needs a new interval
			if ((pniTime < oInterval.getStartTime()) || (pniTime >= (oInterval.getStartTime() + this.positiveIntervalLength))) {
				oInterval = this.createInterval(pniTime);
			}
		} else {
			oInterval = this.createInterval(pniTime);
		}
		oInterval.update(pniTime, pniOctetCount);
		return oInterval;
	}
	
	@Override
	protected boolean isEqual(final Object pnoObject) {
		// The cast is valid because equals has already matched the classes. Two statistics are
		// equal only if their interval lists are also equal.
		final BandwidthStatisticsImpl oOther = (BandwidthStatisticsImpl) pnoObject;
		return super.isEqual(pnoObject) &&
			  EqualTool.equals(this.positiveIntervalLength, oOther.positiveIntervalLength) &&
			  EqualTool.equals(this.intervals, oOther.intervals);
	}

	@Override
	protected int computeHashCode() {
		return HashTool.combine(new int[] {
			  super.computeHashCode(),
			  HashTool.compute(this.positiveIntervalLength),
			  HashTool.compute(this.intervals)
			});
	}

	@Override
	public String toString() {
		return super.toString() + ", " + intervals.size() + " intervals of length " + this.positiveIntervalLength + " ms";
	}
}
