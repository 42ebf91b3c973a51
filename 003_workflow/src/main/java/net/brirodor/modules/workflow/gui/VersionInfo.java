/*
 * Holds this module's fixed release details and passes them to VersionInfoBase through one shared
 * instance; main hands its arguments to the base class.
 */
package net.brirodor.modules.workflow.gui;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo
	extends VersionInfoBase
{
	public static final VersionInfo INSTANCE = new VersionInfo();

	public static final String COMPANY = "Jane Doe (private), Switzerland";
	public static final String VERSION = "0.16.645";
	public static final String STATUS = "alpha";
	public static final String CREATED = "2016-07-10 04:06:31";
	
	public static void main(String[] pArgs) {
		INSTANCE.doMain(pArgs);
	}


	/**
	 * Private, so INSTANCE is the only object, and the four constants reach the base constructor
	 * in this order.
	 */
	private VersionInfo() {
		super(COMPANY, VERSION, STATUS, CREATED);
	}
}
