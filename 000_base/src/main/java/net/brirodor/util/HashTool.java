package net.brirodor.util;

import java.util.Arrays;

/**
 * Null-safe hash codes; arrays are hashed by content.
 */
public final class HashTool {
	private HashTool() {
	}

	/**
	 * @param pHashes the hash codes to combine.
	 * @return the combined hash code.
	 */
	public static int combine(int... pHashes) {
		return Arrays.hashCode(pHashes);
	}

	/**
	 * @param pObject the object or <code>null</code>.
	 * @return its hash code, 0 for <code>null</code>.
	 */
	public static int compute(Object pObject) {
		return Arrays.deepHashCode(new Object[] { pObject });
	}

	/**
	 * @param pArray the array or <code>null</code>.
	 * @return its content hash code.
	 */
	public static int compute(Object[] pArray) {
		return Arrays.deepHashCode(pArray);
	}

	public static int compute(boolean pValue) {
		return Boolean.hashCode(pValue);
	}

	public static int compute(char pValue) {
		return Character.hashCode(pValue);
	}

	public static int compute(int pValue) {
		return pValue;
	}

	public static int compute(long pValue) {
		return Long.hashCode(pValue);
	}

	public static int compute(double pValue) {
		return Double.hashCode(pValue);
	}

	/**
	 * @return the content hash code of the byte range.
	 */
	public static int compute(byte[] pData, int pOffset, int pLength) {
		if (pData == null) {
			return 0;
		}
		return Arrays.hashCode(Arrays.copyOfRange(pData, pOffset, pOffset + pLength));
	}
}
