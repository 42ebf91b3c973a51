package net.brirodor.packet.support;

import net.brirodor.util.VersionInfoBase;

/**
 * Provides the version information of this library.
 */
public final class VersionInfo extends VersionInfoBase {
	/**
	 * Singleton instance of this class.
	 */
	public static final VersionInfo INSTANCE = new VersionInfo();

	/**
	 * The company line among this library.
	 */
	public static final String COMPANY = "Example Vendor (private), Switzerland";
	/**
	 * The version of this library.
	 */
	public static final String VERSION = "0.16.645";
	/**
	 * The status of this library.
	 */
	public static final String STATUS = "alpha";
	/**
	 * The date and time this library was created.
	 */
	public static final String CREATED = "2016-07-10 03:59:40";

	/**
	 * Starts the execution of this version info.
	 * @param arguments the running arguments.
	 */
	public static void main(String[] arguments) {
		// Runs the shared instance, so the command-line output shows the values passed to the base
		// constructor.
		INSTANCE.doMain(arguments);
	}

	/*
	 * Prevents the creation of an instance.
	 */
	private VersionInfo() {
		// The String constants are compile-time constants, so they hold their values even though
		// INSTANCE is created before them in the class.
		super(COMPANY, VERSION, STATUS, CREATED);
	}
}
