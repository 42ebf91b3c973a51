package net.brirodor.net.pcap;

import net.brirodor.packet.PacketDataBinary;

/**
 * The data of a packet of a PCAP file: its record header and its captured octets.
 */
public interface PCAPPacketData extends PacketDataBinary {

    /**
     * @return the global header of the file the packet belongs to.
     */
    PCAPFileHeaderInfo getFileHeader();

    /**
     * @return the record header of the packet.
     */
    PCAPPacketHeader getPacketHeader();

    /**
     * @return the index of the packet within its PCAP file.
     */
    long getPacketIndex();

    /**
     * @return a duplicate with the same header, index and octets.
     */
    @Override
    PCAPPacketData duplicate();
}
