/*
 * Holds the module's release metadata as constants and passes them to VersionInfoBase through one
 * private instance; main hands the command-line arguments to that instance's doMain.
 */
package net.brirodor.net.ip;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase
{
  public static final VersionInfo INSTANCE = new VersionInfo();

  public static final String COMPANY = "Jane Sample (private), Switzerland";
  public static final String VERSION = "0.16.645";
  public static final String STATUS  = "alpha";
  public static final String CREATED = "2016-07-10 03:59:46";


  public static void main(final String[] args)
  {
    INSTANCE.doMain(args);
  }

  private VersionInfo()
  {
    super(COMPANY, VERSION, STATUS, CREATED);
  }
}
