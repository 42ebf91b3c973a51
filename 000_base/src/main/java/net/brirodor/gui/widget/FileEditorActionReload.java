package net.brirodor.gui.widget;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;

import net.brirodor.gui.DesktopAction;
import net.brirodor.util.lang.Message;

/**
 * Loads the file of a file editor again; asks first when the editor holds unsaved changes.
 */
public class FileEditorActionReload extends DesktopAction {
	private static final long serialVersionUID = 2150385335311146525L;

	private final FileEditorHelper mHelper;

	/**
	 * @param pHelper the helper of the editor.
	 */
	public FileEditorActionReload(final FileEditorHelper pHelper) {
		super(FileEditorActionReload.class, "Reload", true);
		mHelper = pHelper;
	}

	@Override
	protected void performAction(final ActionEvent pEvent) throws Exception {
		final File lFile = mHelper.getState().getFile();
		if (lFile == null) {
			return;
		}
		if (mHelper.getState().isModified()
				&& JOptionPane.showConfirmDialog(mHelper.getEditor(),
						new Message(FileEditorActionReload.class, "modified.message").format(lFile.getName()),
						new Message(FileEditorActionReload.class, "modified.title").format(),
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
			return;
		}
		mHelper.reload(lFile);
	}
}
