package net.brirodor.desktop;

import java.io.File;

import javax.swing.SwingUtilities;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.plugins.filehandler.exifviewer.ExifViewerHandler;
import net.brirodor.plugins.filehandler.jcetool.JceCertViewerHandler;
import net.brirodor.plugins.filehandler.jcetool.JceKeyStoreViewerHandler;
import net.brirodor.plugins.filehandler.tableeditor.TableEditorHandler;

/**
 * Starts the desktop: registers the file handlers of the parts, opens the files named on the
 * command line and shows the window.
 */
public final class DesktopMain {
	private DesktopMain() {
	}

	/**
	 * @param pArgs the files to open.
	 */
	public static void main(final String[] pArgs) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final DesktopApplication lDesktop = new DesktopApplication();
				lDesktop.registerFileHandler(ExifViewerHandler.class, "jpg", "jpeg");
				lDesktop.registerFileHandler(JceKeyStoreViewerHandler.class, "jks", "jceks", "p12", "pfx", "bks");
				lDesktop.registerFileHandler(JceCertViewerHandler.class, "cer", "crt", "der", "pem");
				lDesktop.registerFileHandler(TableEditorHandler.class, "csv", "tab", "xml");
				lDesktop.setVisible(true);
				for (final String lFileName : pArgs) {
					lDesktop.openFile(new File(lFileName));
				}
			}
		});
	}
}
