package net.brirodor.net.pcap;

import java.io.File;

import net.brirodor.util.ArgumentTool;

/**
 * A concrete PCAP file meta data implementation.
 */
public final class PCAPFileMetaDataImpl implements PCAPFileMetaData {

    /**
     * The file is fixed. Every other field is replaced as a set by update.
     */
    private final File file;
    private long fileLastModified;
    private long fileSize;
    private PCAPFileHeaderInfo fileHeader;
    private long packetCount;
    private PCAPPacketHeaderInfo earliestPacketHeader;
    private PCAPPacketHeaderInfo latestPacketHeader;

    /**
     * Constructor.
     */
    public PCAPFileMetaDataImpl(final File pFile, final PCAPFileHeaderInfo pFileHeader, final long pnPacketCount,
                                final PCAPPacketHeaderInfo pEarliestPacketHeader, final PCAPPacketHeaderInfo pLatestPacketHeader) {
        super();
        file = ArgumentTool.nonNullArgument(pFile, "pFile");
        // Running update here gives the constructor the same argument checks and the same file
        // snapshot.
        update(pFileHeader, pnPacketCount, pEarliestPacketHeader, pLatestPacketHeader);
    }

    public final File getFile() {
        return file;
    }

    public final long getFileLastModified() {
        return fileLastModified;
    }

    public final long getFileSize() {
        return fileSize;
    }

    public final PCAPFileHeaderInfo getFileHeader() {
        return fileHeader;
    }

    public final long getPacketCount() {
        return packetCount;
    }

    public final PCAPPacketHeaderInfo getEarliestPacketHeader() {
        return earliestPacketHeader;
    }

    public final PCAPPacketHeaderInfo getLatestPacketHeader() {
        return latestPacketHeader;
    }

    /**
     * Updates this meta data implementation with the given data.
     *
     * @param pFileHeader            the file header
     * @param pnPacketCount          the new count of packets in the file
     * @param pEarliestPacketHeader  the header of the earliest packet in the file
     * @param pLatestPacketHeader    the header of the latest packet in the file
     */
    public final void update(final PCAPFileHeaderInfo pFileHeader, final long pnPacketCount,
                             final PCAPPacketHeaderInfo pEarliestPacketHeader, final PCAPPacketHeaderInfo pLatestPacketHeader) {
        // All arguments are checked before any field changes, so a rejected update leaves the
        // previous state intact.
        ArgumentTool.nonNullArgument(pFileHeader, "pFileHeader");
        // Zero is allowed, but both packet headers are still required.
        ArgumentTool.nonNegativeValue(pnPacketCount, "pnPacketCount");
        ArgumentTool.nonNullArgument(pEarliestPacketHeader, "pEarliestPacket");
        ArgumentTool.nonNullArgument(pLatestPacketHeader, "pLatestPacket");

        // A snapshot taken at each update, not a live value. For a missing file, File returns 0
        // for both.
        fileLastModified = file.lastModified();
        fileSize = file.length();

        fileHeader = pFileHeader;
        packetCount = pnPacketCount;
        earliestPacketHeader = pEarliestPacketHeader;
        latestPacketHeader = pLatestPacketHeader;
    }
}
