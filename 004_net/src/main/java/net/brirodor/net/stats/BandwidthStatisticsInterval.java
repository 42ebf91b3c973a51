package net.brirodor.net.stats;

/**
 * A time interval with the number of packets and octets (bytes) transferred in it. Start and end
 * are in milliseconds from the epoch, both inclusive.
 */
public interface BandwidthStatisticsInterval {
	/**
	 * @return the start time, inclusive
	 */
	long getStartTime();

	/**
	 * @return the time in the middle between start and end
	 */
	long getCenterTime();

	/**
	 * @return the end time, inclusive
	 */
	long getEndTime();

	/**
	 * @return the end time minus the start time, in milliseconds
	 */
	long getDuration();

	/**
	 * @return the number of packets
	 */
	long getPacketCount();

	/**
	 * @return the number of octets (or bytes)
	 */
	long getOctetCount();

	/**
	 * @param pniTime a time in milliseconds from the epoch
	 * @return whether the time lies within start and end, both inclusive
	 */
	boolean contains(long pniTime);

	/**
	 * @param pnoOtherInterval another interval, may be null
	 * @return whether the two intervals share more than an end point
	 */
	boolean overlaps(BandwidthStatisticsInterval pnoOtherInterval);

	/**
	 * @return the octets per second over the duration; with duration zero the octet count
	 */
	double getOctetsPerSecond();
}
