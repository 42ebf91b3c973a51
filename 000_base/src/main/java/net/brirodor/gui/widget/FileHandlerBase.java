package net.brirodor.gui.widget;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Logger;
import net.brirodor.util.lang.Message;

/**
 * Base of the file handlers that the desktop shows in its tabs. The desktop creates a handler
 * through its public constructor without arguments and calls {@link #openFile}, which builds the
 * user interface once with {@link #buildUserInterface()} and then loads the file with
 * {@link #setFileIntoControls}. Closing goes through {@link #close()}.
 */
public abstract class FileHandlerBase {
	private static final Logger LOGGER = Logger.getLogger(FileHandlerBase.class);

	private final boolean mbScrollable;
	private DialogPropertyRegistry mSettings;
	private Component mComponent;
	private File mFile;

	/**
	 * @param pScrollable <code>true</code> puts the built user interface into a scroll pane.
	 */
	protected FileHandlerBase(final boolean pScrollable) {
		mbScrollable = pScrollable;
	}

	/**
	 * Builds the user interface; called once, before the first {@link #setFileIntoControls}.
	 *
	 * @return the component that shows the file.
	 */
	protected abstract Component buildUserInterface();

	/**
	 * Loads the file into the user interface.
	 *
	 * @param pFile the file.
	 * @param pFileType the type the desktop matched for the file.
	 * @throws FileHandlerNotSupportedException if this handler cannot show the file.
	 * @throws FileHandlerOpenAbortedException if the user cancelled the opening.
	 * @throws IOException if the file cannot be read.
	 */
	protected abstract void setFileIntoControls(File pFile, FileType pFileType)
			throws FileHandlerNotSupportedException, FileHandlerOpenAbortedException, IOException;

	/**
	 * @return the settings of the desktop, set before {@link #buildUserInterface()} runs.
	 */
	protected final DialogPropertyRegistry getDialogPropertyRegistry() {
		return mSettings;
	}

	/**
	 * Asks whether the handler may be closed, e.g. whether unsaved changes may be dropped.
	 *
	 * @return <code>true</code> to close, <code>false</code> to keep the handler open.
	 */
	protected boolean queryClose() {
		return true;
	}

	/**
	 * Saves the changes of a handler to a file, for {@link #querySaveChanges}.
	 */
	protected interface ChangesSaver {
		void saveTo(File pFile) throws IOException;
	}

	/**
	 * Asks before unsaved changes are dropped: Yes saves them, No drops them, Cancel keeps the
	 * file open. A failed save is shown and keeps the file open.
	 *
	 * @param pParent the component the dialogs belong to.
	 * @param pFile the file the changes are saved to.
	 * @param pScope the class whose resources hold the texts "query.save" (the file name is {0})
	 *        and "title.save".
	 * @param pSaver saves the changes.
	 * @return <code>true</code> to close, <code>false</code> to keep the handler open.
	 */
	protected final boolean querySaveChanges(final Component pParent, final File pFile, final Class<?> pScope,
			final ChangesSaver pSaver) {
		final int lAnswer = JOptionPane.showConfirmDialog(pParent,
				new Message(pScope, "query.save").format(pFile.getName()),
				new Message(pScope, "title.save").format(),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		if (lAnswer != JOptionPane.YES_OPTION) {
			return lAnswer == JOptionPane.NO_OPTION;
		}
		try {
			pSaver.saveTo(pFile);
			return true;
		} catch (final IOException e) {
			LOGGER.warn("error saving " + pFile + ": " + e, e);
			JOptionPane.showMessageDialog(pParent, ExceptionTool.getMessageOf(e),
					new Message(pScope, "title.save").format(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Called when the handler closes, after {@link #queryClose()} allowed it; stores settings and
	 * releases resources. Does nothing by default.
	 */
	protected void closeFile() {
		// nothing to release by default.
	}

	/**
	 * Opens the file: builds the user interface on the first call, then loads the file into it.
	 *
	 * @param pFile the file.
	 * @param pFileType the type the desktop matched for the file.
	 * @param pSettings the settings of the desktop.
	 * @throws FileHandlerNotSupportedException if this handler cannot show the file.
	 * @throws FileHandlerOpenAbortedException if the user cancelled the opening.
	 * @throws IOException if the file cannot be read.
	 */
	public final void openFile(final File pFile, final FileType pFileType, final DialogPropertyRegistry pSettings)
			throws FileHandlerNotSupportedException, FileHandlerOpenAbortedException, IOException {
		mSettings = pSettings;
		if (mComponent == null) {
			final Component lUserInterface = buildUserInterface();
			mComponent = mbScrollable ? new JScrollPane(lUserInterface) : lUserInterface;
		}
		setFileIntoControls(pFile, pFileType);
		mFile = pFile;
		// the controls may have replaced their children while already shown.
		mComponent.revalidate();
		mComponent.repaint();
	}

	/**
	 * @return the user interface (inside its scroll pane, if asked for), or <code>null</code> before
	 *         the first {@link #openFile}.
	 */
	public final Component getComponent() {
		return mComponent;
	}

	/**
	 * @return the opened file, or <code>null</code>.
	 */
	public final File getFile() {
		return mFile;
	}

	/**
	 * Closes the handler unless {@link #queryClose()} vetoes.
	 *
	 * @return <code>true</code> if the handler was closed.
	 */
	public final boolean close() {
		if (!queryClose()) {
			return false;
		}
		closeFile();
		return true;
	}
}
