package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Logger;
import net.brirodor.util.Password;

/**
 * Wizard step importing a private key with its certificate chain from a PKCS12 file: the user
 * chooses the file and enters its password; the first key entry of the file is added to the key
 * store editor under the alias of the state.
 */
public class AddEntryWizardStepImportKey extends AddEntryWizardStepBase {

	/** Logger for this class. */
	private static final Logger LOGGER = Logger.getLogger(AddEntryWizardStepImportKey.class);

	/** Name. */
	public static final String NAME = "ImportKey"; //$NON-NLS-1$

	/** Serial version UID. */
	private static final long serialVersionUID = -3386094263722106617L;

	/** Target editor that the new entry will be added to. */
	private final JceKeyStoreEditor mEditor;

	/** Edit control holding the file name. */
	private JTextField mFileEdit;

	/** Edit control holding the password of the file. */
	private JPasswordField mPasswordEdit;

	/** Label telling whether a key has been read. */
	private JLabel mStatusLabel;

	/**
	 * Constructs wizard step.
	 * 
	 * @param state
	 *            shared state for this task.
	 * @param editor
	 *            target editor that the new entry will be added to.
	 */
	public AddEntryWizardStepImportKey(AddEntryWizardState state, JceKeyStoreEditor editor) {
		super(NAME, true, state);
		mEditor = editor;
	}

	protected final Component createUI() {
		DocumentModifiedAdapter listener = new DocumentModifiedAdapter() {

			@Override
			public void modifiedUpdate() {
				updateKey();
			}
		};
		mFileEdit = new JTextField("", 30); //$NON-NLS-1$
		mFileEdit.getDocument().addDocumentListener(listener);
		mPasswordEdit = new JPasswordField("", 15); //$NON-NLS-1$
		mPasswordEdit.getDocument().addDocumentListener(listener);
		mStatusLabel = new JLabel(getResourceString("status.empty")); //$NON-NLS-1$

		Box passwordBox = Box.createHorizontalBox();
		passwordBox.add(new JLabel(getResourceString("label.password"))); //$NON-NLS-1$
		passwordBox.add(Box.createHorizontalStrut(5));
		passwordBox.add(mPasswordEdit);
		Box lowerBox = Box.createVerticalBox();
		passwordBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		mStatusLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		lowerBox.add(passwordBox);
		lowerBox.add(Box.createVerticalStrut(10));
		lowerBox.add(mStatusLabel);

		return AddEntryWizardStepImportCertificate.createFileBox(mFileEdit, getResourceString("label.file"), //$NON-NLS-1$
				getResourceString("btn.browse"), lowerBox); //$NON-NLS-1$
	}

	@Override
	protected void doNotifyStarted() {
		super.doNotifyStarted();
		updateKey();
	}

	@Override
	protected void doNotifyAborted() {
		super.doNotifyAborted();
		getState().setImportedKey(null);
	}

	@Override
	protected void doCompletion() throws Exception {
		KeyStore.PrivateKeyEntry key = getState().getImportedKey();
		Certificate[] chain = key.getCertificateChain();
		KeyStoreEntryInfo entry = mEditor.addKeyPair(getState().getAlias(), key.getPrivateKey(), chain[0]);
		if (chain.length > 1) {
			entry.changeKeyCertificateTo(chain);
			mEditor.notifyEntryChanged(entry);
		}
	}

	/**
	 * @param file
	 *            the PKCS12 file.
	 * @param password
	 *            its password.
	 */
	public final void setFile(File file, String password) {
		mPasswordEdit.setText(password);
		mFileEdit.setText(file.getPath());
	}

	/**
	 * Reads the first key entry of the file named in the edit control; the key is unlocked with
	 * the password of the file.
	 */
	private void updateKey() {
		String fileName = mFileEdit.getText().trim();
		KeyStore.PrivateKeyEntry key = null;
		String status = "status.empty"; //$NON-NLS-1$
		if (fileName.length() > 0) {
			status = "status.invalid"; //$NON-NLS-1$
			Password password = new Password(mPasswordEdit.getPassword());
			try (InputStream in = new FileInputStream(fileName)) {
				KeyStore store = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
				store.load(in, password.getPassword());
				status = "status.no-key"; //$NON-NLS-1$
				for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements() && key == null;) {
					String alias = aliases.nextElement();
					if (store.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
						key = (KeyStore.PrivateKeyEntry) store.getEntry(alias,
								new KeyStore.PasswordProtection(password.getPassword()));
						status = "status.valid"; //$NON-NLS-1$
					}
				}
			} catch (Exception e) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("no key read from '" + fileName + "': " + ExceptionTool.getMessageOf(e)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} finally {
				password.wipe();
			}
		}
		mStatusLabel.setText(key != null ? getResourceString(status, key.getPrivateKey().getAlgorithm(),
				key.getCertificateChain().length) : getResourceString(status));
		getState().setImportedKey(key);
	}

}
