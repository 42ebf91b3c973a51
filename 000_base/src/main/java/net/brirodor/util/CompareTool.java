/*
 * Compares int or long values three ways via the standard wrapper compare methods.
 */
package net.brirodor.util;

/**
 * Comparison helpers.
 */
public final class CompareTool {
	private CompareTool() {
	}

	/**
	 * Sign gives order, e.g. compare(3, 7) is negative; no subtraction, so no overflow.
	 */
	public static int compare(int pA, int pB) {
		return Integer.compare(pA, pB);
	}

	public static int compare(long pA, long pB) {
		return Long.compare(pA, pB);
	}
}
