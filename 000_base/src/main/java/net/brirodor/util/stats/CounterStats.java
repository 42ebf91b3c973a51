package net.brirodor.util.stats;

import java.util.LinkedHashMap;

/**
 * Counts how often equal objects occur. Objects are told apart by equals and hashCode; each
 * distinct object has one {@link CountedObject} that holds the first instance counted and its count.
 *
 * @param <T> the type of the counted objects
 */
public final class CounterStats<T> {

	private final LinkedHashMap<T, CountedObject<T>> mCounters = new LinkedHashMap<T, CountedObject<T>>();

	/**
	 * Creates empty statistics.
	 */
	public CounterStats() {
	}

	/**
	 * Counts the given object once.
	 *
	 * @param pObject the object to count
	 * @return the holder of the object, whose count is 1 when the object is seen for the first time
	 */
	public CountedObject<T> count(T pObject) {
		return count(pObject, 1);
	}

	/**
	 * Counts the given object the given number of times.
	 *
	 * @param pObject the object to count
	 * @param pCount the number to add to its count
	 * @return the holder of the object with its new count
	 */
	public CountedObject<T> count(T pObject, int pCount) {
		CountedObject<T> counter = mCounters.get(pObject);
		if (counter == null) {
			counter = new CountedObject<T>(pObject);
			mCounters.put(pObject, counter);
		}
		counter.add(pCount);
		return counter;
	}

	/**
	 * Returns the holders of all counted objects in the order they were first counted.
	 *
	 * @return a new array, which the caller may change
	 */
	@SuppressWarnings("unchecked")
	public CountedObject<T>[] getStats() {
		return mCounters.values().toArray(new CountedObject[mCounters.size()]);
	}

	/**
	 * @return the number of distinct objects counted
	 */
	public int getSize() {
		return mCounters.size();
	}

	/**
	 * @return the sum of the counts of all objects
	 */
	public long getTotalCount() {
		long total = 0;
		for (CountedObject<T> counter : mCounters.values()) {
			total += counter.getCount();
		}
		return total;
	}

	/**
	 * Forgets all objects.
	 */
	public void clear() {
		mCounters.clear();
	}

	/**
	 * Sets all counts back to zero but keeps the objects.
	 */
	public void reset() {
		for (CountedObject<T> counter : mCounters.values()) {
			counter.reset();
		}
	}
}
