package net.brirodor.net.wol;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import net.brirodor.net.eth.MACAddress;
import net.brirodor.net.ip.IPAddress;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * A <code>MagicPacket</code> can be "sent" to wake up a network device using <i>Wake on LAN</i> (WOL).
 */
public final class MagicPacket
{

  /**
   * UDP port 7.
   */
  public static final int PORT_7 = 7;

  /**
   * UDP port 9, the default target port.
   */
  public static final int PORT_9 = 9;

  /**
   * The six 0xFF bytes that start every magic packet.
   */
  private static final byte[] SYNC_STREAM =
  {
    (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF
  };

  /**
   * The target address is written this many times after the sync stream.
   */
  private static final int REPETITIONS = 16;

  private final IPAddress targetNetwork;
  private final int targetPort;
  private final MACAddress targetAddress;
  /**
   * Optional; null means no password bytes are appended after the repetitions.
   */
  private final MACAddress secureOnPassword;

  /**
   * Constructs a new MagicPacket that will be sent to a broadcast address using an UDP
   * datagram and using {@link #PORT_9} as target port.
   * @param pTargetNetworkBroadcast The broadcast address of the network interface of the device to wake up.
   * @param pTargetAddress The ethernet MAC address of the device to wake up.
   */
  public MagicPacket(IPAddress pTargetNetworkBroadcast, MACAddress pTargetAddress)
  {
    // Defaults to PORT_9 and no SecureOn password.
    this(pTargetNetworkBroadcast, PORT_9, pTargetAddress, null);
  }

  /**
   * Constructs a new MagicPacket that will be sent to a broadcast address using an UDP
   * datagram.
   * @param pTargetNetworkBroadcast The broadcast address of the network interface of the device to wake up.
   * @param pnTargetPort The IP port number of the device to wake on broadcast address pTargetNetworkBroadcast.
   * @param pTargetAddress The ethernet MAC address of the device to wake up.
   * @param pSecureOnPassword The SecureOn ethernet MAC address, or null to not use one.
   */
  public MagicPacket(IPAddress pTargetNetworkBroadcast, int pnTargetPort, MACAddress pTargetAddress, MACAddress pSecureOnPassword)
  {
    super();
    targetNetwork = ArgumentTool.nonNullArgument(pTargetNetworkBroadcast, "pTargetNetwork");
    // Port 0 and values above 65535 are rejected here, so the datagram built later always has a
    // valid port.
    targetPort = ArgumentTool.valueInRange(pnTargetPort, 1, 65535, "pnTargetPort");
    targetAddress = ArgumentTool.nonNullArgument(pTargetAddress, "pTargetAddress");
    // Deliberately not null-checked: null is the "no SecureOn password" case.
    secureOnPassword = pSecureOnPassword;
  }

  /**
   * Returns the broadcast address of the network interface of the device to wake up.
   * @return That address, which is supposed to be != null.
   */
  public final IPAddress getTargetNetwork()
  {
    return(targetNetwork);
  }

  /**
   * Returns the IP port number of the device to wake on broadcast address {@link #getTargetNetwork()}.
   * @return That value, which is supposed to be >= 1 and <= 65535.
   */
  public final int getTargetPort()
  {
    return(targetPort);
  }

  /**
   * Returns the ethernet MAC address of the device to wake up.
   * @return That address, which is supposed to be != null.
   */
  public final MACAddress getTargetAddress()
  {
    return(targetAddress);
  }

  /**
   * Returns the SecureOn ethernet MAC address, or <code>null</code> if not using one.
   * @return That address, or null.
   */
  public final MACAddress getSecureOnPassword()
  {
    return(secureOnPassword);
  }

  /**
   * Creates a new UDP datagram packet which includes the magic packet.
   * <p>
   * Part of the composed data sequence is a hardware address of a network device.
   * The secure-on password is optional and only appended if given.
   * </p>
   * @return A datagram packet for the magic packet, which is supposed to be != null.
   */
  public final DatagramPacket createDatagramPacket()
  {
    // Sizes come from the address's own byte array, not a fixed length, so the layout follows
    // whatever toByteArray returns.
    final byte[] abAddressBytes = targetAddress.toByteArray();
    final int nAddressSize = abAddressBytes.length;

    final byte[] abSecureOnPasswordBytes = (secureOnPassword == null)? null : secureOnPassword.toByteArray();

    // Sync stream, then 16 address copies, then the optional password. For a 6-byte address this
    // is 6 + 6*16 = 102 bytes, or 108 with a 6-byte password.
    final int nDataSize = SYNC_STREAM.length + nAddressSize*REPETITIONS + ((abSecureOnPasswordBytes == null)? 0 : abSecureOnPasswordBytes.length);
    final byte[] data = new byte[nDataSize];
    System.arraycopy(SYNC_STREAM, 0, data, 0, SYNC_STREAM.length);

    // Advances by one address length per repetition, so after the loop it points at the first byte
    // after the last copy.
    int nOffset = SYNC_STREAM.length;
    for (int i = 0; i < REPETITIONS; i++)
    {
      System.arraycopy(abAddressBytes, 0, data, nOffset, nAddressSize);
      nOffset += nAddressSize;
    }

    // The offset left by the loop is exactly where the password belongs; the array was sized for
    // it above.
    if (abSecureOnPasswordBytes != null)
    {
      System.arraycopy(abSecureOnPasswordBytes, 0, data, nOffset, abSecureOnPasswordBytes.length);
    }

    // The packet covers the whole array and is addressed to the broadcast address and port given
    // at construction.
    return(new DatagramPacket(data, nDataSize, targetNetwork.toInetAddress(), targetPort));
  }

  /**
   * "Transmits" this magic packet which is used for <i>Wake on LAN</i> (WOL).
   * <p>
   * Creates a new UDP datagram socket, creates a datagram packet with the data for
   * a magic packet and sends the packet over the socket before closing the
   * socket again.
   * </p>
   * @throws SocketException
   * @throws IOException
   */
  public final void send()
    throws SocketException, IOException
  {
    // A new socket per call, bound to any free local port, so send() keeps no state between calls.
    final DatagramSocket socket = new DatagramSocket();
    try
    {
      socket.send(createDatagramPacket());
    }
    finally
    {
      // Closed even when send throws, so a failed transmission does not leak the socket.
      socket.close();
    }
  }

  @Override
  public final boolean equals(Object pObject)
  {
    if (pObject == this)
    {
      return(true);
    }
    // Exact class match rather than instanceof; since the class is final both give the same
    // result.
    if ((pObject == null) || (getClass() != pObject.getClass()))
    {
      return(false);
    }
    return(equalsFields(pObject));
  }

  private boolean equalsFields(Object pObject)
  {
    final MagicPacket magicPacket = (MagicPacket)pObject;
    return(
      EqualTool.equals(targetNetwork, magicPacket.targetNetwork)
        && EqualTool.equals(targetPort, magicPacket.targetPort)
        && EqualTool.equals(targetAddress, magicPacket.targetAddress)
        && EqualTool.equals(secureOnPassword, magicPacket.secureOnPassword));
  }

  @Override
  public final int hashCode()
  {
    // Uses the same four fields as equalsFields, so equal packets always share a hash code.
    return(HashTool.combine(getClass().hashCode(), hashFields()));
  }

  private int hashFields()
  {
    return(HashTool.combine(new int[]{
      HashTool.compute(targetNetwork),
      HashTool.compute(targetPort),
      HashTool.compute(targetAddress),
      HashTool.compute(secureOnPassword)
    }));
  }

  @Override
  public String toString()
  {
    // Only a marker is printed for the password, never its bytes.
    return(targetNetwork.toString()
      + ':'
      + targetPort
      + '/'
      + targetAddress.toString()
      + ((secureOnPassword == null)? "" : " with SecureOn(tm) password"));
  }

}
