package net.brirodor.util;

/**
 * An object that can make an equal copy of itself.
 */
public interface Duplicatable<T> {
	/**
	 * @return an equal copy.
	 */
	T duplicate();
}
