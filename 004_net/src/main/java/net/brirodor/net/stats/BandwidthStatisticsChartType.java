package net.brirodor.net.stats;

/** Type of chart to create from statistics data. */
public enum BandwidthStatisticsChartType {
    /** Create a curve chart. */
    CURVE,
    /** Create a histogram. */
    HISTOGRAM;

    private static final long serialVersionUID = 5818058480171597430L;

}
