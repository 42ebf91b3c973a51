/*
 * A wizard step with six radio buttons, one per WizardOperation, that writes the chosen operation
 * into the shared wizard state each time a button fires. Which buttons are enabled depends on the
 * editor. Secret-key generation is turned off for JKS key stores, and requesting or issuing a
 * certificate needs an unlocked private key selected in the editor. On completion with the request
 * option chosen, the subject name of the start entry's first chain certificate is stored as a
 * suggested name, and aborting clears that suggestion.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.util.Pair;

public class AddEntryWizardStepSelectOperation extends
		AddEntryWizardStepBase {

	//
	// CONSTANTS
	//

	public static final String NAME = "SelectOperation";

	//
	// SERIAL VERSION UID
	//

	private static final long serialVersionUID = 8081586542531232262L;

	//
	// MEMBERS
	//

	private final JceKeyStoreEditor mEditor;
	private JRadioButton mGenerateKeyPairBtn;
	private JRadioButton mGenerateSecretKeyBtn;
	private JRadioButton mImportKeyBtn;
	private JRadioButton mImportCertificateBtn;
	private JRadioButton mRequestCertificateBtn;
	private JRadioButton mIssueCertificateBtn;

	//
	// PUBLIC INTERFACE: Constructors
	//

	public AddEntryWizardStepSelectOperation(
			AddEntryWizardState inWizardState, JceKeyStoreEditor inEditor) {

		super(NAME, inWizardState);
		mEditor = inEditor;
	}

	//
	// PROTECTED INTERFACE
	//

	/* @Override */
	protected final Component createUI() {

		// create radio button group
		Pair btnGroup = createResRadioButtonBox(
				new ActionListener() {

					/* @Override */
					public void actionPerformed(ActionEvent inEvent) {

						// The operation is read back from all buttons rather than from the event
						// source, so the state always gets the same value getOperation returns.
						getState().setOperation(getOperation());
					}
				}, "btn.generate-key-pair", "btn.generate-secret-key",
				"btn.import-key", "btn.import-certificate",
				"btn.request-certificate", "btn.issue-certificate");

		// fetch radio buttons
		JRadioButton[] radioButtons = (JRadioButton[]) btnGroup.getFirst();
		// The indices follow the order of the resource keys passed above, so reordering those keys
		// means reordering these assignments too.
		mGenerateKeyPairBtn = radioButtons[0];
		mGenerateSecretKeyBtn = radioButtons[1];
		mImportKeyBtn = radioButtons[2];
		mImportCertificateBtn = radioButtons[3];
		mRequestCertificateBtn = radioButtons[4];
		mIssueCertificateBtn = radioButtons[5];

		// set button states
		boolean hasUnlockedPrivateKeySelection = mEditor
				.hasUnlockedPrivateKeySelection();
		String keyStoreType = mEditor.getKeyStore().getType();
		// Comparing on the literal is null-safe and case-sensitive, so only a type reported
		// exactly as "JKS" disables secret keys.
		boolean isJKSKeystore = "JKS".equals(keyStoreType);
		
		// Enablement is decided here, when the UI is built, from the editor's state at that
		// moment.
		mGenerateSecretKeyBtn.setEnabled(!isJKSKeystore);
		mRequestCertificateBtn.setEnabled(hasUnlockedPrivateKeySelection);
		mIssueCertificateBtn.setEnabled(hasUnlockedPrivateKeySelection);

		// build hint
		JLabel hintLabel = new JLabel(getResourceString("hint"));

		// build UI
		JPanel panel = new JPanel(new BorderLayout());
		panel.add((Component) btnGroup.getSecond(), BorderLayout.CENTER);
		panel.add(hintLabel, BorderLayout.SOUTH);

		return panel;
	}

	/* @Override */
	protected void doNotifyAborted() {

		super.doNotifyAborted();

		// clean up suggested DN
		getState().setSuggestedDistinguishedName(null);
	}

	/* @Override */
	protected void doCompletion() throws Exception {

		// Only the request path suggests a name. It takes the first certificate of the start
		// entry's chain, so an entry without a chain makes this method throw and the exception
		// passes to the caller.
		super.doCompletion();

		// determine suggested DN
		if (mRequestCertificateBtn.isSelected()) {
			// copy DN of selected certificate
			KeyStoreEntryInfo selectedEntry = getState().getStartEntry();
			// suggest DN
			getState()
					.setSuggestedDistinguishedName(
							selectedEntry.getChainInfo()[0]
									.getX509Certificate()
									.getSubjectX500Principal());
		}
	}

	/**
	 * @return selected operation or null if not selected.
	 */
	public final WizardOperation getOperation() {

		// The buttons are checked in a fixed order and the first selected one wins. Null is
		// returned when none is selected.
		if (mGenerateKeyPairBtn.isSelected()) {
			return WizardOperation.NEW_KEY_PAIR;
		}
		if (mGenerateSecretKeyBtn.isSelected()) {
			return WizardOperation.NEW_SECRET_KEY;
		}
		if (mImportKeyBtn.isSelected()) {
			return WizardOperation.IMPORT_KEY;
		}
		if (mImportCertificateBtn.isSelected()) {
			return WizardOperation.IMPORT_CERTIFICATE;
		}
		if (mRequestCertificateBtn.isSelected()) {
			return WizardOperation.REQUEST_CERTIFICATE;
		}
		if (mIssueCertificateBtn.isSelected()) {
			return WizardOperation.ISSUE_CERTIFICATE;
		}

		return null;
	}

	/**
	 * @param inOperation
	 *            operation to select or null to deselect.
	 */
	public final void setOperation(WizardOperation inOperation) {

		// Each button is compared with the argument, so a null argument matches none of them.
		mGenerateKeyPairBtn.setSelected(inOperation == WizardOperation.NEW_KEY_PAIR);
		mGenerateSecretKeyBtn.setSelected(inOperation == WizardOperation.NEW_SECRET_KEY);
		mImportKeyBtn.setSelected(inOperation == WizardOperation.IMPORT_KEY);
		mImportCertificateBtn.setSelected(inOperation == WizardOperation.IMPORT_CERTIFICATE);
		mRequestCertificateBtn.setSelected(inOperation == WizardOperation.REQUEST_CERTIFICATE);
		mIssueCertificateBtn.setSelected(inOperation == WizardOperation.ISSUE_CERTIFICATE);
	}
}
