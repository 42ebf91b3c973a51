package net.brirodor.gui.widget;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;

import net.brirodor.gui.DesktopAction;
import net.brirodor.util.lang.Message;

/**
 * Saves the content of a file editor to its file; asks first if the file was changed on disk
 * since it was loaded.
 */
public class FileEditorActionSave extends DesktopAction {
	private static final long serialVersionUID = -6387270834461925006L;

	private final FileEditorHelper mHelper;

	/**
	 * @param pHelper the helper of the editor.
	 */
	public FileEditorActionSave(final FileEditorHelper pHelper) {
		super(FileEditorActionSave.class, "Save", true);
		mHelper = pHelper;
	}

	@Override
	protected void performAction(final ActionEvent pEvent) throws Exception {
		final File lFile = mHelper.getState().getFile();
		if (lFile == null) {
			return;
		}
		if (lFile.exists() && lFile.lastModified() != mHelper.getState().getTimeOfLoadedVersion()
				&& JOptionPane.showConfirmDialog(mHelper.getEditor(),
						new Message(FileEditorActionSave.class, "changed.message").format(lFile.getName()),
						new Message(FileEditorActionSave.class, "changed.title").format(),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
			return;
		}
		mHelper.saveTo(lFile);
		mHelper.getWriteableState().setTimeOfLoadedVersion(lFile.lastModified());
	}
}
