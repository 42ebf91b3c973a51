package net.brirodor.net.stats;

import net.brirodor.util.VersionInfoBase;

/**
 * Provides the version of this library.
 */
public final class VersionInfo extends VersionInfoBase {
	/**
	 * The only instance, since the constructor is private.
	 */
	public static final VersionInfo INSTANCE = new VersionInfo();
	
	/**
	 * The organization or individual that hosts this version.
	 */
	public static final String COMPANY = "Sample Maker (private), Switzerland";
	/**
	 * The version of this release.
	 */
	public static final String VERSION = "0.16.645";
	/**
	 * The release status.
	 */
	public static final String STATUS = "alpha";
	/**
	 * The date of the build of this version.
	 */
	public static final String CREATED = "2016-07-10 03:59:46";
	
	/**
	 * Outputs the company, version, status and created fields.
	 * 
	 * @param pnsParams the command-line parameters
	 */
	public static void main(final String[] pnsParams) {
		// Hands the command-line parameters to the inherited doMain.
		INSTANCE.doMain(pnsParams);
	}
	
	private VersionInfo() {
		super(COMPANY, VERSION, STATUS, CREATED);
	}
}
