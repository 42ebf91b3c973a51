/*
 * Checks that wake-on-LAN magic packets sent to a loopback socket carry the expected bytes with
 * and without a password. It also covers MAC and port validation, and MagicPacket defaults,
 * equality and text form.
 */
package net.brirodor.net.wol;

import static org.junit.jupiter.api.Assertions.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import net.brirodor.net.eth.MACAddressImpl;
import net.brirodor.net.ip.IPAddressImpl;

class WakeOnLANTest
{
  @Test
  void magicPacketReachesLoopbackWithAndWithoutPassword() throws Exception
  {
    // Port 0 takes a free loopback port, and the 5-second timeout turns a lost datagram into a
    // failure instead of a hang.
    try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1")))
    {
      receiver.setSoTimeout(5000);
      final int port = receiver.getLocalPort();
      final byte[] mac = { 0x00, 0x11, 0x22, (byte) 0xAA, (byte) 0xBB, (byte) 0xCC };
      for (final String password : new String[] { null, "01-02-03-04-05-06" })
      {
        WakeOnLANTool.sendWakeOnLANMagicPacket("127.0.0.1", port, "00:11:22:aa:BB:cc", password);
        final DatagramPacket received = new DatagramPacket(new byte[200], 200);
        receiver.receive(received);
        final byte[] data = Arrays.copyOf(received.getData(), received.getLength());
        // 6 bytes of 0xFF plus 16 copies of the 6-byte MAC give 102 bytes; a password appends 6
        // more, giving 108.
        assertEquals(password == null ? 102 : 108, data.length);
        for (int i = 0; i < 6; ++i)
          assertEquals((byte) 0xFF, data[i]);
        for (int r = 0; r < 16; ++r)
          assertArrayEquals(mac, Arrays.copyOfRange(data, 6 + 6 * r, 12 + 6 * r));
        if (password != null)
          assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, Arrays.copyOfRange(data, 102, 108));
      }
    }
  }

  @Test
  void badArgumentsFailBeforeSending()
  {
    // The cases are too few groups, a non-hex digit, mixed separators, no separators, and null.
    for (final String bad : new String[] { "00:11:22:33:44", "00:11:22:33:44:5G", "00:11-22:33:44:55", "001122334455", null })
      assertThrows(IllegalArgumentException.class, () -> new MACAddressImpl(bad), bad);
    // Single-digit groups are padded with a leading zero, and output uses lower case and colons.
    assertEquals("0a:0b:00:11:22:33", new MACAddressImpl("a-b-0-11-22-33").toString());
    assertThrows(IllegalArgumentException.class, () -> WakeOnLANTool.sendWakeOnLANMagicPacket("127.0.0.1", 0, "00:11:22:33:44:55", null));
    final MagicPacket packet = new MagicPacket(IPAddressImpl.LOCALHOST_ADDRESS, new MACAddressImpl("00:11:22:33:44:55"));
    // The two-argument constructor is expected to equal port 9 with no password.
    assertEquals(packet, new MagicPacket(new IPAddressImpl("127.0.0.1"), 9, new MACAddressImpl("00-11-22-33-44-55"), null));
    assertEquals("127.0.0.1:9/00:11:22:33:44:55", packet.toString());
  }
}
