/*
 * Exercises the desktop frame through its public calls, with each test's whole body inside
 * invokeAndWait so frames are built and checked on the Swing event thread. The first test opens a
 * file through a registered handler. It then vetoes exit, allows it, and builds a second frame to
 * see the handler's stored setting and the frame size come back. The static veto flag carries the
 * test's choice into the handler's queryClose. The other tests check that a cancelled opening
 * yields no handler, and that hovering a toolbar button shows its help text in the label at the
 * bottom of the content pane.
 */
package net.brirodor.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerOpenAbortedException;
import net.brirodor.gui.widget.FileType;

/**
 * The rules the handlers of the parts rest on: settings reach the handlers and survive a restart,
 * a handler may veto its closing, an aborted opening opens nothing, toolbar help goes to the status bar.
 */
public class DesktopApplicationTest {
	/**
	 * Read by every TestHandler's queryClose; while true, closing is refused and exit reports
	 * false.
	 */
	static boolean sVeto;

	@TempDir
	File mFolder;

	/** Handler whose closing stores a setting and may be vetoed; files named "abort.*" are cancelled. */
	public static class TestHandler extends FileHandlerBase {
		public TestHandler() {
			super(false);
		}

		@Override
		protected Component buildUserInterface() {
			return new JPanel();
		}

		@Override
		protected void setFileIntoControls(final File pFile, final FileType pFileType) throws FileHandlerOpenAbortedException {
			// Only names starting with "abort" are cancelled, so a.tst opens and abort.tst is
			// refused.
			if (pFile.getName().startsWith("abort")) {
				throw new FileHandlerOpenAbortedException("cancelled");
			}
		}

		/**
		 * Returning false vetoes the close; the first test expects exit to answer false and
		 * closeFile not to run then.
		 */
		@Override
		protected boolean queryClose() {
			return !sVeto;
		}

		@Override
		protected void closeFile() {
			// Stores the closed file's name under "Closed" for this class in the frame's property
			// registry; the restarted frame reads it back, which shows closeFile runs on a
			// permitted exit and the registry outlives the frame.
			getDialogPropertyRegistry().setProperty("Closed", TestHandler.class, getFile().getName());
		}
	}

	@Test
	void closeVetoAndSettingsSurviveRestart() throws Exception {
		final File lFile = new File(mFolder, "a.tst");
		Files.write(lFile.toPath(), new byte[1]);
		// Removes stored desktop settings from the user's home folder first, so a "Closed" value
		// left by an earlier run can satisfy neither the check after the vetoed exit nor the check
		// after the restart.
		new File(System.getProperty("user.home"), ".brirodor/desktop.properties").delete();
		SwingUtilities.invokeAndWait(() -> {
			final DesktopApplication lDesktop = new DesktopApplication();
			// The test expects the constructor itself to make the new frame the shared instance.
			assertSame(lDesktop, DesktopApplication.getDesktopInstance());
			// Registered as upper-case "TST", yet a.tst opens, so the extension match ignores
			// case.
			lDesktop.registerFileHandler(TestHandler.class, "TST");
			assertTrue(lDesktop.openFile(lFile) instanceof TestHandler);
			lDesktop.setSize(new Dimension(640, 480));
			sVeto = true;
			// With the veto set, exit must fail and closeFile must not run, so nothing is stored
			// under "Closed".
			assertFalse(lDesktop.exit());
			assertNull(lDesktop.getDialogPropertyRegistry().getProperty("Closed", TestHandler.class, null));
			sVeto = false;
			// Now exit succeeds, closeFile stores "a.tst", and the 640×480 size set above is kept
			// with the frame's settings.
			assertTrue(lDesktop.exit());

			// A second frame loads the same settings, so both the handler's value and the frame
			// size come back.
			final DesktopApplication lRestarted = new DesktopApplication();
			assertEquals("a.tst", lRestarted.getDialogPropertyRegistry().getProperty("Closed", TestHandler.class, null));
			assertEquals(new Dimension(640, 480), lRestarted.getSize());
			lRestarted.dispose();
		});
	}

	@Test
	void abortedOpeningOpensNothing() throws Exception {
		final File lFile = new File(mFolder, "abort.tst");
		Files.write(lFile.toPath(), new byte[1]);
		SwingUtilities.invokeAndWait(() -> {
			final DesktopApplication lDesktop = new DesktopApplication();
			lDesktop.registerFileHandler(TestHandler.class, "tst");
			// setFileIntoControls throws FileHandlerOpenAbortedException for this name, and
			// openFile answers with null instead of a handler.
			assertNull(lDesktop.openFile(lFile));
			assertTrue(lDesktop.exit());
		});
	}

	@Test
	void toolbarHelpTextInStatusBar() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			final DesktopApplication lDesktop = new DesktopApplication();
			final JToolBar lToolBar = new JToolBar();
			// The test expects this action's help text, looked up through DesktopApplication.class
			// and "Open", to read "Opens files, each in a new tab"; performAction is empty since
			// the button is never pressed.
			final JButton lButton = new JButton(new DesktopAction(DesktopApplication.class, "Open", false) {
				private static final long serialVersionUID = 1L;

				@Override
				protected void performAction(final ActionEvent pEvent) {
				}
			});
			lToolBar.add(lButton);
			lDesktop.displayHelpTextInStatusbarForActionItemsOf(lToolBar);
			// Dispatching MOUSE_ENTERED directly runs the button's mouse listeners at once, with
			// no real pointer needed.
			lButton.dispatchEvent(new MouseEvent(lButton, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
			// The status bar is the JLabel in the SOUTH region of the content pane's BorderLayout.
			final JLabel lStatus = (JLabel) ((BorderLayout) lDesktop.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
			assertEquals("Opens files, each in a new tab", lStatus.getText());
			lButton.dispatchEvent(new MouseEvent(lButton, MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false));
			// On exit the label goes back to a single space, not an empty string.
			assertEquals(" ", lStatus.getText());
			lDesktop.dispose();
		});
	}
}
