package net.brirodor.net.eth;

import java.io.Serializable;
import java.util.regex.Pattern;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Ethernet MAC address held as 6 octets. It is parsed from six hex octets separated by ':' or '-',
 * e.g. "00:11:22:AA:BB:CC" or "00-11-22-aa-bb-cc".
 */
public final class MACAddressImpl implements MACAddress, Serializable
{
  /** implement java.io.Serializable */
  private static final long serialVersionUID = 1L;

  /** six hex octets of one or two digits, all separated by the same character ':' or '-' */
  private static final Pattern MAC_ADDRESS_PATTERN = Pattern.compile("\\p{XDigit}{1,2}([:-])\\p{XDigit}{1,2}(\\1\\p{XDigit}{1,2}){4}");

  /** the octets of this MAC address */
  private final byte[] mAddress = new byte[MAC_ADDRESS_LENGTH];

  public MACAddressImpl(final String psMACAddressString)
  {
    if (null == psMACAddressString)
      throw new IllegalArgumentException("null is no valid MAC address");
    else if (! MAC_ADDRESS_PATTERN.matcher(psMACAddressString).matches())
      throw new IllegalArgumentException("invalid MAC address: '" + psMACAddressString + "', expected six hex octets separated by ':' or '-'");

    final String[] psOctets = psMACAddressString.split("[:-]");
    for (int i = 0; i < MAC_ADDRESS_LENGTH; ++i)
      mAddress[i] = (byte) Integer.parseInt(psOctets[i], 16);
  }

  public final byte[] toByteArray()
  {
    return mAddress.clone();
  }

  @Override
  public final String toString()
  {
    final StringBuilder pString = new StringBuilder(3 * MAC_ADDRESS_LENGTH);

    for (int i = 0; i < MAC_ADDRESS_LENGTH; ++i)
    {
      if (0 < i)
        pString.append(':');
      pString.append(String.format("%02x", mAddress[i] & 0xFF));
    }

    return pString.toString();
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
   ** Compare MACAddressImpl.
   **
   ** @return <code>true</code> if this and the specified {@link Object} are equal
   */
  protected boolean isEqual(final Object o)
  {
    final MACAddressImpl that = (MACAddressImpl)o;
    return EqualTool.equals(mAddress, that.mAddress);
  }

  @Override
  public final int hashCode()
  {
    return HashTool.combine(getClass().hashCode(), computeHashCode());
  }

  protected int computeHashCode()
  {
    return HashTool.compute(mAddress);
  }
}
