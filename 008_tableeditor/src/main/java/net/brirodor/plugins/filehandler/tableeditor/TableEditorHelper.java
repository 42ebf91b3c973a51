package net.brirodor.plugins.filehandler.tableeditor;

import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileEditorHelper;

/**
 * Keeps the file state of a {@link TableEditor} (file, time of the loaded version, editable,
 * modified) and saves or reloads the file for the save and reload actions.
 */
public class TableEditorHelper extends FileEditorHelper {

	private final TableEditor mEditor;

	/**
	 * Creates the helper of an editor.
	 * 
	 * @param pEditor the editor
	 */
	public TableEditorHelper(final TableEditor pEditor) {
		super(pEditor);
		mEditor = pEditor;
	}

	/**
	 * Writes the editor's data to the file.
	 */
	@Override
	protected void saveTo(final File pFile) throws IOException {
		mEditor.saveTo(pFile);
	}

	/**
	 * Reads the file again into the editor, keeping the user's settings.
	 */
	@Override
	protected void reload(final File pFile) throws Exception {
		mEditor.setFile(pFile, true);
	}
}
