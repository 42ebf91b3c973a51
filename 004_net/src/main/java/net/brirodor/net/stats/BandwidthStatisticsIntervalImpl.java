package net.brirodor.net.stats;

/**
 * A simple interval without any components, i.e. just the aggregated values.
 */
public final class BandwidthStatisticsIntervalImpl extends BandwidthStatisticsIntervalBase {
	/**
	 * Creates an empty interval.
	 * 
	 * @param pnStartTime the start time, inclusive
	 * @param pnEndTime the end time, inclusive; it must not be before the start time
	 */
	public BandwidthStatisticsIntervalImpl(final long pnStartTime, final long pnEndTime) {
		super(pnStartTime, pnEndTime);
	}

	/**
	 * Creates a copy of the given interval.
	 * 
	 * @param pnoSource the interval to copy
	 */
	public BandwidthStatisticsIntervalImpl(final BandwidthStatisticsInterval pnoSource) {
		super(pnoSource);
	}
}
