/*
 * Runs DesktopMain.main as the command line would, with files written to a temporary folder, and
 * checks the tabs and dialogs of the window it builds. The start helper passes the file paths to
 * main. It then uses invokeAndWait to find the tabbed pane among the content pane's direct
 * children, after main's queued start-up has run. The collect helper walks a component tree to
 * gather its texts and icon labels, and Swing timers answer dialogs so the test is not left
 * waiting. createExifJpeg and writeJpeg build the image files in memory, and exit runs on the
 * desktop instance after every test.
 */
package net.brirodor.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.brirodor.gui.DesktopApplication;

/**
 * Starts the desktop as the command line does and looks at the tabs it opens.
 */
class DesktopMainTest {
	@TempDir
	File mFolder;

	@AfterEach
	void closeDesktop() throws Exception {
		SwingUtilities.invokeAndWait(() -> DesktopApplication.getDesktopInstance().exit());
	}

	/**
	 * job 1: a JPEG with EXIF data opens in a tab that shows its tags, the date reformatted and the
	 * thumbnail; a thumbnail that cannot be decoded shows as text.
	 */
	@Test
	void showsExifOfJpeg() throws Exception {
		final File lPhoto = new File(mFolder, "photo.jpg");
		// The thumbnail is a real 16 by 12 JPEG, so the first tab must show it as an icon 16
		// pixels wide.
		Files.write(lPhoto.toPath(), createExifJpeg(writeJpeg(16, 12)));
		final File lBroken = new File(mFolder, "broken.jpeg");
		// Sixty-four bytes that are no JPEG serve as the thumbnail; the file still carries the
		// EXIF date, so its tab must show the date but no icon.
		Files.write(lBroken.toPath(), createExifJpeg(new byte[64]));
		final JTabbedPane lTabs = start(lPhoto, lBroken);
		assertEquals(2, lTabs.getTabCount());
		for (int i = 0; i < 2; i++) {
			final List<String> lTexts = new ArrayList<String>();
			final List<JLabel> lImages = new ArrayList<JLabel>();
			collect(lTabs.getComponentAt(i), lTexts, lImages);
			assertTrue(lTexts.contains("Date/Time"), lTexts.toString());
			// createExifJpeg stores the date with colons in its date part; the view must show it
			// with dashes there.
			assertTrue(lTexts.contains("2016-07-10 04:08:49"), lTexts.toString());
			// Only the first tab has an icon label, its decoded thumbnail, whose width is checked
			// next.
			assertEquals(i == 0 ? 1 : 0, lImages.size(), "thumbnail");
			assertTrue(i == 1 || lImages.get(0).getIcon().getIconWidth() == 16);
		}
		assertEquals("photo.jpg", lTabs.getTitleAt(0));
	}

	/** job 2: a .txt and a .jpg that is no JPEG open in the file-info view, without an error dialog. */
	@Test
	void fallsBackToFileInfo() throws Exception {
		final File lText = new File(mFolder, "notes.txt");
		Files.write(lText.toPath(), "hello".getBytes(StandardCharsets.US_ASCII));
		final File lFake = new File(mFolder, "fake.jpg");
		Files.write(lFake.toPath(), "no jpeg at all".getBytes(StandardCharsets.US_ASCII));
		final JTabbedPane lTabs = start(lText, lFake);
		assertEquals(2, lTabs.getTabCount());
		for (int i = 0; i < 2; i++) {
			final List<String> lTexts = new ArrayList<String>();
			collect(lTabs.getComponentAt(i), lTexts, new ArrayList<JLabel>());
			// The file-info view must show the file's name, which equals the tab title, and the
			// absolute path of its folder.
			assertTrue(lTexts.contains(lTabs.getTitleAt(i)), lTexts.toString());
			assertTrue(lTexts.contains(mFolder.getAbsolutePath()), lTexts.toString());
		}
		// Any JDialog still visible here would be an error dialog raised while opening the fake
		// JPEG.
		for (final Window lWindow : Window.getWindows()) {
			assertTrue(!(lWindow instanceof JDialog) || !lWindow.isVisible(), "error dialog shown");
		}
	}

