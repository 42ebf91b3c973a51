package net.brirodor.plugins.filehandler.jcetool;

import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileEditorHelper;

/**
 * Lets the save and reload actions of the {@link JceKeyStoreEditor} work through the editor.
 */
public class JceKeyStoreEditorHelper extends FileEditorHelper {

	private final JceKeyStoreEditor mEditor;

	/**
	 * @param editor the editor.
	 */
	public JceKeyStoreEditorHelper(JceKeyStoreEditor editor) {
		super(editor);
		mEditor = editor;
	}

	@Override
	protected void saveTo(File file) throws IOException {
		mEditor.saveTo(file);
	}

	@Override
	protected void reload(File file) throws Exception {
		mEditor.setFile(file);
	}
}
