package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;

import javax.swing.JTextArea;

import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.util.Logger;

/**
 * Wizard step handing over the issued certificate as PEM text for the user to copy.
 */
public class AddEntryWizardStepExportCertificate extends AddEntryWizardStepBase {

	/** Logger for this class. */
	private static final Logger LOGGER = Logger.getLogger(AddEntryWizardStepExportCertificate.class);

	/** Name. */
	public static final String NAME = "ExportCertificate"; //$NON-NLS-1$

	/** Serial version UID. */
	private static final long serialVersionUID = 4473094519960184825L;

	/** Text control showing the PEM text. */
	private JTextArea mPEMEdit;

	/**
	 * Constructs wizard step.
	 * 
	 * @param state
	 *            shared state for this task.
	 */
	public AddEntryWizardStepExportCertificate(AddEntryWizardState state) {
		super(NAME, true, state);
	}

	protected final Component createUI() {
		mPEMEdit = new JTextArea("", 20, 66); //$NON-NLS-1$
		return AddEntryWizardStepCreateCertificateRequest.createPEMBox(mPEMEdit, getResourceString("hint"), //$NON-NLS-1$
				getResourceString("btn.copy")); //$NON-NLS-1$
	}

	@Override
	protected void doNotifyStarted() {
		super.doNotifyStarted();
		String pem = null;
		try {
			pem = CertificateInspectionTool.formatPEM(getState().getIssuedCertificate().getCertificate().getEncoded(),
					"CERTIFICATE"); //$NON-NLS-1$
		} catch (Exception e) {
			LOGGER.warn("error encoding the issued certificate", e); //$NON-NLS-1$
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

}