	/** job 2: a file that does not exist shows the open-error dialog naming it, and opens no tab. */
	@Test
	void reportsMissingFile() throws Exception {
		final File lMissing = new File(mFolder, "missing.jpg");
		// Synchronized because the timer fills it on the event thread while this thread polls it.
		final List<String> lTexts = Collections.synchronizedList(new ArrayList<String>());
		// Every 50 ms on the event thread, the timer gathers the texts of each visible dialog and
		// disposes of that dialog.
		final Timer lDialogCloser = new Timer(50, e -> {
			for (final Window lWindow : Window.getWindows()) {
				if (lWindow instanceof JDialog && lWindow.isVisible()) {
					collect(lWindow, lTexts, new ArrayList<JLabel>());
					lWindow.dispose();
				}
			}
		});
		lDialogCloser.start();
		final JTabbedPane lTabs = start(lMissing);
		// Polls up to 100 times at 50 ms, five seconds in all, until the timer has gathered a
		// dialog's texts.
		for (int i = 0; i < 100 && lTexts.isEmpty(); i++) {
			Thread.sleep(50);
		}
		lDialogCloser.stop();
		// The tab count is read on the event thread, after the dialog is gone.
		SwingUtilities.invokeAndWait(() -> assertEquals(0, lTabs.getTabCount()));
		// Some dialog text must contain the missing file's path; label texts can be null, so those
		// are skipped.
		assertTrue(lTexts.stream().anyMatch(t -> t != null && t.contains(lMissing.getPath())), lTexts.toString());
	}

