/*
 * Holds one IPv4 address as a single int in network byte order, with the first octet in the top
 * eight bits, and converts it to and from a 4-byte array, dotted-decimal text and InetAddress.
 * Each constructor passes its argument to one of the public from... methods. Text and InetAddress
 * input are first turned into four bytes and handed to fromByteArray, so the int is the only
 * state. Ordering treats the int as unsigned, and equality and hashing both use only that int.
 */
package net.brirodor.net.ip;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

import net.brirodor.util.CompareTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;

public final class IPAddressImpl implements IPAddress, Serializable
{
  /** The IP address "127.0.0.1".*/
  public static final IPAddress LOCALHOST_ADDRESS = new IPAddressImpl(LOCALHOST_IP_ADDRESS_VALUE);

  /** The IP address "255.255.255.255".*/
  public static final IPAddress BROADCAST_ADDRESS = new IPAddressImpl(BROADCAST_IP_ADDRESS_VALUE);

  private static final Logger logger = Logger.getLogger(IPAddressImpl.class);

  /** implement java.io.Serializable */
  private final static long serialVersionUID = 7448885624443785962L;

  /** the value of this IP address */
  private int mnIPAddress = IPAddress.DEFAULT_IP_ADDRESS_VALUE;

  /** creates an IPv4 address holding the default address */
  public IPAddressImpl()
  {
  }

  public IPAddressImpl(final int pnIPAddressValue)
  {
    fromInt(pnIPAddressValue);
  }

  public IPAddressImpl(final byte[] pIPAddressBytes)
  {
    fromByteArray(pIPAddressBytes);
  }

  public IPAddressImpl(final byte[] pIPAddressBytes, final int pnOffset)
  {
    fromByteArray(pIPAddressBytes, pnOffset);
  }

  public IPAddressImpl(final String psIPAddressString)
  {
    fromString(psIPAddressString);
  }

  public IPAddressImpl(final InetAddress pIPAddress)
  {
    fromInetAddress(pIPAddress);
  }

  public final int toInt()
  {
    return mnIPAddress;
  }
  
  public final void fromInt(final int pnIPAddressInt)
  {
    mnIPAddress = pnIPAddressInt;
  }
  
  public final byte[] toByteArray()
  {
    final byte[] pBytes = new byte[4];
    
    pBytes[0] = (byte) ((mnIPAddress >> 24) & 0xFF);
    pBytes[1] = (byte) ((mnIPAddress >> 16) & 0xFF);
    pBytes[2] = (byte) ((mnIPAddress >>  8) & 0xFF);
    pBytes[3] = (byte) ((mnIPAddress      ) & 0xFF);
    
    return pBytes;
  }

  public final void fromByteArray(final byte[] pIPAddressBytes)
  {
    fromByteArray(pIPAddressBytes, 0);
  }

  public final void fromByteArray(final byte[] pIPAddressBytes, final int pnOffset)
  {
    // Only four bytes from pnOffset onward are needed; longer arrays are accepted and the extra
    // bytes ignored, so a frame buffer can be read in place.
    if (null == pIPAddressBytes)
      throw new IllegalArgumentException("null is no valid IP address");
    else if (pIPAddressBytes.length < (pnOffset + 4))
      throw new IllegalArgumentException("invalid IP address: got " + pIPAddressBytes.length + " bytes instead of 4");

    // Each byte is promoted to a sign-extended int before the shift, so the masks keep only its
    // own eight bits; without them a byte 0xC0 (-64) in position 1 would fill the top octet with
    // ones.
    mnIPAddress = ((pIPAddressBytes[pnOffset  ] << 24) & 0xFF000000) |
                  ((pIPAddressBytes[pnOffset+1] << 16) & 0x00FF0000) |
                  ((pIPAddressBytes[pnOffset+2] <<  8) & 0x0000FF00) |
                  ((pIPAddressBytes[pnOffset+3]      ) & 0x000000FF);
  }

