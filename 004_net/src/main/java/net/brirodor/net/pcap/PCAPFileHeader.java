package net.brirodor.net.pcap;

/**
 * Modifiable global header of a PCAP file.
 */
public interface PCAPFileHeader extends PCAPFileHeaderInfo {

    void setMagicNumber(long magicNumber);

    void setVersionMajor(int versionMajor);

    void setVersionMinor(int versionMinor);

    void setGMTTimeZoneCorrection(int gmtTimeZoneCorrection);

    void setTimeStampAccuracy(long timeStampAccuracy);

    void setMaxPacketOctetCount(long maxPacketOctetCount);

    void setDataLinkLayerType(long dataLinkLayerType);

    /**
     * Sets the magic number that stands for the given byte order.
     *
     * @param swapped whether the fields are stored in swapped (little-endian) byte order.
     */
    void setSwapped(boolean swapped);
}
