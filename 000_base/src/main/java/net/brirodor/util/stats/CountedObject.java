package net.brirodor.util.stats;

/**
 * An object together with the number of times it was counted by a {@link CounterStats}.
 *
 * @param <T> the type of the counted object
 */
public final class CountedObject<T> {

	private final T mInstance;
	private int mCount;

	/**
	 * Creates a holder with a count of zero.
	 *
	 * @param pInstance the counted object
	 */
	CountedObject(T pInstance) {
		mInstance = pInstance;
	}

	/**
	 * @return the counted object
	 */
	public T getInstance() {
		return mInstance;
	}

	/**
	 * @return the number of times the object was counted
	 */
	public int getCount() {
		return mCount;
	}

	void add(int pCount) {
		mCount += pCount;
	}

	void reset() {
		mCount = 0;
	}

	@Override
	public String toString() {
		return mInstance + ": " + mCount;
	}
}
