/*
 * A wizard step that, when started, signs a new X.509 certificate and shows it for confirmation.
 * The issuer is the first certificate in the start entry's chain, signing with that entry's
 * unlocked private key. The subject public key comes from the certificate request stored in the
 * shared wizard state. The name, validity, profile and alternative-name settings also come from
 * that state. The issued certificate is stored in the state and shown in a viewer, and a checkbox
 * sets the state's exported flag. Aborting clears both the flag and the issued certificate.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;

import javax.swing.Box;
import javax.swing.JCheckBox;

import net.brirodor.security.CertificateBuilder;
import net.brirodor.security.CertificateProfile;
import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.security.gui.JceCertViewerPanel;

public class AddEntryWizardStepIssueCertificate extends
		AddEntryWizardStepBase {

	//
	// CONSTANTS
	//

	public static final String NAME = "IssueCertificate";

	//
	// SERIAL VERSION UID
	//

	private static final long serialVersionUID = -6816861251231214449L;

	//
	// MEMBERS
	//

	private final JceKeyStoreEditor mEditor;
	private JceCertViewerPanel mCertViewerPanel;
	private JCheckBox mConfirmationTgl;

	//
	// PUBLIC INTERFACE: Constructors
	//

	public AddEntryWizardStepIssueCertificate(
			AddEntryWizardState inWizardState, JceKeyStoreEditor inEditor) {

		super(NAME, inWizardState);
		mEditor = inEditor;
	}

	//
	// PROTECTED INTERFACE
	//

	/* @Override */
	protected final Component createUI() {

		// configure certificate viewer
		mCertViewerPanel = new JceCertViewerPanel();
		// The viewer gets the edited key store as its set of trusted CA certificates.
		mCertViewerPanel.setTrustedCACerts(mEditor.getKeyStore());

		// confirmation control
		mConfirmationTgl = new JCheckBox(getResourceString("confirm"));
		mConfirmationTgl.addActionListener(new ActionListener() {

			/* @Override */
			public void actionPerformed(ActionEvent e) {

				updateExported();
			}
		});
		Box confirmationBar = Box.createHorizontalBox();
		confirmationBar.add(mConfirmationTgl);
		confirmationBar.add(Box.createHorizontalGlue());

		// build UI
		Box box = Box.createVerticalBox();
		box.add(mCertViewerPanel);
		box.add(Box.createVerticalStrut(10));
		box.add(confirmationBar);

		return box;
	}

	/* @Override */
	protected void doNotifyStarted() {

		super.doNotifyStarted();

		// create certificate builder
		CertificateBuilder builder = new CertificateBuilder(
				getState().getProvider());
		KeyStoreEntryInfo startEntry = getState().getStartEntry();

		// fetch information
		try {
			//
			// set certificate profile
			//

			CertificateProfile profile = new CertificateProfile(
					getState().getCertificateProfile());

			// The profile from the wizard state is passed to a new profile object, and only that
			// new object receives the alternative-name choices before signing.
			profile.setAddSubjectAltName(getState().isDesireAlternativeName());
			profile.setSubjectAltNameCritical(getState()
					.isAlternativeNameCritical());
			profile.setSubjectAltName(getState().getAlternativeName());

			// issue certificate
			X509Certificate signedCert = builder.issueCertificate(
					startEntry.getChainInfo()[0].getX509Certificate(),
					startEntry.getUnlockedKeyInfo().getPrivateKey(),
					getState().getDistinguishedName(), getState()
							.getCertificateRequest().createPublicKey(),
					getState().getValidity(), profile);

			// The signed certificate is wrapped so both the wizard state and the viewer take the
			// key store's certificate info type.
			KeyStoreCertInfo issuedCertInfo = new KeyStoreCertInfo(signedCert);
			getState().setIssuedCertificate(issuedCertInfo);

			// display certificate
			mCertViewerPanel.setCertificate(issuedCertInfo);
		} catch (Exception anyException) {
			// Any failure is shown in a dialog, for example a missing request, a missing chain or
			// a signing error. The issued certificate in the state is then left as it was, and the
			// step still goes on to refresh the exported flag.
			showExceptionDialog(anyException);
		}

		// check status of confirmation control
		updateExported();
	}

	/* @Override */
	protected void doNotifyAborted() {

		super.doNotifyAborted();
		// Both values are reset to null, which differs from the false that an unchecked box
		// writes.
		getState().setExported(null);
		getState().setIssuedCertificate(null);
	}

	//
	// PRIVATE INTERFACE
	//

	private void updateExported() {

		// The flag mirrors the checkbox on every click and when the step starts, so an unchecked
		// box stores false and never null.
		if (mConfirmationTgl.isSelected()) {
			// issue certificate
			getState().setExported(true);
		} else {
			// do not issue certificate
			getState().setExported(false);
		}
	}
}
