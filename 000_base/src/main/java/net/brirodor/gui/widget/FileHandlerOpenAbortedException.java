package net.brirodor.gui.widget;

/**
 * Thrown by a file handler when the user cancelled the opening of a file; the desktop then opens
 * nothing and shows no error.
 */
public class FileHandlerOpenAbortedException extends Exception {
	private static final long serialVersionUID = 5096224780612368395L;

	/**
	 * @param pMessage why the opening was aborted.
	 */
	public FileHandlerOpenAbortedException(final String pMessage) {
		super(pMessage);
	}
}
