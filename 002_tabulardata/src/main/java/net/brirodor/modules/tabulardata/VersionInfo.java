/*
 * Exposes this library's fixed company, version, status and creation strings through one shared
 * instance passed to the base class. It also runs as a program that hands its arguments to that
 * instance.
 */
package net.brirodor.modules.tabulardata;

import net.brirodor.util.VersionInfoBase;

/**
 * Version info of this library, also runnable as java main method.
 */
public final class VersionInfo
	extends VersionInfoBase
{
	
	/**
	 * Class initialization finishes before main runs, so INSTANCE is set even though it is
	 * declared below.
	 */
	public static void main( String[] args ) { INSTANCE.doMain( args ); }
	
	/**
	 * The string constants are compile-time constants, so the constructor already sees them even
	 * though they are declared later.
	 */
	public static final VersionInfo	INSTANCE	= new VersionInfo();

	public static final String COMPANY = "Jane Example (private), Switzerland";
	public static final String VERSION = "0.16.645";
	public static final String STATUS = "alpha";
	public static final String CREATED = "2016-07-10 04:06:04";


	private VersionInfo()
	{
		super( COMPANY, VERSION, STATUS, CREATED );
	}

}
