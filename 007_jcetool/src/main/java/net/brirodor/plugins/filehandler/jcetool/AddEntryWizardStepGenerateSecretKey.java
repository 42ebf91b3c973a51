package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;

import javax.crypto.KeyGenerator;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Wizard step generating a secret key and adding it to the key store editor.
 */
public class AddEntryWizardStepGenerateSecretKey extends AddEntryWizardStepBase {

	/** Name. */
	public static final String NAME = "GenerateSecretKey"; //$NON-NLS-1$

	/** Serial version UID. */
	private static final long serialVersionUID = 3712266384095340119L;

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
	public AddEntryWizardStepGenerateSecretKey(AddEntryWizardState state, JceKeyStoreEditor editor) {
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
		String algorithm = getAlgorithmName(getState().getSecretKeyKind());
		String provider = getState().getProvider();
		KeyGenerator generator = (provider == null || provider.length() == 0) ? KeyGenerator
				.getInstance(algorithm) : KeyGenerator.getInstance(algorithm, provider);
		generator.init(getState().getKeySize());
		mEditor.addSecretKey(getState().getAlias(), generator.generateKey());
	}

	/**
	 * @param kind
	 *            a secret key kind.
	 * @return the JCA name of its algorithm, e.g. <code>DESede</code> for
	 *         {@link AddSecretKeyKind#TRIPLE_DES}.
	 */
	static String getAlgorithmName(AddSecretKeyKind kind) {
		switch (kind) {
		case TRIPLE_DES:
			return "DESede"; //$NON-NLS-1$
		case HMAC_SHA_256:
			return "HmacSHA256"; //$NON-NLS-1$
		default:
			return kind.name();
		}
	}

}
