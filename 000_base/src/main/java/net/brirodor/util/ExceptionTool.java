package net.brirodor.util;

/**
 * Exception helpers.
 */
public final class ExceptionTool {
	private ExceptionTool() {
	}

	/**
	 * @param pThrowable the exception.
	 * @return its message, or its class name when it has none.
	 */
	public static String getMessageOf(Throwable pThrowable) {
		final String lMessage = pThrowable.getLocalizedMessage();
		return lMessage == null || lMessage.isEmpty() ? pThrowable.getClass().getSimpleName() : lMessage;
	}
}
