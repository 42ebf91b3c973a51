package net.brirodor.plugins.filehandler.jcetool;

import net.brirodor.util.VersionInfoBase;

/**
 * Holds compile-time version information of the jce-tool component.
 */
public final class VersionInfo extends VersionInfoBase {

    /** The one and only instance. */
    public static final VersionInfo  INSTANCE = new VersionInfo();

    /** The name of the legal entity. */
    public static final String  COMPANY = "Jane Doe (private), Exampleland";

    /** The version info. */
    public static final String  VERSION = "0.16.645";
    /** The development version info string. */
    public static final String  STATUS = "alpha";
    /** The time when this component was created. */
    public static final String  CREATED = "2016-07-10 04:11:33";



    /**
     * @param   argv The command-line arguments.
     */
    public static void main(String[] argv) {
        // Hands the command-line arguments to the base class.
        INSTANCE.doMain(argv);
    }


    /**
     * Creates an instance from the internal constants.
     */
    private VersionInfo() {
        // Passes the compiled-in constants to the base class. This is the only instance.
        super(COMPANY, VERSION, STATUS, CREATED);
    }

}
