package net.brirodor.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over no elements.
 *
 * @param <T> the element type
 */
public final class EmptyIterator<T> implements Iterator<T> {

	/**
	 * Creates an iterator that has no elements.
	 */
	public EmptyIterator() {
	}

	/**
	 * @return always false
	 */
	public boolean hasNext() {
		return false;
	}

	/**
	 * @throws NoSuchElementException always
	 */
	public T next() {
		throw new NoSuchElementException();
	}
}
