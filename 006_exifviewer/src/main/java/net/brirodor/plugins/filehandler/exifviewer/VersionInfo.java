package net.brirodor.plugins.filehandler.exifviewer;

import net.brirodor.util.VersionInfoBase;

/**
 * this class contains general version information records, used at runtime, to
 * specify data like e.g. the applications company.
 */
public final class VersionInfo
  extends VersionInfoBase
{
  /**
   * the String fields are compile-time constants, so they are already set when this runs during
   * class initialization.
   */
  public static final VersionInfo INSTANCE = new VersionInfo();
  
  public static final String COMPANY = "Example Author (private), Exampleland";
  public static final String VERSION = "0.16.645";
  public static final String STATUS = "alpha";
  public static final String CREATED = "2016-07-10 04:08:49";
  
  
  public static void main(String[] args)
  {
    INSTANCE.doMain(args);
  }
  
  
  /**
   * private so that INSTANCE is the only instance.
   */
  private VersionInfo()
  {
    super(COMPANY, VERSION, STATUS, CREATED);
  }
}
