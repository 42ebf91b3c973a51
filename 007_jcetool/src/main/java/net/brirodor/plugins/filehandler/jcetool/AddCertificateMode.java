package net.brirodor.plugins.filehandler.jcetool;

/**
 * Certificate import mode used by {@link AddEntryWizardStepAddCertificate}.
 */
public enum AddCertificateMode {
	/** Adding the certificate as a new trusted certificate entry. */
	NEW,
	/**
	 * Adding a certificate whose public key is already present in a trusted
	 * certificate entry.
	 */
	DUPLICATE_CERTIFICATE,
	/**
	 * Adding a certificate that is already present in a key pair entry.
	 */
	DUPLICATE_PRIVATE_KEY,
	/** Replacing a key pair certificate. */
	REPLACE_PRIVATE_KEY;

	/** Serial version UID. */
	private static final long serialVersionUID = 5169064670203279522L;
}
