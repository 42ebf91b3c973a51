package net.brirodor.plugins.filehandler.tableeditor;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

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
		return querySaveChanges(mEditor, mEditor.getSourceFile(), TableEditorHandler.class, mEditor::saveTo);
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
