package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;

/**
 * This file handler shows an X.509 certificate file (DER or PEM) in a {@link JceCertViewer}.
 */
public final class JceCertViewerHandler extends FileHandlerBase {
	private static final Logger LOGGER = Logger.getLogger(JceCertViewerHandler.class);

	private JceCertViewer viewer;

	public JceCertViewerHandler() {
		super(true);
	}

	protected Component buildUserInterface() {
		viewer = new JceCertViewer();
		viewer.loadSettings(JceKeyStoreViewerHandler.createMapper());
		return viewer;
	}

	protected void setFileIntoControls(File file, FileType fileType) throws FileHandlerNotSupportedException {
		try {
			viewer.setFile(file);
		}
		catch (IOException ioe) {
			LOGGER.warn("error loading certificate: " + ioe, ioe);
			// a file that holds no certificate is shown by the file info handler
			throw new FileHandlerNotSupportedException(ioe);
		}
	}
}
