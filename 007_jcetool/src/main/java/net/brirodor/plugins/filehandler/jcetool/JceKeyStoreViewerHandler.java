package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.security.Security;
import java.security.UnrecoverableKeyException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileHandlerOpenAbortedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Logger;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.ReplacementMapperConfigXmlHelper;

/**
 * This file handler shows a key store in a {@link JceKeyStoreEditor}.
 */
public final class JceKeyStoreViewerHandler extends FileHandlerBase {
	private static final Logger LOGGER = Logger.getLogger(JceKeyStoreViewerHandler.class);

	static {
		// BKS key stores are read and written by the BouncyCastle provider
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	private JceKeyStoreEditor editor;

	public JceKeyStoreViewerHandler() {
		super(false);
	}

	protected Component buildUserInterface() {
		editor = new JceKeyStoreEditor(getDialogPropertyRegistry());
		editor.loadSettings(createMapper());
		return editor;
	}

	protected void setFileIntoControls(File file, FileType fileType)
			throws FileHandlerNotSupportedException, FileHandlerOpenAbortedException, IOException {
		try {
			editor.setFile(file);
		}
		catch (IOException ioe) {
			LOGGER.warn("error loading key store: " + ioe, ioe);
			// a wrong password is reported; a file that is no key store goes to another handler
			if (ioe.getCause() instanceof UnrecoverableKeyException) {
				throw ioe;
			}
			throw new FileHandlerNotSupportedException(ioe);
		}
	}

	/**
	 * Asks before unsaved changes are dropped: Yes saves them, No drops them, Cancel keeps the
	 * store open.
	 */
	protected boolean queryClose() {
		if (editor == null || !editor.isModified()) {
			return true;
		}
		return querySaveChanges(editor, getFile(), JceKeyStoreViewerHandler.class, editor::saveTo);
	}

	protected void closeFile() {
		editor.saveSettings(getDialogPropertyRegistry());
		editor.close();
	}

	/**
	 * @return the mapper with the variables the user configured, backed with system properties.
	 */
	static ReplacementMapper createMapper() {
		ReplacementMapper mapper = ReplacementMapperConfigXmlHelper.setupMapper();
		ReplacementMapperConfigXmlHelper.updateMapper(mapper);
		mapper.setBackWithSystemProperties(true);
		return mapper;
	}
}
