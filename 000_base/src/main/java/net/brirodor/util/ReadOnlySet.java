package net.brirodor.util;

/**
 * A set that is handed out for reading only.
 */
public interface ReadOnlySet<T> extends Iterable<T> {
	/**
	 * @return the count of elements.
	 */
	int size();

	/**
	 * @param pObject the object.
	 * @return whether the set holds it.
	 */
	boolean contains(Object pObject);
}
