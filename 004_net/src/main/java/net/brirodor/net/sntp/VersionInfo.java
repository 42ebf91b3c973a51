package net.brirodor.net.sntp;

import net.brirodor.util.VersionInfoBase;

/** Encapsulates the version information of this package. */
public final class VersionInfo extends VersionInfoBase {

    /**
     * Singleton instance.
     */
    public static final VersionInfo INSTANCE = new VersionInfo();

    public static final String COMPANY = "Example Maker, Exampleland";
    public static final String VERSION = "0.16.645";
    public static final String STATUS = "alpha";
    public static final String CREATED = "2016-07-10 03:59:46";

    /**
     * Main method.
     *
     * @param pArgArray argument array.
     */
    public static void main(final String[] pArgArray) {
        INSTANCE.doMain(pArgArray);
    }

    /** Private constructor to prevent instantiation from outside. */
    private VersionInfo() {
        super(	COMPANY, VERSION, STATUS, CREATED );
    }
}
