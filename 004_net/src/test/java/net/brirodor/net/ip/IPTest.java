/*
 * Tests IP address parsing, printing, ordering and conversion, IP header decoding and its caching,
 * a filter that only sees valid decoded frames, and the version line printed by each package's
 * VersionInfo main method.
 */
package net.brirodor.net.ip;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;

import net.brirodor.packet.support.PacketImpl;

class IPTest
{
  /** an ethernet frame: 14 octets ethernet header, then an IPv4/UDP header from 127.0.0.1 to 127.0.0.2 and 8 octets */
  static byte[] ethernetFrame()
  {
    // The tests expect these 28 octets to decode as a 20 octet header plus 8 payload octets with a
    // valid checksum.
    final byte[] ip = { 0x45, 0, 0, 28, 0, 1, 0x40, 0, 64, 17, 0x3c, (byte) 0xcd, 127, 0, 0, 1, 127, 0, 0, 2, 1, 2, 3, 4, 5, 6, 7, 8 };
    // The 14 ethernet header octets stay zero except the one set next.
    final byte[] frame = new byte[14 + ip.length];
    frame[12] = 0x08;
    System.arraycopy(ip, 0, frame, 14, ip.length);
    return frame;
  }

  @Test
  void addressParsesPrintsOrdersAndConverts() throws Exception
  {
    final IPAddressImpl address = new IPAddressImpl("192.168.1.10");
    // Packs the four parts big-endian, one octet each: 192, 168, 1 and 10 give C0 A8 01 0A; the
    // int is negative because the top bit is set.
    assertEquals(0xC0A8010A, address.toInt());
    assertEquals("192.168.1.10", address.toString());
    assertEquals(address, new IPAddressImpl(InetAddress.getByName("192.168.1.10")));
    assertEquals(address, new IPAddressImpl(address.toInetAddress()));
    // Reads four octets starting at index 1, so the leading 0 is skipped.
    assertEquals(address, new IPAddressImpl(new byte[] { 0, (byte) 192, (byte) 168, 1, 10 }, 1));
    assertTrue(address.compareTo(new IPAddressImpl("10.0.0.1")) > 0, "unsigned order");
    assertTrue(address.compareTo(IPAddressImpl.BROADCAST_ADDRESS) < 0);
    assertEquals(0, address.compareTo(new IPAddressImpl(0xC0A8010A)));
    // Covers too few parts, a part over 255, a non-digit part and null.
    for (final String bad : new String[] { "1.2.3", "1.2.3.256", "1.a.3.4", null })
      assertThrows(IllegalArgumentException.class, () -> new IPAddressImpl(bad), bad);
  }

  @Test
  void frameDecodesHeaderAndRejectsBadChecksum()
  {
    final byte[] raw = ethernetFrame();
    // Decodes from offset 14, just past the ethernet header, over 28 octets.
    final IPFrameImpl frame = new IPFrameImpl(raw, 14, 28);
    assertTrue(frame.isValid());
    assertEquals(4, frame.getVersion());
    assertEquals(20, frame.getHeaderLength());
    assertEquals(28, frame.getTotalLength());
    assertEquals(IPProtocolName.UDP, IPProtocolName.fromInt(frame.getProtocol()));
    assertEquals(64, frame.getTimeToLive());
    assertEquals(2, frame.getFlags());
    assertEquals("127.0.0.1", frame.getSourceAddress().toString());
    assertEquals("127.0.0.2", frame.getDestinationAddress().toString());
    // The payload starts at 14 + 20 = 34, and its length is 28 − 20 = 8.
    assertEquals(34, frame.getFramePayloadOffset());
    assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, frame.copyFramePayload());

    // Changes one octet of the IP header inside the shared array.
    raw[14 + 11]++;
    assertTrue(frame.isValid(), "decoded once");
    // Only after the cache is dropped is the changed octet read and the checksum found wrong.
    frame.invalidateCachedInfo();
    assertFalse(frame.isValid(), "bad checksum");
    assertFalse(new IPFrameImpl(raw).isValid(), "ethernet header is no IP header");
  }

  @Test
  void filterSeesDecodedFrame()
  {
    // A one-element array lets the anonymous filter record the frame it was given.
    final IPFrame[] seen = new IPFrame[1];
    final PacketFilterIPBase udpOnly = new PacketFilterIPBase()
    {
      protected boolean isFrameAcceptable(final IPFrame pIPFrame)
      {
        seen[0] = pIPFrame;
        return IPProtocolName.UDP.toInt() == pIPFrame.getProtocol();
      }
    };
    final byte[] raw = ethernetFrame();
    final PacketImpl packet = new PacketImpl(raw);
    // Without an IP frame attribute the filter rejects the packet.
    assertFalse(udpOnly.accept(packet), "no IP attribute");
    // The attribute covers the IP part of the same array, from offset 14 to the end.
    packet.getWriteableAttributes().add(new PacketAttributeIPFrameImpl(raw, 14, raw.length - 14));
    assertTrue(packet.isValid());
    assertTrue(udpOnly.accept(packet));
    assertEquals("127.0.0.2", seen[0].getDestinationAddress().toString());

    seen[0] = null;
    raw[14 + 11]++;
    // Re-reads the attributes so the changed octet is seen.
    packet.refreshAttributes();
    assertFalse(udpOnly.accept(packet));
    // The invalid frame is rejected before isFrameAcceptable is called.
    assertNull(seen[0], "invalid frames are not passed on");
  }

  @Test
  void versionInfosPrintVersionLines() throws Exception
  {
    final PrintStream out = System.out;
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Captures standard output; the finally block restores it even when a main method fails.
    System.setOut(new PrintStream(buffer, true));
    try
    {
      // Loads each VersionInfo class by name and calls its static main reflectively.
      for (final String pkg : new String[] { "ip", "pcap", "wol", "sntp" })
        Class.forName("net.brirodor.net." + pkg + ".VersionInfo").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
    }
    finally
    {
      System.setOut(out);
    }
    // Splits on any line break, so the check holds for both LF and CRLF output.
    final String[] lines = buffer.toString().trim().split("\\R");
    assertEquals(4, lines.length);
    assertEquals("Jane Sample (private), Switzerland: Version=0.16.645, Status=alpha, Created=2016-07-10 03:59:46", lines[0]);
    for (final String line : lines)
      assertTrue(line.endsWith(": Version=0.16.645, Status=alpha, Created=2016-07-10 03:59:46"), line);
  }
}
