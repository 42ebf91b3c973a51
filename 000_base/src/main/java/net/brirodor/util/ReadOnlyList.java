package net.brirodor.util;

/**
 * A list that is handed out for reading only.
 */
public interface ReadOnlyList<T> extends Iterable<T> {
	/**
	 * @return the count of elements.
	 */
	int size();

	/**
	 * @param pIndex the index.
	 * @return the element at the index.
	 */
	T get(int pIndex);
}
