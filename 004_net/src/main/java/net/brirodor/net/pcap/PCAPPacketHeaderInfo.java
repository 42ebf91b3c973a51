package net.brirodor.net.pcap;

/**
 * Read-only view of the record header of a packet in a PCAP file.
 */
public interface PCAPPacketHeaderInfo {

    /**
     * @return the global header of the file the packet belongs to.
     */
    PCAPFileHeaderInfo getFileHeader();

    /**
     * @return the seconds of the time stamp since 1970-01-01 00:00 GMT.
     */
    long getTimeStampSeconds();

    /**
     * @return the microseconds of the time stamp within its second.
     */
    long getTimeStampMicroSeconds();

    /**
     * @return the time stamp in Java milliseconds.
     */
    long getTimeStampJavaMillis();

    /**
     * @param timeFormat the format of the text.
     * @return the time stamp as text.
     */
    String getTimeStamp(PCAPTimeFormat timeFormat);

    /**
     * @return the count of octets captured and stored in the file (incl_len).
     */
    long getIncludedOctetCount();

    /**
     * @return the count of octets of the packet on the wire (orig_len).
     */
    long getOriginalOctetCount();

    /**
     * @return whether fewer octets were captured than the packet had.
     */
    boolean isTruncated();

    /**
     * @return whether all fields hold valid values.
     */
    boolean isValid();

    /**
     * @param pBefore the other header.
     * @return whether this header's time stamp is strictly earlier than the other one's.
     */
    boolean isBefore(PCAPPacketHeaderInfo pBefore);
}
