package net.brirodor.util;

/**
 * An object that can take over the state of another.
 */
public interface Assignable<T> {
	/**
	 * @param pSource the object whose state is taken over.
	 */
	void assign(T pSource);
}
