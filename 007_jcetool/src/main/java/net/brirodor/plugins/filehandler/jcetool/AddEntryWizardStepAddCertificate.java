package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.brirodor.security.KeyStoreCertInfo;

/**
 * Wizard step adding the certificate to the key store editor.
 */
public class AddEntryWizardStepAddCertificate extends AddEntryWizardStepBase {

	/** Name. */
	public static final String NAME = "AddCertificate"; //$NON-NLS-1$

	/** Serial version UID. */
	private static final long serialVersionUID = 854008748523697155L;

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
	public AddEntryWizardStepAddCertificate(AddEntryWizardState state,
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
		String alias = getState().getAlias();
		KeyStoreCertInfo certInfo = getState().getCertInfo();
		AddCertificateMode certificateMode = getState().getAddCertificateMode();
		// Both duplicate modes still add a new trusted certificate under the alias in the state.
		// Only REPLACE_PRIVATE_KEY changes an existing entry, using the key entry's alias that the
		// confirmation step stored.
		switch (certificateMode) {
		case NEW:
		case DUPLICATE_CERTIFICATE:
		case DUPLICATE_PRIVATE_KEY:
			mEditor.addTrustedCertificate(alias, certInfo);
			break;
		case REPLACE_PRIVATE_KEY:
			mEditor.replaceKeyCertificate(alias, certInfo);
			break;
		// Reached only if a constant is added to AddCertificateMode without a case here. A null
		// mode throws NullPointerException at the switch instead.
		default:
			throw new IllegalStateException("unsupported case: "
					+ certificateMode);
		}
	}

}
