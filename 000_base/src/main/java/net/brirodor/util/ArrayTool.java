package net.brirodor.util;

/**
 * Array helpers.
 */
public final class ArrayTool {
	private ArrayTool() {
	}

	/**
	 * Reverses the order of the elements within the given array.
	 * @param pArray the array, or <code>null</code> (nothing happens).
	 */
	public static <T> void reverseElementOrderInPlace(T[] pArray) {
		if (pArray == null) {
			return;
		}
		for (int i = 0, j = pArray.length - 1; i < j; i++, j--) {
			final T lElement = pArray[i];
			pArray[i] = pArray[j];
			pArray[j] = lElement;
		}
	}
}
