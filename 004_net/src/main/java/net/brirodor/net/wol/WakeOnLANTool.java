package net.brirodor.net.wol;

import java.io.IOException;
import java.net.SocketException;

import net.brirodor.net.eth.MACAddress;
import net.brirodor.net.eth.MACAddressImpl;
import net.brirodor.net.ip.IPAddress;
import net.brirodor.net.ip.IPAddressImpl;

/**
 * Tool for <i>Wake on LAN</i> (WOL), which wakes up devices by a "magic packet".
 */
public final class WakeOnLANTool
{
  
  /**
   * Only static helpers; no state.
   */
  private WakeOnLANTool()
  {
    // no instances may be created
  }

  /**
   * Wakes up the network device, which has the given ethernet MAC address, by a magic
   * packet which is send as a UDP datagram to the given broadcast address.
   * @param pTargetNetworkBroadcastIP IP address of the broadcast address of the target device's network.
   * @param pTargetMAC MAC address of the target device's network interface.
   * @throws SocketException
   * @throws IOException
   */
  public static void sendWakeOnLANMagicPacket(String pTargetNetworkBroadcastIP, String pTargetMAC)
    throws SocketException, IOException
  {
    // Same defaults as the two-argument MagicPacket constructor: port 9, no SecureOn password.
    sendWakeOnLANMagicPacket(pTargetNetworkBroadcastIP, MagicPacket.PORT_9, pTargetMAC, null);
  }

  /**
   * Wakes up the network device, which has the given ethernet MAC address, by a magic
   * packet which is send as a UDP datagram to the given broadcast address.
   * @param pTargetNetworkBroadcast IP address of the broadcast address of the target device's network.
   * @param pTargetMAC MAC address of the target device's network interface.
   * @throws SocketException
   * @throws IOException
   */
  public static void sendWakeOnLANMagicPacket(IPAddress pTargetNetworkBroadcast, MACAddress pTargetMAC)
    throws SocketException, IOException
  {
    // Same defaults as the string variant: port 9, no SecureOn password.
    sendWakeOnLANMagicPacket(pTargetNetworkBroadcast, MagicPacket.PORT_9, pTargetMAC, null);
  }

  /**
   * Wakes up the network device, which has the given ethernet MAC address, by a magic
   * packet which is send as a UDP datagram to the given broadcast address.
   * @param pTargetNetworkBroadcastIP IP address of the broadcast address of the target device's network.
   * @param pnTargetPort IP port number of the device to wake up on the broadcast address.
   * @param pTargetMAC MAC address of the target device's network interface.
   * @param pSecureOnPassword The SecureOn MAC address in the same string format as pTargetMAC, or null to not use one.
   * @throws SocketException
   * @throws IOException
   */
  public static void sendWakeOnLANMagicPacket(String pTargetNetworkBroadcastIP, int pnTargetPort, String pTargetMAC, String pSecureOnPassword)
    throws SocketException, IOException
  {
    // All strings are parsed into address objects before the socket is opened, so a malformed
    // address fails without any network activity. A null password string maps to null, meaning no
    // password; any other string is parsed like the target MAC.
    sendWakeOnLANMagicPacket(
      new IPAddressImpl(pTargetNetworkBroadcastIP),
      pnTargetPort,
      new MACAddressImpl(pTargetMAC),
      (pSecureOnPassword == null)? null : new MACAddressImpl(pSecureOnPassword));
  }

  /**
   * Wakes up the network device, which has the given ethernet MAC address, by a magic
   * packet which is send as a UDP datagram to the given broadcast address.
   * @param pTargetNetworkBroadcast IP address of the broadcast address of the target device's network.
   * @param pnTargetPort IP port number of the device to wake up on the broadcast address.
   * @param pTargetMAC MAC address of the target device's network interface.
   * @param pSecureOnPassword The SecureOn ethernet MAC address, or null to not use one.
   * @throws SocketException
   * @throws IOException
   */
  public static void sendWakeOnLANMagicPacket(IPAddress pTargetNetworkBroadcast, int pnTargetPort, MACAddress pTargetMAC, MACAddress pSecureOnPassword)
    throws SocketException, IOException
  {
    // Sends exactly one packet on a new socket that is closed afterwards. Callers wanting several
    // attempts must call again.
    new MagicPacket(pTargetNetworkBroadcast, pnTargetPort, pTargetMAC, pSecureOnPassword).send();
  }
  
}
