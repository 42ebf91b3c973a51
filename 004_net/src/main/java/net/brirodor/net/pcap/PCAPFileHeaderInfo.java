package net.brirodor.net.pcap;

/**
 * Read-only view of the global header of a PCAP file (libpcap format).
 */
public interface PCAPFileHeaderInfo {

    /**
     * @return the magic number as read from the first four file octets in big-endian order.
     */
    long getMagicNumber();

    /**
     * @return the major version of the file format.
     */
    int getVersionMajor();

    /**
     * @return the minor version of the file format.
     */
    int getVersionMinor();

    /**
     * @return the correction between GMT and the local time zone of the time stamps (thiszone).
     */
    int getGMTTimeZoneCorrection();

    /**
     * @return the accuracy of the time stamps (sigfigs).
     */
    long getTimeStampAccuracy();

    /**
     * @return the maximum count of octets captured per packet (snaplen).
     */
    long getMaxPacketOctetCount();

    /**
     * @return the data link layer type (network), e.g. 1 for ethernet.
     */
    long getDataLinkLayerType();

    /**
     * @return whether the fields are stored in swapped (little-endian) byte order.
     */
    boolean isSwapped();

    /**
     * @return whether all fields hold valid values.
     */
    boolean isValid();

    /**
     * @return whether the header is valid and of the supported version 2.4.
     */
    boolean isSupported();
}
