package net.brirodor.net.pcap;

import net.brirodor.packet.support.PacketDataBinaryImpl;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * A concrete PCAP packet data implementation.
 */
public final class PCAPPacketDataImpl extends PacketDataBinaryImpl implements PCAPPacketData {

    private final PCAPPacketHeader packetHeader;
    private final long packetIndex;

    /**
     * Constructor for a packet index of 0.
     *
     * @param pPacketHeader the related packet header.
     */
    public PCAPPacketDataImpl(final PCAPPacketHeader pPacketHeader, final byte[] bytes) {
        // Delegates with index 0.
        this(pPacketHeader, 0L, bytes);
    }

    /**
     * Constructor.
     *
     * @param pPacketHeader the related packet header.
     * @param pnPacketIndex the non-negative index of the packet within the PCAP file.
     */
    public PCAPPacketDataImpl(final PCAPPacketHeader pPacketHeader, final long pnPacketIndex, final byte[] bytes) {
        super(bytes);
        packetHeader = ArgumentTool.nonNullArgument(pPacketHeader, "pPacketHeader");
        // Rejects a negative index, so the index check in isValid can only pass.
        packetIndex = ArgumentTool.nonNegativeValue(pnPacketIndex, "pnPacketIndex");
    }

    /**
     * Copy constructor that duplicate() relies on; the header is shared, the octets are copied.
     *
     * @param pCopy the instance to copy.
     */
    public PCAPPacketDataImpl(final PCAPPacketDataImpl pCopy) {
        super(pCopy);
        packetHeader = pCopy.packetHeader;
        packetIndex = pCopy.packetIndex;
    }

    public PCAPPacketDataImpl duplicate() {
        return DuplicateTool.checkDuplicated(this, new PCAPPacketDataImpl(this));
    }

    /**
     * Also requires the captured length to equal the payload size. For example, includedOctetCount
     * 60 with 64 bytes is invalid.
     */
    public final boolean isValid() {
        return packetIndex >= 0 &&
                packetHeader.getFileHeader().isValid() &&
                packetHeader.isValid() &&
                packetHeader.getIncludedOctetCount() == getSize();
    }

    public final PCAPFileHeaderInfo getFileHeader() {
        return packetHeader.getFileHeader();
    }

    public final PCAPPacketHeader getPacketHeader() {
        return packetHeader;
    }

    public final long getPacketIndex() {
        return packetIndex;
    }

    protected boolean isEqual(final Object other) {
        final PCAPPacketDataImpl dataOther = (PCAPPacketDataImpl) other;
        // The header and the index both count, so equal bytes at different file positions are not
        // equal.
        return super.isEqual(other) &&
                EqualTool.equals(this.packetHeader, dataOther.packetHeader) &&
                EqualTool.equals(this.packetIndex, dataOther.packetIndex);
    }

    protected int computeHashCode() {
        return HashTool.combine(new int[]{
                super.computeHashCode(),
                HashTool.compute(this.packetHeader),
                HashTool.compute(this.packetIndex)
        });
    }

    public final String toString() {
        // For example "PCAP-Packet(sec=1, usec=2, incl=60, orig=60)-3:60octets".
        return packetHeader.toString() + "-" + packetIndex + ":" + getSize() + "octets";
    }
}
