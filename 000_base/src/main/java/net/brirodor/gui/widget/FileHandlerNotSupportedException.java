package net.brirodor.gui.widget;

/**
 * Thrown by a file handler that cannot show the given file; the desktop then opens the file in
 * {@link FileHandlerViewFileInfo}.
 */
public class FileHandlerNotSupportedException extends Exception {
	private static final long serialVersionUID = -2316018407722451930L;

	/**
	 * @param pCause the reason why the file is not supported.
	 */
	public FileHandlerNotSupportedException(final Throwable pCause) {
		super(pCause);
	}
}
