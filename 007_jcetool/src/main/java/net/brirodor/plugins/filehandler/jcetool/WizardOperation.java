package net.brirodor.plugins.filehandler.jcetool;

/**
 * The choice that the user made in the wizard.
 */
public enum WizardOperation {

    /**
     * The declaration order fixes each constant's ordinal value.
     */
    NEW_KEY_PAIR,
    NEW_SECRET_KEY,
    IMPORT_KEY,
    IMPORT_CERTIFICATE,
    REQUEST_CERTIFICATE,
    ISSUE_CERTIFICATE;


    private static final long serialVersionUID = 3913112160899060176L;

}
