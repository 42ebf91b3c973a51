package net.brirodor.plugins.filehandler.tableeditor;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Logger;
import net.brirodor.util.lang.Message;

/**
 * This file handler shows table files (CSV, tab separated, table XML) in a {@link TableEditor}.
 */
public final class TableEditorHandler extends FileHandlerBase {

	private static final Logger logger = Logger.getLogger(TableEditorHandler.class);

	private TableEditor mEditor;

	/**
	 * Creates the handler; the desktop calls this for every table file it opens.
	 */
	public TableEditorHandler() {
		// the editor scrolls its sheets itself
		super(false);
	}

	/**
	 * Returns the editor that shows the file.
	 * 
	 * @return the editor, null before the file is opened
	 */
	public TableEditor getEditor() {
		return mEditor;
	}

	@Override
	protected Component buildUserInterface() {
		mEditor = new TableEditor(getDialogPropertyRegistry());
		return mEditor;
	}

	@Override
	protected void setFileIntoControls(final File pFile, final FileType pFileType) throws FileHandlerNotSupportedException {
		try {
			mEditor.setFile(pFile, false);
		} catch (final IOException | IllegalArgumentException e) {
			// a file that is no table (or no table this editor reads) goes to another handler
			logger.warn("error loading file into controls: " + e, e);
			throw new FileHandlerNotSupportedException(e);
		}
	}

	/**
	 * Asks before unsaved changes are dropped: Yes saves them, No drops them, Cancel keeps the
	 * file open.
	 */
	@Override
	protected boolean queryClose() {
		if (mEditor == null || !mEditor.isModified()) {
			return true;
		}
		final File lFile = mEditor.getSourceFile();
		final int lAnswer = JOptionPane.showConfirmDialog(mEditor,
				new Message(TableEditorHandler.class, "query.save").format(lFile.getName()),
				new Message(TableEditorHandler.class, "title.save").format(),
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		if (lAnswer == JOptionPane.NO_OPTION) {
			return true;
		}
		if (lAnswer != JOptionPane.YES_OPTION) {
			return false;
		}
		try {
			mEditor.saveTo(lFile);
			return true;
		} catch (final IOException e) {
			logger.warn("error saving " + lFile + ": " + e, e);
			JOptionPane.showMessageDialog(mEditor, ExceptionTool.getMessageOf(e),
					new Message(TableEditorHandler.class, "title.save").format(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/**
	 * Keeps the editor's settings in the desktop's settings.
	 */
	@Override
	protected void closeFile() {
		if (mEditor != null) {
			mEditor.saveSettings(getDialogPropertyRegistry());
		}
	}
}
