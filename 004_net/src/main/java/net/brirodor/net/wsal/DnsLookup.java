package net.brirodor.net.wsal;

/**
 * Maps IP addresses to host names.
 */
public interface DnsLookup
{

  /**
   * Returns the host name of an IP address.
   * @param pIPAddressText The IP address in canonical form.
   * @return The host name, or null if the IP address is not known.
   */
  public String getNameForIP(String pIPAddressText);

  /**
   * Tells if a host name is known for an IP address.
   * @param pIPAddressText The IP address in canonical form.
   * @return true if the IP address is known.
   */
  public boolean isIPKnown(String pIPAddressText);

  /**
   * Maps an IP address to a host name; an existing mapping is replaced.
   * @param pIPAddress The IP address, which is supposed to be not blank.
   * @param pName The host name, which is supposed to be not blank.
   */
  public void mapIPToName(String pIPAddress, String pName);

}
