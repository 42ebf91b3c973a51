package net.brirodor.util;

/**
 * Two values held together.
 */
public class Pair<A, B> {
	private final A first;
	private final B second;

	/**
	 * Constructs the pair.
	 * @param pFirst the first value.
	 * @param pSecond the second value.
	 */
	public Pair(A pFirst, B pSecond) {
		first = pFirst;
		second = pSecond;
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	@Override
	public String toString() {
		return String.valueOf(first);
	}
}
