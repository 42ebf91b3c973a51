package net.brirodor.util;

import java.util.Arrays;
import java.util.Objects;

/**
 * Null-safe equality; arrays are compared by content.
 */
public final class EqualTool {
	private EqualTool() {
	}

	/**
	 * @param pA the first object or <code>null</code>.
	 * @param pB the second object or <code>null</code>.
	 * @return whether both are equal.
	 */
	public static boolean equals(Object pA, Object pB) {
		return Objects.deepEquals(pA, pB);
	}

	/**
	 * @return whether the two byte ranges are equal.
	 */
	public static boolean equals(byte[] pA, int pAOffset, int pALength, byte[] pB, int pBOffset, int pBLength) {
		if (pA == null || pB == null) {
			return pA == pB;
		}
		return Arrays.equals(pA, pAOffset, pAOffset + pALength, pB, pBOffset, pBOffset + pBLength);
	}
}
