package net.brirodor.gui.widget;

import java.io.File;

/**
 * The state of a file editor as its actions read it: whether it may be edited, whether it holds
 * unsaved changes, its file and the last-modified time of the file when it was loaded.
 */
public class FileEditorState {
	boolean mbEditable;
	boolean mbModified;
	File mFile;
	long mTimeOfLoadedVersion;

	FileEditorState() {
	}

	/**
	 * @return whether the editor may change its file.
	 */
	public boolean isEditable() {
		return mbEditable;
	}

	/**
	 * @return whether the editor holds unsaved changes.
	 */
	public boolean isModified() {
		return mbModified;
	}

	/**
	 * @return the file of the editor, or <code>null</code>.
	 */
	public File getFile() {
		return mFile;
	}

	/**
	 * @return the last-modified time of the file when it was loaded or saved.
	 */
	public long getTimeOfLoadedVersion() {
		return mTimeOfLoadedVersion;
	}
}
