package net.brirodor.util;

/**
 * A time interval: its start (inclusive) and end (exclusive) in milliseconds since 1970.
 * Implementations are equal by value.
 */
public interface TimeIntervalInfo {
	/**
	 * @return the start (inclusive).
	 */
	long getStart();

	/**
	 * @return whether the interval holds no instant (end not after start).
	 */
	boolean isEmpty();
}
