package net.brirodor.net.stats;

import net.brirodor.util.ReadOnlyList;

/**
 * Bandwidth statistics: the overall totals over start and end, and the traffic split into
 * intervals of a fixed length, aligned to multiples of that length.
 */
public interface BandwidthStatistics extends BandwidthStatisticsInterval {
	/**
	 * @return the length of each interval, in milliseconds
	 */
	long getIntervalLength();

	/**
	 * @return the intervals sorted by start time; gaps without traffic have no interval
	 */
	ReadOnlyList<BandwidthStatisticsInterval> getIntervals();

	/**
	 * Finds the interval with the lowest octets per second; a gap between two intervals counts as
	 * an interval without traffic.
	 * 
	 * @return that interval or gap
	 */
	BandwidthStatisticsInterval getIntervalWithLowestTraffic();
}
