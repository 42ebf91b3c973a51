package net.brirodor.util.filter;

/**
 * Decides which objects are accepted.
 */
public interface Filter<T> {
	/**
	 * @param pObject the object.
	 * @return whether it is accepted.
	 */
	boolean accept(T pObject);
}
