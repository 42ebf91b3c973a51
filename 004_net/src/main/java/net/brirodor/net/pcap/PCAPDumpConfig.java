/*
 * Read-write set of on/off switches for a text listing of captured packets, one is/set pair per
 * item: packet index, time, the capture time, checksum, ethernet and IP addresses, IP protocol,
 * octet count, packet content, byte order and totals; duplicate returns another instance of this
 * type.
 */
package net.brirodor.net.pcap;

/**
 * The settings of a text dump of PCAP packets: which information is listed.
 */
public interface PCAPDumpConfig {

    PCAPDumpConfig duplicate();

    boolean isDumpPacketIndex();

    void setDumpPacketIndex(boolean value);

    boolean isDumpPacketTime();

    void setDumpPacketTime(boolean value);

    boolean isDumpPacketTimePCAP();

    void setDumpPacketTimePCAP(boolean value);

    boolean isDumpPacketCRC();

    void setDumpPacketCRC(boolean value);

    boolean isDumpEthernetMAC();

    void setDumpEthernetMAC(boolean value);

    boolean isDumpIPAddress();

    void setDumpIPAddress(boolean value);

    boolean isDumpIPProtocol();

    void setDumpIPProtocol(boolean value);

    boolean isDumpOctetCount();

    void setDumpOctetCount(boolean value);

    boolean isDumpPacketContent();

    void setDumpPacketContent(boolean value);

    boolean isDumpSwapped();

    void setDumpSwapped(boolean value);

    boolean isDumpTotals();

    void setDumpTotals(boolean value);
}
