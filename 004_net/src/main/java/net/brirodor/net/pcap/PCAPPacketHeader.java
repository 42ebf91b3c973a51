package net.brirodor.net.pcap;

/**
 * Modifiable record header of a packet in a PCAP file.
 */
public interface PCAPPacketHeader extends PCAPPacketHeaderInfo {

    void setTimeStampSeconds(long timeStampSeconds);

    void setTimeStampMicroSeconds(long timeStampMicroSeconds);

    /**
     * Sets seconds and microseconds of the time stamp.
     *
     * @param timeStampJavaMillis the time stamp in Java milliseconds.
     */
    void setTimeStampJavaMillis(long timeStampJavaMillis);

    void setIncludedOctetCount(long includedOctetCount);

    void setOriginalOctetCount(long originalOctetCount);
}