  @Override
  public final String toString()
  {
    final StringBuilder pString = new StringBuilder();
    final byte[] pByteArray = toByteArray();

    for (int i = 0; i < 4; ++i)
    {
      if (0 < i)
        pString.append('.');
      // The & 0xFF prints octets above 127 as 128..255 rather than as negative values.
      pString.append(Integer.toString(pByteArray[i] & 0xFF));
    }
    
    return pString.toString();
  }

  public final void fromString(final String psIPAddressString)
  {
    if (null == psIPAddressString)
      throw new IllegalArgumentException("null is no valid IP address");

    // The dot is escaped because split takes a regular expression.
    final String[] psOctets = psIPAddressString.split("\\.");

    if (4 != psOctets.length)
      throw new IllegalArgumentException("invalid IP address: got " + psOctets.length + " bytes instead of 4 from string '" + psIPAddressString + "'");

    final byte[] pByteArray = new byte[4];

    for (int i = 0; i < 4; ++i)
    {
      final String s = psOctets[i];

      try
      {
        final int nByte = Integer.parseInt(s);

        if ((nByte < 0) || (nByte > 255))
          throw new IllegalArgumentException("invalid IP address: byte " + i + " with value '" + s + "' has invalid value " + nByte + " instead of the expected [0..255]");

        pByteArray[i] = (byte) nByte;
      }
      catch(final NumberFormatException e)
      {
    	throw new IllegalArgumentException("invalid IP address: byte " + i + " with value '" + s + "' is no valid integer: " + e);
      }
    }

    fromByteArray(pByteArray);
  }

  public final InetAddress toInetAddress()
  {
    try
    {
      // A 4-byte array is a legal length for getByAddress and no name lookup is done; if it still
      // throws, the warning is logged and null is returned instead of an exception.
      return InetAddress.getByAddress(toByteArray());
    }
    catch(final UnknownHostException e)
    {
      // this should never ever happen
      logger.warn("unexpected exception when transforming IP address", e);
      return null;
    }
  }

  public final void fromInetAddress(final InetAddress pIPAddress)
  {
    if (null == pIPAddress)
      throw new IllegalArgumentException("null is no valid IP address");

    final byte[] pByteArray = pIPAddress.getAddress();

    // IPv6 addresses give 16 bytes and are rejected here.
    if (4 != pByteArray.length)
      throw new IllegalArgumentException("no valid IPv4 address: "+pIPAddress);

    fromByteArray(pByteArray);
  }

  //- implementation of Comparable inteface ---------------------------

  public final int compareTo(final IPAddress o)
  {
    if (this == o)
      return 0;

    // A null argument sorts before every address.
    return (null == o) ? 1 : compareAddresses(o);
  }

  private int compareAddresses(final IPAddress o)
  {
    final int nOtherIP = o.toInt();

    if (mnIPAddress == nOtherIP)
      return 0;

    final boolean bIsNegative = (mnIPAddress < 0);
    final boolean bOtherIsNegative = (nOtherIP < 0);

    if (bIsNegative == bOtherIsNegative)
      return CompareTool.compare(mnIPAddress, nOtherIP);
    else
      return bIsNegative ? 1 : -1;
  }

  //- implementations of object tools ---------------------------------

  @Override
  public final boolean equals(final Object o)
  {
    if (o == this)
      return true;
    else if (null == o || getClass() != o.getClass())
      return false;
    else
      return isEqual(o);
  }

  /**
   ** Compare IPAddressImpl.
   **
   ** @return <code>true</code> if this and the specified {@link Object} are equal
   */
  protected boolean isEqual(final Object o)
  {
    final IPAddressImpl that = (IPAddressImpl)o;
    return EqualTool.equals(mnIPAddress, that.mnIPAddress);
  }

  @Override
  public final int hashCode()
  {
    // Mixes the class hash with the address hash, in line with equals, which also requires the
    // same class.
    return HashTool.combine(getClass().hashCode(), computeHashCode());
  }

  protected int computeHashCode()
  {
    return HashTool.compute(mnIPAddress);
  }
}
