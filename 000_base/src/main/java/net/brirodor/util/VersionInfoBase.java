package net.brirodor.util;

/**
 * The base of the version information classes of the parts: it keeps the four values and prints
 * them on the command line.
 */
public abstract class VersionInfoBase {
	private final String company;
	private final String version;
	private final String status;
	private final String created;

	/**
	 * Constructs the instance.
	 * @param pCompany the company.
	 * @param pVersion the version.
	 * @param pStatus the release status.
	 * @param pCreated the time of creation.
	 */
	protected VersionInfoBase(String pCompany, String pVersion, String pStatus, String pCreated) {
		company = pCompany;
		version = pVersion;
		status = pStatus;
		created = pCreated;
	}

	/**
	 * Prints the version line to standard output; the arguments are not used.
	 * @param pArgs the command-line arguments.
	 */
	public final void doMain(String[] pArgs) {
		System.out.println(toString());
	}

	/**
	 * @return the version.
	 */
	public final String getVersion() {
		return version;
	}

	/**
	 * @return the version line.
	 */
	@Override
	public String toString() {
		return company + ": Version=" + version + ", Status=" + status + ", Created=" + created;
	}
}
