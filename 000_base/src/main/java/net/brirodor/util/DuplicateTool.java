package net.brirodor.util;

/**
 * Checks of duplicates made by {@link Duplicatable#duplicate()}.
 */
public final class DuplicateTool {
	private DuplicateTool() {
	}

	/**
	 * @param pOriginal the original.
	 * @param pDuplicate its duplicate.
	 * @return the duplicate, a distinct and equal object of the same class.
	 */
	public static <T> T checkDuplicated(T pOriginal, T pDuplicate) {
		if (pDuplicate == pOriginal || pDuplicate.getClass() != pOriginal.getClass() || !pDuplicate.equals(pOriginal)) {
			throw new IllegalStateException("bad duplicate of " + pOriginal.getClass().getName());
		}
		return pDuplicate;
	}
}
