/*
 * Holds fixed project constants in one shared instance, which passes them to the base class when
 * built and handles command-line launches through the inherited doMain.
 */
package net.brirodor.modules.workflow;

import net.brirodor.util.VersionInfoBase;

/**
 * Project information.
 */
public final class VersionInfo
extends VersionInfoBase
{
// Constants  ---------------------------------------------------------------

	public static final String	COMPANY	= "Jane Example (private), Switzerland";
	public static final String	VERSION	= "0.16.645";
	public static final String	STATUS	= "alpha";
	public static final String	CREATED	= "2016-07-10 04:06:31";

// Singleton ----------------------------------------------------------------

	public static final VersionInfo INSTANCE = new VersionInfo();

// Constructor --------------------------------------------------------------

	private VersionInfo()
	{
		// The literal string constants are compile-time constants, so they already hold their
		// values when the static instance is built.
		super(COMPANY, VERSION, STATUS, CREATED);
	}

// Main ---------------------------------------------------------------------

	public static void main(
		final String[]		args)
	{
		// Uses the single shared instance, since the private constructor permits no other.
		INSTANCE.doMain(args);
	}
}
