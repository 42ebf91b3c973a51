package net.brirodor.modules.geomap;

import net.brirodor.util.VersionInfoBase;

/**
 * Version information for the library (Version=0.16.645, Status=alpha, Created=2016-07-10 04:05:26).
 */
public final class VersionInfo
    extends VersionInfoBase
{

  // ======================
  // = PUBLIC DEFINITIONS =
  // ======================

  /** The company. */
  public static final String COMPANY = "Example Maker (private)";

  /** The version. */
  public static final String VERSION = "0.16.645";

  /** The status. */
  public static final String STATUS = "alpha";

  /** The creation time stamp. */
  public static final String CREATED = "2016-07-10 04:05:26";

  /** The singleton instance. */
  public static final VersionInfo INSTANCE = new VersionInfo();


  // ===========
  // = PUBLIC =
  // ===========

  public static void main(final String[] pArgv) {
    // Delegates all command-line handling to the base class using the singleton.
    INSTANCE.doMain(pArgv);
  }

  /**
   * Constructor.
   */
  private VersionInfo() {
    // The private constructor means INSTANCE is the only instance.
    super(COMPANY, VERSION, STATUS, CREATED);
  }

}
