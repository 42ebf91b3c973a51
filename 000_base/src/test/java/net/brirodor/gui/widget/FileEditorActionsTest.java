/*
 * Drives the Save and Reload actions against a FileEditorHelper whose saveTo and reload only
 * record their calls in mCalls, so each test can see whether an action went through. A timer
 * disposes any dialog an action opens and counts it in mDialogs, acting as a user who never
 * answers yes. Both counters accumulate over the two runs in a test, so the second run's checks
 * show it added no dialog.
 */
package net.brirodor.gui.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Save and Reload as the editors of 007 and 008 use them: they work through the helper and ask
 * before overwriting a file changed on disk or dropping unsaved changes.
 */
class FileEditorActionsTest {
	@TempDir
	File mFolder;

	/**
	 * Calls in order, as "save name" or "reload name".
	 */
	private final List<String> mCalls = new ArrayList<String>();
	/**
	 * Dialogs the closer timer disposed; never reset within a test.
	 */
	private int mDialogs;

	private final FileEditorHelper mHelper = new FileEditorHelper(new JPanel()) {
		@Override
		protected void saveTo(final File pFile) {
			mCalls.add("save " + pFile.getName());
		}

		@Override
		protected void reload(final File pFile) {
			mCalls.add("reload " + pFile.getName());
		}
	};

	/** Runs the action on the event thread; every question dialog is closed without a yes. */
	private void run(final javax.swing.Action pAction) throws Exception {
		// A Swing Timer fires on the event thread; a modal dialog runs its own event loop, so the
		// timer still fires while invokeAndWait waits on the action and disposes the dialog after
		// about 50 ms.
		final Timer lCloser = new Timer(50, e -> {
			for (final Window lWindow : Window.getWindows()) {
				if (lWindow instanceof JDialog && lWindow.isVisible()) {
					mDialogs++;
					lWindow.dispose();
				}
			}
		});
		lCloser.start();
		// Blocks until the action, with any dialog it opened, has returned.
		SwingUtilities.invokeAndWait(() -> pAction.actionPerformed(null));
		lCloser.stop();
	}

	@Test
	void saveAsksWhenFileChangedOnDisk() throws Exception {
		final File lFile = new File(mFolder, "t.csv");
		Files.write(lFile.toPath(), new byte[1]);
		mHelper.getWriteableState().setFile(lFile);
		// Marks the loaded version as 5000 ms older than the file on disk, so Save finds a newer
		// file, asks, and with the question dismissed writes nothing.
		mHelper.getWriteableState().setTimeOfLoadedVersion(lFile.lastModified() - 5000);
		final FileEditorActionSave lSave = new FileEditorActionSave(mHelper);
		run(lSave);
		assertEquals(1, mDialogs);
		assertEquals(List.of(), mCalls);

		// With matching times Save asks nothing: mDialogs stays 1 and saveTo runs once with t.csv.
		mHelper.getWriteableState().setTimeOfLoadedVersion(lFile.lastModified());
		run(lSave);
		assertEquals(1, mDialogs);
		assertEquals(List.of("save t.csv"), mCalls);

		final JTable lTable = new JTable();
		// Binds ctrl S in the table's WHEN_ANCESTOR_OF_FOCUSED_COMPONENT input map to the given
		// name, and puts the action itself under that name in the action map.
		lSave.attachToInputMapOf(lTable, "SaveToFile");
		assertEquals("SaveToFile", lTable.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke("ctrl S")));
		assertSame(lSave, lTable.getActionMap().get("SaveToFile"));
	}

	@Test
	void reloadAsksBeforeDroppingChanges() throws Exception {
		mHelper.getWriteableState().setFile(new File(mFolder, "t.jks"));
		// Unsaved changes make Reload ask first; dismissing the question leaves reload uncalled.
		mHelper.getWriteableState().setModified(true);
		final FileEditorActionReload lReload = new FileEditorActionReload(mHelper);
		run(lReload);
		assertEquals(1, mDialogs);
		assertEquals(List.of(), mCalls);

		// Without changes Reload goes straight to reload, and the dialog count stays 1.
		mHelper.getWriteableState().setModified(false);
		run(lReload);
		assertEquals(1, mDialogs);
		assertEquals(List.of("reload t.jks"), mCalls);
	}
}
