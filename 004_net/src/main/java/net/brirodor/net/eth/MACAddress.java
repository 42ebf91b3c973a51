package net.brirodor.net.eth;

/**
 ** An ethernet MAC address of 6 octets.
 */
public interface MACAddress
{
  /** the number of octets of a MAC address */
  public static final int MAC_ADDRESS_LENGTH = 6;

  /** convert this MAC address to its byte array representation of 6 octets */
  public byte[] toByteArray();

  /** convert this MAC address to its string representation, e.g. "00:11:22:aa:bb:cc" */
  public String toString();
}
