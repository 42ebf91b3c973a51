package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.KeyPair;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.brirodor.security.CertificateBuilder;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.security.PKCS10CertificateRequest;
import net.brirodor.util.Password;

/**
 * Wizard step creating a PKCS#10 certificate request for the key of the selected entry, with the
 * distinguished name, the alternative name and the challenge password of the state. The request
 * is shown as PEM text for the user to copy.
 */
public class AddEntryWizardStepCreateCertificateRequest extends AddEntryWizardStepBase {

	/** Name. */
	public static final String NAME = "CreateCertificateRequest"; //$NON-NLS-1$

	/** Serial version UID. */
	private static final long serialVersionUID = -8839460231170357720L;

	/** Text control showing the PEM text. */
	private JTextArea mPEMEdit;

	/**
	 * Constructs wizard step.
	 * 
	 * @param state
	 *            shared state for this task.
	 */
	public AddEntryWizardStepCreateCertificateRequest(AddEntryWizardState state) {
		super(NAME, true, state);
	}

	protected final Component createUI() {
		mPEMEdit = new JTextArea("", 20, 66); //$NON-NLS-1$
		return createPEMBox(mPEMEdit, getResourceString("hint"), getResourceString("btn.copy")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected void doNotifyStarted() {
		super.doNotifyStarted();
		String pem = null;
		try {
			KeyStoreEntryInfo startEntry = getState().getStartEntry();
			KeyPair keyPair = new KeyPair(startEntry.getChainInfo()[0].getCertificate().getPublicKey(),
					startEntry.getUnlockedKeyInfo().getPrivateKey());
			Password password = getState().getPassword();
			PKCS10CertificateRequest request = new CertificateBuilder(getState().getProvider())
					.createCertificateRequest(getState().getDistinguishedName(), getState().getAlternativeName(),
							(password != null) ? new String(password.getPassword()) : null, keyPair);
			pem = CertificateInspectionTool.formatPEM(request.getEncoded(), "CERTIFICATE REQUEST"); //$NON-NLS-1$
		} catch (Exception e) {
			showExceptionDialog(e);
		}
		mPEMEdit.setText(pem);
		mPEMEdit.setCaretPosition(0);
		getState().setPEM(pem);
	}

	@Override
	protected void doNotifyAborted() {
		super.doNotifyAborted();
		getState().setPEM(null);
	}

	/**
	 * Builds a read-only text control for PEM text with a hint above and a button that copies the
	 * text to the clipboard.
	 */
	static Component createPEMBox(final JTextArea pemEdit, String hint, String copyText) {
		pemEdit.setEditable(false);
		pemEdit.setFont(Font.decode("Monospaced-PLAIN-12")); //$NON-NLS-1$
		JButton copyBtn = new JButton(copyText);
		copyBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				StringSelection text = new StringSelection(pemEdit.getText());
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
			}
		});
		Box hintBox = Box.createHorizontalBox();
		hintBox.add(new JLabel(hint));
		hintBox.add(Box.createHorizontalGlue());
		Box copyBox = Box.createHorizontalBox();
		copyBox.add(copyBtn);
		copyBox.add(Box.createHorizontalGlue());

		Box box = Box.createVerticalBox();
		box.add(hintBox);
		box.add(Box.createVerticalStrut(5));
		box.add(new JScrollPane(pemEdit));
		box.add(Box.createVerticalStrut(5));
		box.add(copyBox);
		return box;
	}

}
