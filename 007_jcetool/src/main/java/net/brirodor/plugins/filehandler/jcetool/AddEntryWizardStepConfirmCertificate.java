package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.Certificate;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.security.gui.JceCertViewerPanel;
import net.brirodor.util.Logger;
import net.brirodor.util.lang.Message;

/**
 * Wizard step showing the certificate to import and asking for confirmation.
 */
public class AddEntryWizardStepConfirmCertificate extends
		AddEntryWizardStepBase {
	/** Logger for this class. */
	private static final Logger LOGGER = Logger
			.getLogger(AddEntryWizardStepConfirmCertificate.class);

	/** Name. */
	public static final String NAME = "ConfirmCertificate"; //$NON-NLS-1$

	/** Serial version UID. */
	private static final long serialVersionUID = 1279678458769028177L;

	/** Target editor that the new entry will be added to. */
	private final JceKeyStoreEditor mEditor;

	/** New certificate confirmation message format. Has no arguments. */
	private String mConfirmMessageNewCertificate;

	/** Existing certificate confirmation message format. Has 1 argument. */
	private Message mConfirmMessageExistingCertificate;

	/** Existing key pair confirmation message format. Has one argument. */
	private Message mConfirmMessageExistingKey;

	/** New certificate confirmation message. */
	private String mConfirmAddingNewCertificate;

	/** Existing certificate confirmation message. */
	private String mConfirmAddingExistingCertificate;

	/** Existing key pair confirmation message. */
	private String mConfirmAddingExistingKey;

	/** Existing key pair is locked information message. */
	private String mInformAddingExistingKeyLocked;

	/** Certificate viewer showing information about new certificate. */
	private JceCertViewerPanel mCertViewerPanel;

	/** Label showing the confirmation message. */
	private JLabel mConfirmationMessageLabel;

	/** Toggle for the confirmation. */
	private JCheckBox mConfirmationTgl;

	/**
	 * Constructs wizard step.
	 * 
	 * @param state
	 *            shared state for this task.
	 * @param editor
	 *            target editor that the new entry will be added to.
	 */
	public AddEntryWizardStepConfirmCertificate(AddEntryWizardState state,
			JceKeyStoreEditor editor) {
		super(NAME, state);
		mEditor = editor;
	}

	protected final Component createUI() {
		mConfirmMessageNewCertificate = getResourceString("confirm.message.new"); //$NON-NLS-1$
		mConfirmMessageExistingCertificate = getResourceMessage("confirm.message.existing.cert"); //$NON-NLS-1$
		mConfirmMessageExistingKey = getResourceMessage("confirm.message.existing.key"); //$NON-NLS-1$
		mConfirmAddingNewCertificate = getResourceString("confirm.new"); //$NON-NLS-1$
		mConfirmAddingExistingCertificate = getResourceString("confirm.existing.cert"); //$NON-NLS-1$
		mConfirmAddingExistingKey = getResourceString("confirm.existing.key"); //$NON-NLS-1$
		mInformAddingExistingKeyLocked = getResourceString("confirm.existing.key.locked"); //$NON-NLS-1$

		// create certificate viewer panel
		mCertViewerPanel = new JceCertViewerPanel();
		// Entries of the edited key store act as the viewer's trusted CA certificates.
		mCertViewerPanel.setTrustedCACerts(mEditor.getKeyStore());

		mConfirmationMessageLabel = new JLabel(mConfirmMessageNewCertificate);
		mConfirmationTgl = new JCheckBox(mConfirmAddingNewCertificate);
		mConfirmationTgl.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateConfirmation();
			}
		});

		Box messageBox = Box.createHorizontalBox();
		messageBox.add(mConfirmationMessageLabel);
		messageBox.add(Box.createHorizontalGlue());

		Box confirmationBox = Box.createHorizontalBox();
		confirmationBox.add(mConfirmationTgl);
		confirmationBox.add(Box.createHorizontalGlue());

		Box box = Box.createVerticalBox();
		box.add(mCertViewerPanel);
		box.add(Box.createVerticalStrut(10));
		box.add(messageBox);
		box.add(Box.createVerticalStrut(5));
		box.add(confirmationBox);

		return box;
	}

	@Override
	protected void doNotifyStarted() {
		super.doNotifyStarted();

		// Cleared for a locked key entry or any exception, which disables the toggle below.
		boolean enable = true;
		try {
			// get the certificate
			KeyStoreCertInfo certInfo = getState().getCertInfo();

			// look for entry with same public key
			KeyStoreEntryInfo existingEntryInfo = mEditor
					.getEntryWithSamePublicKey(certInfo);

			// No entry shares the public key, so the certificate becomes a new trusted entry.
			if (existingEntryInfo == null) {

				// no match, certificate will be added as a trusted entry
				mConfirmationMessageLabel.setText(mConfirmMessageNewCertificate);
				mConfirmationTgl.setText(mConfirmAddingNewCertificate);
				getState()
						.setAddCertificateMode(AddCertificateMode.NEW);

			} else {
				String alias = existingEntryInfo.getAlias();

				if (existingEntryInfo.isPrivateKeyEntry()) {
					// matching private key entry

					Certificate rawNewCert = certInfo.getCertificate();
					// Only the first certificate of the key entry's chain is compared. An empty
					// chain throws, and the catch then disables confirmation.
					Certificate rawExistingCert = existingEntryInfo
							.getChainInfo()[0].getCertificate();
					// Certificate equality compares the encoded forms, so only an identical
					// certificate counts as already present in the key entry.
					if (rawNewCert.equals(rawExistingCert)) {
						// private key entry has new certificate
						mConfirmationMessageLabel
								.setText(mConfirmMessageExistingCertificate
										.format(new Object[] { alias }));
						mConfirmationTgl
								.setText(mConfirmAddingExistingCertificate);
						getState()
								.setAddCertificateMode(
										AddCertificateMode.DUPLICATE_PRIVATE_KEY);

					} else if (existingEntryInfo.isKeyInfoUnlocked()) {
						// private key entry is unlocked so its certificate
						// can be replaced
						mConfirmationMessageLabel.setText(mConfirmMessageExistingKey
								.format(new Object[] { alias }));
						mConfirmationTgl
								.setText(mConfirmAddingExistingKey);
						getState()
								.setAddCertificateMode(
										AddCertificateMode.REPLACE_PRIVATE_KEY);

						// set alias to replace certificate on
						getState().setAlias(alias);
					} else {
						// private key entry is locked and cannot be opened and
						// so can't be replaced
						mConfirmationMessageLabel.setText(mConfirmMessageExistingKey
								.format(new Object[] { alias }));
						// No mode is stored here, so the state keeps the mode from an earlier run.
						// Confirmation is blocked by disabling the toggle.
						mConfirmationTgl
								.setText(mInformAddingExistingKeyLocked);
						enable = false;
					}

				} else {
					// found existing trusted certificate with the same public
					// key
					mConfirmationMessageLabel
							.setText(mConfirmMessageExistingCertificate
									.format(new Object[] { alias }));
					mConfirmationTgl
							.setText(mConfirmAddingExistingCertificate);
					getState()
							.setAddCertificateMode(
									AddCertificateMode.DUPLICATE_CERTIFICATE);
				}
			}
			// show certificate in panel
			mCertViewerPanel.setCertificate(certInfo);

		} catch (Exception e) {
			LOGGER.warn("error setting certificate into viewer", e); //$NON-NLS-1$
			enable = false;
		}
		// Disabling alone would keep an earlier selection. Unselecting makes the stored
		// confirmation false.
		if (!enable) {
			mConfirmationTgl.setSelected(false);
		}
		mConfirmationTgl.setEnabled(enable);
		// The state is written on every start, not only on toggle clicks, so it always matches the
		// toggle shown.
		updateConfirmation();
	}

	@Override
	protected void doNotifyAborted() {
		super.doNotifyAborted();

		// Also discards an alias redirected to an existing key entry.
		getState().setAlias(null);
		getState().setConfirmation(null);
	}

	/**
	 * Update state when confirmation is changed.
	 */
	private void updateConfirmation() {
		getState().setConfirmation(mConfirmationTgl.isSelected());
	}

}
