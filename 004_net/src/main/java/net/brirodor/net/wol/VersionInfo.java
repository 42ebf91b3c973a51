/*
 * Keeps one shared instance that hands this package's fixed version strings to its base class;
 * running main passes the command-line arguments on to that instance.
 */
package net.brirodor.net.wol;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase
{

  /**
   * Created before the string constants below; this works because they are compile-time constants,
   * so the constructor already sees their values.
   */
  public static final VersionInfo INSTANCE = new VersionInfo();

  public static final String COMPANY = "Example Author (private), Switzerland";
  
  public static final String VERSION = "0.16.645";

  public static final String STATUS = "alpha";

  public static final String CREATED = "2016-07-10 03:59:46";

  /**
   * Display version information when called via command line.
   * @param pArguments Command line (unused).
   */
  public static void main(final String [] pArguments)
  {
    INSTANCE.doMain(pArguments);
  }

  private VersionInfo()
  {
    super(COMPANY, VERSION, STATUS, CREATED);
  }

}
