/*
 * Holds the switches that choose which parts of a PCAP dump are output, each stored as a boolean
 * under a string key in the ConfigHolderBase store it extends. Every is/set pair reads or writes
 * exactly one key through getBoolean and setBoolean, so the key constants are the only state kept
 * here. The copy constructor and duplicate build a new holder from an existing one through the
 * base class.
 */
package net.brirodor.net.pcap;

import net.brirodor.config.ConfigHolderBase;
import net.brirodor.util.DuplicateTool;

/**
 * The PCAP file dump configuration.
 */
public final class PCAPDumpConfigImpl extends ConfigHolderBase implements PCAPDumpConfig {

    /**
     * These strings are the storage keys; renaming one makes the accessors address a different
     * entry, so values stored under the old name are no longer read.
     */
    public static final String DUMP_PACKET_INDEX = "dump-packet-index";
    public static final String DUMP_PACKET_TIME = "dump-packet-time";
    public static final String DUMP_PACKET_TIME_PCAP = "dump-packet-time-pcap";
    public static final String DUMP_PACKET_CRC = "dump-packet-crc";
    public static final String DUMP_ETHERNET_MAC = "dump-ethernet-mac";
    public static final String DUMP_IP_ADDRESS = "dump-ip-address";
    public static final String DUMP_IP_PROTOCOL = "dump-ip-protocol";
    public static final String DUMP_OCTET_COUNT = "dump-octet-count";
    public static final String DUMP_PACKET_CONTENT = "dump-packet-content";
    public static final String DUMP_SWAPPED = "dump-swapped";
    public static final String DUMP_TOTALS = "dump-totals";

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -4840580039886539510L;

    public PCAPDumpConfigImpl() {
        super(PCAPDumpConfigImpl.class);
    }

    public PCAPDumpConfigImpl(final PCAPDumpConfigImpl template) {
        super(template);
    }

    /**
     * Returns the concrete type, so callers get the setters without a cast.
     */
    public PCAPDumpConfigImpl duplicate() {
        // The copy is passed through DuplicateTool.checkDuplicated.
        return DuplicateTool.checkDuplicated(this, new PCAPDumpConfigImpl(this));
    }

    public final boolean isDumpPacketIndex() {
        return getBoolean(DUMP_PACKET_INDEX);
    }

    public final void setDumpPacketIndex(final boolean value) {
        setBoolean(DUMP_PACKET_INDEX, value);
    }

    public final boolean isDumpPacketTime() {
        return getBoolean(DUMP_PACKET_TIME);
    }

    public final void setDumpPacketTime(final boolean value) {
        setBoolean(DUMP_PACKET_TIME, value);
    }

    /**
     * DUMP_PACKET_TIME_PCAP is a key separate from DUMP_PACKET_TIME; the two are stored and read
     * independently, so both can be true at once.
     */
    public final boolean isDumpPacketTimePCAP() {
        return getBoolean(DUMP_PACKET_TIME_PCAP);
    }

    public final void setDumpPacketTimePCAP(final boolean value) {
        setBoolean(DUMP_PACKET_TIME_PCAP, value);
    }

    public final boolean isDumpPacketCRC() {
        return getBoolean(DUMP_PACKET_CRC);
    }

    public final void setDumpPacketCRC(final boolean value) {
        setBoolean(DUMP_PACKET_CRC, value);
    }

    public final boolean isDumpEthernetMAC() {
        return getBoolean(DUMP_ETHERNET_MAC);
    }

    public final void setDumpEthernetMAC(final boolean value) {
        setBoolean(DUMP_ETHERNET_MAC, value);
    }

    public final boolean isDumpIPAddress() {
        return getBoolean(DUMP_IP_ADDRESS);
    }

    public final void setDumpIPAddress(final boolean value) {
        setBoolean(DUMP_IP_ADDRESS, value);
    }

    public final boolean isDumpIPProtocol() {
        return getBoolean(DUMP_IP_PROTOCOL);
    }

    public final void setDumpIPProtocol(final boolean value) {
        setBoolean(DUMP_IP_PROTOCOL, value);
    }

    public final boolean isDumpOctetCount() {
        return getBoolean(DUMP_OCTET_COUNT);
    }

    public final void setDumpOctetCount(final boolean value) {
        setBoolean(DUMP_OCTET_COUNT, value);
    }

    public final boolean isDumpPacketContent() {
        return getBoolean(DUMP_PACKET_CONTENT);
    }

    public final void setDumpPacketContent(final boolean value) {
        setBoolean(DUMP_PACKET_CONTENT, value);
    }

    public final boolean isDumpSwapped() {
        return getBoolean(DUMP_SWAPPED);
    }

    public final void setDumpSwapped(final boolean value) {
        setBoolean(DUMP_SWAPPED, value);
    }

    /**
     * As with every accessor here, the result for a key that was never set depends on what
     * getBoolean yields, which the base class decides.
     */
    public final boolean isDumpTotals() {
        return getBoolean(DUMP_TOTALS);
    }

    public final void setDumpTotals(final boolean value) {
        setBoolean(DUMP_TOTALS, value);
    }
}
