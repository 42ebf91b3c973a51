/*
 * Checks that PCAP packets are written as libpcap files, split across several files, refused when
 * unsuitable, and that PCAP data and dump configs duplicate as expected. The helpers `data` and
 * `packet` build one PCAP record whose header is bound to a supported file header. The multi-file
 * test reads each written file back through a ByteBuffer in the expected byte order and walks the
 * global header and each record field by field.
 */
package net.brirodor.net.pcap;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketInvalidException;
import net.brirodor.packet.support.PacketImpl;

class PCAPTest {

    @TempDir
    File dir;

    /**
     * Microseconds are fixed at 500 and the original count is the included count plus 4, so
     * readers can check both. The payload is `size` zero bytes, and `seconds` is also passed as
     * the packet index that duplicateKeepsHeaderAndIndex expects back.
     */
    static PCAPPacketDataImpl data(final long linkType, final long seconds, final int size) {
        final PCAPFileHeaderImpl fileHeader = PCAPFileHeaderImpl.createSupportedInstance();
        fileHeader.setDataLinkLayerType(linkType);
        final PCAPPacketHeaderImpl header = new PCAPPacketHeaderImpl(fileHeader);
        header.setTimeStampSeconds(seconds);
        header.setTimeStampMicroSeconds(500);
        header.setIncludedOctetCount(size);
        header.setOriginalOctetCount(size + 4);
        return new PCAPPacketDataImpl(header, seconds, new byte[size]);
    }

    static Packet packet(final long linkType, final long seconds, final int size) {
        return new PacketImpl(data(linkType, seconds, size));
    }

    @Test
    void multiFileSinkWritesLibpcapFilesInBothByteOrders() throws Exception {
        // The run with `true` must produce little-endian files and the run with `false` big-endian
        // ones.
        for (final boolean swapped : new boolean[] {false, true}) {
            final File out = new File(dir, "swapped-" + swapped);
            out.mkdir();
            // room for the global header and two records of 10 octets
            final PCAPPacketSinkMultiFile sink = new PCAPPacketSinkMultiFile(out, "cap-", "", ".pcap", 24 + 2 * 26, swapped);
            // With a 76-octet limit (24 + 2 * (16 + 10)), the first two packets fill file 1 and
            // the third opens file 2. The link-type change of the fourth opens file 3 even though
            // file 2 has room, since the global header holds one link type.
            sink.writePacket(packet(1, 100, 10));
            sink.writePacket(packet(1, 101, 10));
            sink.writePacket(packet(1, 102, 10));
            sink.writePacket(packet(101, 103, 12));
            sink.close();

            final String[] names = out.list();
            java.util.Arrays.sort(names);
            // Numbering starts at 1 with four digits, between the given prefix and suffix.
            assertArrayEquals(new String[] {"cap-0001.pcap", "cap-0002.pcap", "cap-0003.pcap"}, names);
            final ByteOrder order = swapped ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
            // Each row holds the file's link type, followed by the seconds of each record in it.
            final long[][] expected = {{1, 100, 101}, {1, 102}, {101, 103}};
            for (int i = 0; i < 3; ++i) {
                final ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(new File(out, names[i]).toPath())).order(order);
                // The magic only matches when the file's byte order equals the one chosen from the
                // swap flag. Next come version 2.4, a zero zone and accuracy, and a snapshot
                // length of 65535.
                assertEquals(0xA1B2C3D4, file.getInt(), "magic");
                assertEquals(2, file.getShort());
                assertEquals(4, file.getShort());
                assertEquals(0, file.getInt());
                assertEquals(0, file.getInt());
                assertEquals(65535, file.getInt());
                assertEquals(expected[i][0], file.getInt(), "link type");
                // Each record header has seconds, microseconds, the included count and the
                // original count, followed by the included bytes that are skipped.
                for (int r = 1; r < expected[i].length; ++r) {
                    assertEquals(expected[i][r], file.getInt(), "seconds");
                    assertEquals(500, file.getInt());
                    final int incl = file.getInt();
                    assertEquals(incl + 4, file.getInt());
                    file.position(file.position() + incl);
                }
                // Any bytes left over would mean an extra record was written.
                assertFalse(file.hasRemaining());
            }
        }
    }

    @Test
    void sinkRefusesPacketsWithoutPCAPData() {
        final PCAPPacketSinkMultiFile sink = new PCAPPacketSinkMultiFile(dir, "cap-", "", ".pcap", 1000, false);
        // A packet holding plain bytes has no PCAP data to write.
        assertThrows(PacketException.class, () -> sink.writePacket(new PacketImpl(new byte[] {1})));
        final PCAPPacketDataImpl wrongLength = data(1, 1, 10);
        // An included count of 9 against a 10-byte payload makes the packet invalid.
        wrongLength.getPacketHeader().setIncludedOctetCount(9);
        assertThrows(PacketInvalidException.class, () -> sink.writePacket(new PacketImpl(wrongLength)));
        sink.close();
        // Refused packets leave no file behind, not even after close.
        assertEquals(0, dir.list().length);
    }

    @Test
    void duplicateKeepsHeaderAndIndex() {
        final PCAPPacketDataImpl original = data(1, 7, 3);
        final PCAPPacketDataImpl copy = original.duplicate();
        // The duplicate shares the header instance, keeps index 7 and still compares equal.
        assertSame(original.getPacketHeader(), copy.getPacketHeader());
        assertEquals(7, copy.getPacketIndex());
        assertEquals(original, copy);
    }

    @Test
    void dumpConfigStartsWithShippedDefaults() {
        final PCAPDumpConfigImpl config = new PCAPDumpConfigImpl();
        assertTrue(config.isDumpTotals());
        assertFalse(config.isDumpPacketContent());
        // Changing the copy leaves the original untouched, and equality takes the content flag
        // into account.
        final PCAPDumpConfigImpl copy = config.duplicate();
        copy.setDumpPacketContent(true);
        assertTrue(copy.isDumpPacketContent());
        assertNotEquals(config, copy);
        assertEquals(copy, copy.duplicate());
    }
}
