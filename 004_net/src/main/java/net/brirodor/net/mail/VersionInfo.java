/*
 * Supplies the mail library's release constants to VersionInfoBase through one shared instance;
 * main hands its command-line arguments to that instance's doMain.
 */
package net.brirodor.net.mail;

import net.brirodor.util.VersionInfoBase;

/**
 * Version info for the mail library.
 */
public final class VersionInfo extends VersionInfoBase {

    public static final VersionInfo INSTANCE = new VersionInfo();

    public static final String COMPANY = "Sample Author (private), Switzerland";
    public static final String VERSION = "0.16.645";
    public static final String STATUS = "alpha";
    public static final String CREATED = "2016-07-10 03:59:46";

    public static void main(String[] args) {
        INSTANCE.doMain(args);
    }

    private VersionInfo() {
        super(COMPANY, VERSION, STATUS, CREATED);
    }
}