	/** job 1: File > Open opens a second file in a new tab, File > Close closes it. */
	@Test
	void opensAndClosesThroughFileMenu() throws Exception {
		final File lText = new File(mFolder, "second.txt");
		Files.write(lText.toPath(), new byte[1]);
		final JTabbedPane lTabs = start();
		// Takes the first component of a visible dialog's content pane to be the file chooser,
		// then selects the file and approves it as a user would.
		final Timer lChooserDriver = new Timer(50, e -> {
			for (final Window lWindow : Window.getWindows()) {
				if (lWindow instanceof JDialog && lWindow.isVisible()) {
					final JFileChooser lChooser = (JFileChooser) ((JDialog) lWindow).getContentPane().getComponent(0);
					lChooser.setSelectedFiles(new File[] { lText });
					lChooser.approveSelection();
				}
			}
		});
		lChooserDriver.start();
		// The assertions below rely on the opened tab already existing once this click has
		// returned.
		SwingUtilities.invokeAndWait(() -> clickFileMenuItem("Open..."));
		lChooserDriver.stop();
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, lTabs.getTabCount());
			assertEquals("second.txt", lTabs.getTitleAt(0));
			clickFileMenuItem("Close");
			assertEquals(0, lTabs.getTabCount());
		});
	}

	/**
	 * Searches the first menu of the bar, and the caller must be on the event thread. getItem
	 * gives null for separators, hence the check. Every item with the given text is clicked.
	 */
	private static void clickFileMenuItem(final String pText) {
		final JMenu lMenu = DesktopApplication.getDesktopInstance().getJMenuBar().getMenu(0);
		for (int i = 0; i < lMenu.getItemCount(); i++) {
			if (lMenu.getItem(i) != null && pText.equals(lMenu.getItem(i).getText())) {
				lMenu.getItem(i).doClick();
			}
		}
	}

	private static JTabbedPane start(final File... pFiles) throws Exception {
		final String[] lArgs = new String[pFiles.length];
		for (int i = 0; i < pFiles.length; i++) {
			lArgs[i] = pFiles[i].getPath();
		}
		// main queues its start-up with invokeLater, so the invokeAndWait below runs after it,
		// once the window is built and openFile has been called for each path.
		DesktopMain.main(lArgs);
		final JTabbedPane[] lTabs = new JTabbedPane[1];
		SwingUtilities.invokeAndWait(() -> lTabs[0] = find(DesktopApplication.getDesktopInstance().getContentPane()));
		assertNotNull(lTabs[0]);
		return lTabs[0];
	}

	/**
	 * Looks only at direct children; a null result fails the assertNotNull in start.
	 */
	private static JTabbedPane find(final Container pContainer) {
		for (final Component lChild : pContainer.getComponents()) {
			if (lChild instanceof JTabbedPane) {
				return (JTabbedPane) lChild;
			}
		}
		return null;
	}

	/**
	 * Gathers, in tree order, the text of text components and of labels (which may be null);
	 * labels with an icon also go to pImages. Labels are containers as well, so the walk continues
	 * below them.
	 */
	private static void collect(final Component pComponent, final List<String> pTexts, final List<JLabel> pImages) {
		if (pComponent instanceof JTextComponent) {
			pTexts.add(((JTextComponent) pComponent).getText());
		} else if (pComponent instanceof JLabel) {
			pTexts.add(((JLabel) pComponent).getText());
			if (((JLabel) pComponent).getIcon() != null) {
				pImages.add((JLabel) pComponent);
			}
		}
		if (pComponent instanceof Container) {
			for (final Component lChild : ((Container) pComponent).getComponents()) {
				collect(lChild, pTexts, pImages);
			}
		}
	}

	/**
	 * A JPEG whose APP1 segment holds IFD0 with the date/time tag and IFD1 with the thumbnail.
	 */
	private static byte[] createExifJpeg(final byte[] lThumbnail) throws Exception {
		// Layout of the big-endian TIFF block: 8 header bytes, then IFD0 at 8 with 2 + 12 + 4
		// bytes, then the 20-byte string at 26. IFD1 follows at 46 with 2 + 3 × 12 + 4 bytes, and
		// the thumbnail at 88, hence 88 plus its length.
		final ByteBuffer lTiff = ByteBuffer.allocate(88 + lThumbnail.length);
		lTiff.put(new byte[] { 'M', 'M', 0, 42 }).putInt(8);
		// IFD0 at 8: DateTime (306), ASCII, 20 bytes at 26; IFD1 at 46
		lTiff.putShort((short) 1).putShort((short) 306).putShort((short) 2).putInt(20).putInt(26).putInt(46);
		lTiff.put("2016:07:10 04:08:49\0".getBytes(StandardCharsets.US_ASCII));
		// IFD1 at 46: compression (259) JPEG, thumbnail offset (513) and length (514), thumbnail at 88
		lTiff.putShort((short) 3).putShort((short) 259).putShort((short) 3).putInt(1).putShort((short) 6).putShort((short) 0);
		lTiff.putShort((short) 513).putShort((short) 4).putInt(1).putInt(88);
		// The final zero int ends the chain of IFDs.
		lTiff.putShort((short) 514).putShort((short) 4).putInt(1).putInt(lThumbnail.length).putInt(0);
		lTiff.put(lThumbnail);
		final byte[] lImage = writeJpeg(64, 48);
		final ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		// Copies the two-byte start-of-image marker so that APP1 is inserted right after it.
		lOut.write(lImage, 0, 2);
		// The APP1 length counts its own two bytes, the six-byte Exif header and the TIFF block.
		// It is written in two bytes, so the block must stay under 65528 bytes.
		final int lLength = 2 + 6 + lTiff.capacity();
		lOut.write(new byte[] { (byte) 0xFF, (byte) 0xE1, (byte) (lLength >> 8), (byte) lLength, 'E', 'x', 'i', 'f', 0, 0 });
		lOut.write(lTiff.array());
		// The rest of the image after its marker, so the result holds one start marker.
		lOut.write(lImage, 2, lImage.length - 2);
		return lOut.toByteArray();
	}

	private static byte[] writeJpeg(final int pWidth, final int pHeight) throws Exception {
		final ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		// A new RGB image is all black, so this encodes a plain black picture of the given size.
		ImageIO.write(new BufferedImage(pWidth, pHeight, BufferedImage.TYPE_INT_RGB), "jpg", lOut);
		return lOut.toByteArray();
	}
}
