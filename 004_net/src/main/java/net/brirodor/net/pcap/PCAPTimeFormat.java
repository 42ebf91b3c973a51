package net.brirodor.net.pcap;

/**
 * Enumeration of the supported time stamp formats of PCAP packet headers.
 */
public enum PCAPTimeFormat {
    /**
     * Date and time.
     */
    DATE_AND_TIME,

    /**
     * Time of day only.
     */
    TIME_OF_DAY,

    /**
     * Seconds and microseconds (original PCAP format).
     */
    SECONDS;

    /**
     * Enum constants are serialized by name, so this value plays no part in serialization.
     */
    private static final long serialVersionUID = 7594265665158378033L;
}
