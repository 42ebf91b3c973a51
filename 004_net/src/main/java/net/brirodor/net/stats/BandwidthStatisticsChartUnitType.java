package net.brirodor.net.stats;

/** Unit to use in the chart. */
public enum BandwidthStatisticsChartUnitType {
    /** Use packet count. */
    PACKETS,
    /** Use octet count. */
    OCTETS,

    /** Use octets per second. */
    OCTETS_PER_SECOND;

    private static final long serialVersionUID = -1566351208538480772L;
}
