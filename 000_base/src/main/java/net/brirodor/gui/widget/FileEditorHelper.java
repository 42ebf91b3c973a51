package net.brirodor.gui.widget;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

/**
 * Joins a file editor to its {@link FileEditorActionSave} and {@link FileEditorActionReload}: holds
 * the editor's state and lets the actions save and reload through the editor.
 */
public abstract class FileEditorHelper {
	private final Component mEditor;
	private final FileEditorWriteableState mState = new FileEditorWriteableState();

	/**
	 * @param pEditor the editor component (parent of the actions' dialogs).
	 */
	protected FileEditorHelper(final Component pEditor) {
		mEditor = pEditor;
	}

	/**
	 * @return the editor component.
	 */
	public final Component getEditor() {
		return mEditor;
	}

	/**
	 * @return the state of the editor.
	 */
	public final FileEditorState getState() {
		return mState;
	}

	/**
	 * @return the state of the editor, for the editor to change.
	 */
	public final FileEditorWriteableState getWriteableState() {
		return mState;
	}

	/**
	 * Saves the editor's content to the file.
	 *
	 * @param pFile the file.
	 * @throws IOException if the file cannot be written.
	 */
	protected abstract void saveTo(File pFile) throws IOException;

	/**
	 * Loads the file into the editor again, dropping its changes.
	 *
	 * @param pFile the file.
	 * @throws Exception if the file cannot be loaded.
	 */
	protected abstract void reload(File pFile) throws Exception;
}
