package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.brirodor.gui.widget.JProgressDialog;
import net.brirodor.security.CertificateBuilder;

/**
 * Wizard step generating a key pair with a self-signed certificate and adding
 * it to the key store editor.
 */
public class AddEntryWizardStepAddKeyPair extends AddEntryWizardStepBase {

	/** Name. */
	public static final String NAME = "AddKeyPair"; //$NON-NLS-1$

	/** Serial version UID. */
	private static final long serialVersionUID = -4805806937183096824L;

	/** Target editor that the new entry will be added to. */
	private final JceKeyStoreEditor mEditor;

	/**
	 * Constructs wizard step.
	 * 
	 * @param state
	 *            shared state for this task.
	 * @param editor
	 *            target editor that the new entry will be added to.
	 */
	public AddEntryWizardStepAddKeyPair(AddEntryWizardState state,
			JceKeyStoreEditor editor) {
		super(NAME, true, state);
		mEditor = editor;
	}

	protected final Component createUI() {
		JLabel readyLabel = new JLabel(getResourceString("ready")); //$NON-NLS-1$
		readyLabel.setHorizontalAlignment(SwingConstants.CENTER);
		return readyLabel;
	}

	@Override
	protected void doCompletion() throws Exception {

		// create progress dialog..
		JProgressDialog progressDialog = JProgressDialog.create(mEditor);

		// ..and show indeterminate progress
		progressDialog.getProgress().setIndeterminate(true);

		// run generation and insertion in background..
		progressDialog.run(new Runnable() {

			@Override
			public void run() {
				try {
					// generate key pair..
					final CertificateBuilder certificateBuilder = new CertificateBuilder(
							getState().getProvider());
					// The key pair kind's toString value is passed as the algorithm name, together
					// with the key size.
					final KeyPair keyPair = certificateBuilder.generateKeyPair(
							getState().getKeyPairKind().toString(), getState()
									.getKeySize());
					// ..generate certificate
					final X509Certificate certificate = certificateBuilder
							.createSelfSignedCertificate(getState()
									.getDistinguishedName(), getState()
									.getValidity(), keyPair);

					// ..and finally add to editor
					SwingUtilities.invokeLater(new Runnable() {

						// The editor is a Swing component, so the entry is added on the event
						// dispatch thread rather than the background thread. A failure while
						// adding is reported there as well.
						@Override
						public void run() {
							try {
								mEditor.addKeyPair(getState().getAlias(),
										keyPair.getPrivate(), certificate);
							} catch (Exception e) {
								showExceptionDialog(e);
							}
						}
					});

				} catch (final Exception e) {
					// Generation failures are handed to the event dispatch thread too, so the
					// exception dialog is never opened from the background thread.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							showExceptionDialog(e);
						}
					});
				}
			}
		}, true);

	}

}
