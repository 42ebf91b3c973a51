package net.brirodor.util;

/**
 * Helpers about Java classes.
 */
public final class JavaTool {
	private JavaTool() {
	}

	/**
	 * @param pClass the class.
	 * @return its name without the package.
	 */
	public static String getPureClassName(Class<?> pClass) {
		final String lName = pClass.getName();
		return lName.substring(lName.lastIndexOf('.') + 1);
	}
}
