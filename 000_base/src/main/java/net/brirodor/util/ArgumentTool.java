package net.brirodor.util;

/**
 * Checks of method arguments; a violation throws an {@link IllegalArgumentException}.
 */
public final class ArgumentTool {
	private ArgumentTool() {
	}

	/**
	 * @param pValue the value.
	 * @param pName the name of the argument.
	 * @return the value, which is not <code>null</code>.
	 */
	public static <T> T nonNullArgument(T pValue, String pName) {
		if (pValue == null) {
			throw new IllegalArgumentException(pName + " must not be null");
		}
		return pValue;
	}

	/**
	 * @param pValue the value.
	 * @return the value, which is not <code>null</code>.
	 */
	public static <T> T nonNullArgument(T pValue) {
		return nonNullArgument(pValue, "argument");
	}

	/**
	 * @param pValue the value.
	 * @param pName the name of the argument.
	 * @return the trimmed value, which is not empty.
	 */
	public static String nonEmptyWhenTrimmed(String pValue, String pName) {
		final String lValue = nonEmptyWhenTrimmedOrNull(pValue);
		if (lValue == null) {
			throw new IllegalArgumentException(pName + " must not be null or blank");
		}
		return lValue;
	}

	/**
	 * @param pValue the value.
	 * @return the trimmed value, or <code>null</code> for <code>null</code> or a blank value.
	 */
	public static String nonEmptyWhenTrimmedOrNull(String pValue) {
		if (pValue == null) {
			return null;
		}
		final String lValue = pValue.trim();
		return lValue.isEmpty() ? null : lValue;
	}

	/**
	 * @param pValue the value.
	 * @param pName the name of the argument.
	 * @return the value, which is neither <code>null</code> nor empty.
	 */
	public static String nonEmptyString(String pValue, String pName) {
		if (pValue == null || pValue.isEmpty()) {
			throw new IllegalArgumentException(pName + " must not be null or empty");
		}
		return pValue;
	}

	/**
	 * @param pValue the value.
	 * @param pName the name of the argument.
	 * @return the value, which is 0 or more.
	 */
	public static int nonNegativeValue(int pValue, String pName) {
		return (int)nonNegativeValue((long)pValue, pName);
	}

	/**
	 * @param pValue the value.
	 * @param pName the name of the argument.
	 * @return the value, which is 0 or more.
	 */
	public static long nonNegativeValue(long pValue, String pName) {
		if (pValue < 0) {
			throw new IllegalArgumentException(pName + " must not be negative: " + pValue);
		}
		return pValue;
	}

	/**
	 * @param pValue the value.
	 * @param pName the name of the argument.
	 * @return the value, which is 1 or more.
	 */
	public static int positiveValue(int pValue, String pName) {
		if (pValue <= 0) {
			throw new IllegalArgumentException(pName + " must be positive: " + pValue);
		}
		return pValue;
	}

	/**
	 * @param pValue the value.
	 * @param pMin the lowest allowed value.
	 * @param pMax the highest allowed value.
	 * @param pName the name of the argument.
	 * @return the value, which lies within the limits.
	 */
	public static int valueInRange(int pValue, int pMin, int pMax, String pName) {
		if (pValue < pMin || pValue > pMax) {
			throw new IllegalArgumentException(pName + " must lie in " + pMin + ".." + pMax + ": " + pValue);
		}
		return pValue;
	}

	/**
	 * @param pValue the value.
	 * @param pMin the lowest allowed value.
	 * @param pMax the highest allowed value.
	 * @return the value, which lies within the limits.
	 */
	public static int valueInRange(int pValue, int pMin, int pMax) {
		return valueInRange(pValue, pMin, pMax, "value");
	}

	/**
	 * @param pValue the value.
	 * @param pMin the lowest allowed value.
	 * @param pMax the highest allowed value.
	 * @return the value, which lies within the limits.
	 */
	public static double valueInRange(double pValue, double pMin, double pMax) {
		if (!(pValue >= pMin && pValue <= pMax)) {
			throw new IllegalArgumentException("value must lie in " + pMin + ".." + pMax + ": " + pValue);
		}
		return pValue;
	}

	/**
	 * @param pCondition the condition that must hold.
	 * @param pMessage the message when it does not.
	 */
	public static void assertTrue(boolean pCondition, String pMessage) {
		if (!pCondition) {
			throw new IllegalArgumentException(pMessage);
		}
	}
}
