package net.brirodor.util;

/**
 * Enumeration helpers.
 */
public final class EnumHelper {
	private EnumHelper() {
	}

	/**
	 * @param pEnumClass the enumeration class.
	 * @param pName the exact name of the constant, case included, or <code>null</code>.
	 * @return the constant, or <code>null</code> for a <code>null</code> name.
	 * @throws IllegalArgumentException if no constant has the name.
	 */
	public static <E extends Enum<E>> E parseFromNameExact(Class<E> pEnumClass, String pName) {
		return pName == null ? null : Enum.valueOf(pEnumClass, pName);
	}
}
