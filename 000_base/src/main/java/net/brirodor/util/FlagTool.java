package net.brirodor.util;

/**
 * Bit flag helpers.
 */
public final class FlagTool {
	private FlagTool() {
	}

	/**
	 * @param pValue the value holding the flags.
	 * @param pMask the bits to test.
	 * @return whether all bits of the mask are set in the value.
	 */
	public static boolean isSet(int pValue, int pMask) {
		return (pValue & pMask) == pMask;
	}
}
