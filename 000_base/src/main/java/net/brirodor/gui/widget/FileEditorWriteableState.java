package net.brirodor.gui.widget;

import java.io.File;

/**
 * The state of a file editor as the editor itself changes it.
 */
public final class FileEditorWriteableState extends FileEditorState {
	FileEditorWriteableState() {
	}

	/**
	 * @param pEditable whether the editor may change its file.
	 */
	public void setEditable(final boolean pEditable) {
		mbEditable = pEditable;
	}

	/**
	 * @param pModified whether the editor holds unsaved changes.
	 */
	public void setModified(final boolean pModified) {
		mbModified = pModified;
	}

	/**
	 * @param pFile the file of the editor.
	 */
	public void setFile(final File pFile) {
		mFile = pFile;
	}

	/**
	 * @param pTime the last-modified time of the file when it was loaded or saved.
	 */
	public void setTimeOfLoadedVersion(final long pTime) {
		mTimeOfLoadedVersion = pTime;
	}
}
