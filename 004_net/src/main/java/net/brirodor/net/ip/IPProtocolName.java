package net.brirodor.net.ip;

/**
 ** Encapsulate the different IP protocol names/numbers.
 ** This list is not complete.
 */
public enum IPProtocolName
{
  /** Internet Control Message Protocol */
  ICMP(0x01),
  /** Transmission Control Protocol */
  TCP(0x6),
  /** User Datagram Protocol */
  UDP(0x11);


  /** implement java.io.Serializable */
  private static final long serialVersionUID = 5202266101915750455L;

  /** the numerical protocol value */
  private final int mnProtocol;

  /** internal constuctor */
  private IPProtocolName(final int pnProtocol)
  {
    mnProtocol = pnProtocol;
  }

  /**
   * Returns null for every number except 1, 6 and 17, so callers must handle null.
   */
  public static IPProtocolName fromInt(final int pnProtocol)
  {
    switch(pnProtocol)
    {
      case(0x01):
        return ICMP;

      case(0x06):
        return TCP;

      case(0x11):
        return UDP;
    }

    // the protocol is either reserved or unknown to this class
    return null;
  }

  public final int toInt()
  {
    return mnProtocol;
  }
}
