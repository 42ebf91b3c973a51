package net.brirodor.net.ip;

/**
 ** An IPv4 frame decoded from raw bytes.
 */
public interface IPFrame
{
  /** whether the frame is a valid IPv4 frame (version, lengths and header checksum) */
  public boolean isValid();

  /** copy the bytes of the whole frame */
  public byte[] copyFrame();

  /** the offset of the payload within the raw bytes */
  public int getFramePayloadOffset();

  /** the length of the payload */
  public int getFramePayloadLength();

  /** copy the bytes of the payload */
  public byte[] copyFramePayload();

  /** the IP version */
  public int getVersion();

  /** the header length in octets */
  public int getHeaderLength();

  /** the type of service */
  public int getTypeOfService();

  /** the total length of the frame in octets as given in the header */
  public int getTotalLength();

  /** the identification */
  public int getIdentification();

  /** the flags (3 bits) */
  public int getFlags();

  /** the fragment offset (13 bits) */
  public int getFragmentOffset();

  /** the time to live */
  public int getTimeToLive();

  /** the protocol number, see {@link IPProtocolName} */
  public int getProtocol();

  /** the header checksum as given in the header */
  public int getHeaderChecksum();

  /** the source address */
  public IPAddress getSourceAddress();

  /** the destination address */
  public IPAddress getDestinationAddress();
}
