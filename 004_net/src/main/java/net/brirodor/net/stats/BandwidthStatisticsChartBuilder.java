package net.brirodor.net.stats;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.lang.Message;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleInsets;

/**
 * A utility class to create graphic chart showing the bandwidth statistics
 * over their time of observation.
 */
public final class BandwidthStatisticsChartBuilder {

    private BandwidthStatisticsChartBuilder() {
        super();
    }

    /**
     * Create an image of the chart for the supplied bandwidth statistics
     * and write the image in PNG format to the supplied file.
     *
     * @param pStats statistics to chart.
     * @param pFileName file to write the image to.
     *
     * @throws IOException error creating the file.
     */
    public static void saveChartImage(
            final BandwidthStatistics pStats,
            final String pFileName
    ) throws IOException {
        saveChartImage(
                pStats, new BandwidthStatisticsChartConfigImpl(), pFileName);
    }

    /**
     * Create an image of the chart for the supplied bandwidth statistics
     * and write the image in PNG format to the supplied file.
     *
     * @param pStats statistics to chart.
     * @param pConfig chart configuration.
     * @param pFileName file to write the image to.
     *
     * @throws IOException error creating the file.
     */
    public static void saveChartImage(
            final BandwidthStatistics pStats,
            final BandwidthStatisticsChartConfig pConfig,
            final String pFileName
    ) throws IOException {
        saveChartImage(
                pStats,
                pConfig,
                new File(ArgumentTool.nonEmptyString(pFileName, "pFileName")));
    }

    /**
     * Create an image of the chart for the supplied bandwidth statistics
     * and write the image in PNG format to the supplied file.
     *
     * @param pStats statistics to chart.
     * @param pFile file to write the image to.
     *
     * @throws IOException error creating the file.
     */
    public static void saveChartImage(
            final BandwidthStatistics pStats,
            final File pFile
    ) throws IOException {
        saveChartImage(
                pStats, new BandwidthStatisticsChartConfigImpl(), pFile);
    }

    /**
     * Create an image of the chart for the supplied bandwidth statistics
     * and write the image in PNG format to the supplied file.
     *
     * @param pStats statistics to chart.
     * @param pConfig chart configuration.
     * @param pFile file to write the image to.
     *
     * @throws IOException error creating the file.
     */
    public static void saveChartImage(
            final BandwidthStatistics pStats,
            final BandwidthStatisticsChartConfig pConfig,
            final File pFile
    ) throws IOException {
        ArgumentTool.nonNullArgument(pStats, "pStats");
        ArgumentTool.nonNullArgument(pConfig, "pConfig");
        ArgumentTool.nonNullArgument(pFile, "pFile");

        final FileOutputStream lOutputStream = new FileOutputStream(pFile);
        try {
            saveChartImage(pStats, pConfig, lOutputStream);
        } finally {
            lOutputStream.close();
        }
    }

    /**
     * Create an image of the chart for the supplied bandwidth statistics
     * and write the image in PNG format to the supplied output stream.
     *
     * @param pStats statistics to chart.
     * @param pStream stream to write the image to.
     *
     * @throws IOException error writing to the stream.
     */
    public static void saveChartImage(
            final BandwidthStatistics pStats,
            final OutputStream pStream
    ) throws IOException {
        saveChartImage(
                pStats, new BandwidthStatisticsChartConfigImpl(), pStream);
    }

    /**
     * Create an image of the chart for the supplied bandwidth statistics
     * and write the image in PNG format to the supplied output stream.
     *
     * @param pStats statistics to chart.
     * @param pConfig chart configuration.
     * @param pStream stream to write the image to.
     *
     * @throws IOException error writing to the stream.
     */
    public static void saveChartImage(
            final BandwidthStatistics pStats,
            final BandwidthStatisticsChartConfig pConfig,
            final OutputStream pStream
    ) throws IOException {
        ArgumentTool.nonNullArgument(pStream, "pStream");

        final BufferedImage lImage = createChartImage(pStats, pConfig);
        final ImageOutputStream lOutput =
                ImageIO.createImageOutputStream(pStream);

        ImageIO.write(lImage, "PNG", lOutput);
        //  Closing lOutput flushes it and removes its cache file; pStream itself stays open
        lOutput.close();
    }

    /**
     * Create an image of the chart for the supplied bandwidth statistics.
     *
     * @param pStats statistics to chart.
     *
     * @return chart.
     */
    public static BufferedImage createChartImage(
            final BandwidthStatistics pStats) {
        return createChartImage(pStats, new BandwidthStatisticsChartConfigImpl());
    }

    /**
     * Create an image of the chart for the supplied bandwidth statistics.
     *
     * @param pStats statistics to chart.
     * @param pConfig configuration to use.
     *
     * @return chart.
     */
    public static BufferedImage createChartImage(
            final BandwidthStatistics pStats,
            final BandwidthStatisticsChartConfig pConfig) {
        return createChart(pStats, pConfig).createBufferedImage(
                pConfig.getChartWidth(), pConfig.getChartHeight());
    }

    /**
     * Create a chart for the supplied bandwidth statistics.
     *
     * @param pStats statistics to chart.
     *
     * @return chart.
     */
    public static JFreeChart createChart(final BandwidthStatistics pStats) {
        return createChart(pStats, new BandwidthStatisticsChartConfigImpl());
    }

    /**
     * Create a chart for the supplied bandwidth statistics.
     *
     * @param pStats statistics to chart.
     * @param pConfig configuration to use.
     *
     * @return chart.

     */
    @SuppressWarnings("deprecation")
    public static JFreeChart createChart(
            final BandwidthStatistics pStats,
            final BandwidthStatisticsChartConfig pConfig
    ) {
        ArgumentTool.nonNullArgument(pStats, "pStats");
        ArgumentTool.nonNullArgument(pConfig, "pConfig");

        final String lTimeAxisLabel;
        final String lVolumeAxisLabel;
        final DateAxis lDomainAxis;

        if (pConfig.isDisplayLabels()) {
            lTimeAxisLabel =
                    new Message(BandwidthStatisticsChartBuilder.class,
                            "time-axis-label").format();

            String lUnitAxisLabelKey = "unknown-chart-unit";
            switch (pConfig.getChartUnit()) {
                case PACKETS:
                    lUnitAxisLabelKey = "traffic-volume-packets";
                    break;
                case OCTETS:
                    lUnitAxisLabelKey = "traffic-volume-octets";
                    break;
                case OCTETS_PER_SECOND:
                    lUnitAxisLabelKey = "traffic-intensity";
                    break;
                default:
            }

            lVolumeAxisLabel =
                    new Message(BandwidthStatisticsChartBuilder.class,
                            lUnitAxisLabelKey).format();
            lDomainAxis = new DateAxis(lTimeAxisLabel);
        } else {
            lTimeAxisLabel = null;
            lVolumeAxisLabel = null;
            lDomainAxis = new DateAxis();
        }

        final TimeSeriesCollection lDataset = new TimeSeriesCollection();
        lDataset.addSeries(createSeries(pStats, pConfig));

        final Color lFontColor = pConfig.getFontColor();
        lDomainAxis.setLabelPaint(lFontColor);
        lDomainAxis.setTickLabelPaint(lFontColor);
        lDomainAxis.setTickMarkPaint(lFontColor);
        lDomainAxis.setAxisLinePaint(lFontColor);

        final NumberAxis lRangeAxis;
        if (pConfig.isAxisLogarithmic()) {
            lRangeAxis = new LogarithmicAxis(lVolumeAxisLabel);
            ((LogarithmicAxis) lRangeAxis).setAllowNegativesFlag(false);
            ((LogarithmicAxis) lRangeAxis).setStrictValuesFlag(false);
        } else {
            lRangeAxis = new NumberAxis(lVolumeAxisLabel);
        }
        lRangeAxis.setNumberFormatOverride(NumberFormat.getIntegerInstance());
        lRangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        lRangeAxis.setAutoRangeIncludesZero(pConfig.isAxisZeroBased());
        lRangeAxis.setLabelPaint(lFontColor);
        lRangeAxis.setTickLabelPaint(lFontColor);
        lRangeAxis.setTickMarkPaint(lFontColor);
        lRangeAxis.setAxisLinePaint(lFontColor);

        final XYItemRenderer lRenderer;
        switch (pConfig.getChartType()) {
            case CURVE:
                lRenderer = new XYLineAndShapeRenderer(true, false);
                break;
            case HISTOGRAM:
                lRenderer = new XYBarRenderer();
                ((XYBarRenderer) lRenderer).setUseYInterval(false);
                break;

            default:
                lRenderer = new XYBarRenderer();
                ((XYBarRenderer) lRenderer).setUseYInterval(false);
                break;
        }
        lRenderer.setSeriesPaint(0, pConfig.getDataColor());
        lRenderer.setBaseOutlinePaint(pConfig.getBackgroundColor());

        final XYPlot lXYPlot =
                new XYPlot(lDataset, lDomainAxis, lRangeAxis, lRenderer);
        lXYPlot.setOrientation(PlotOrientation.VERTICAL);
        lXYPlot.setBackgroundPaint(pConfig.getBackgroundColor());
        lXYPlot.setDomainGridlinePaint(pConfig.getGridColor());
        lXYPlot.setRangeGridlinePaint(pConfig.getGridColor());
        lXYPlot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
        lXYPlot.setRangeAxis(lRangeAxis);
        lXYPlot.setRenderer(0, lRenderer);

        final JFreeChart lChart;
        if (pConfig.isDisplayTitle()) {
            String lTitle = pConfig.getChartTitle();
            if ((null == lTitle) || lTitle.isEmpty()) {
                lTitle =
                        new Message(BandwidthStatisticsChartBuilder.class,
                                "title").format();
            }
            final TextTitle lTextTitle = new TextTitle(lTitle);
            lTextTitle.setFont(JFreeChart.DEFAULT_TITLE_FONT);
            lTextTitle.setPaint(lFontColor);

            lChart =
                    new JFreeChart(lTitle,
                            JFreeChart.DEFAULT_TITLE_FONT,
                            lXYPlot,
                            false);
            lChart.setTitle(lTextTitle);
        } else {
            lChart = new JFreeChart(null, null, lXYPlot, false);
        }

        if (pConfig.isDisplaySubtitle()) {
            final String lSubtitle =
                    new Message(BandwidthStatisticsChartBuilder.class,
                            "subtitle").format(new Object[] {
                            new Date(pStats.getStartTime()),
                            new Date(pStats.getEndTime()) });

            final TextTitle lTextSubtitle = new TextTitle(lSubtitle);
            lTextSubtitle.setPaint(lFontColor);
            lChart.addSubtitle(lTextSubtitle);
        }

        lChart.setBackgroundPaint(pConfig.getSheetColor());
        lChart.setAntiAlias(pConfig.isAntiAliased());

        return lChart;
    }

    private static TimeSeries createSeries(
            final BandwidthStatistics pStats,
            final BandwidthStatisticsChartConfig pConfig
    ) {
        final boolean lAxisIsLogarithmic = pConfig.isAxisLogarithmic();
        final boolean lAxisIsZeroBased =
                lAxisIsLogarithmic  //  zero-based forcing only applies to logarithmic axes
                        && pConfig.isAxisZeroBased();
        final long DUMMY_DATA_LONG = 0;
        final double DUMMY_DATA_DOUBLE = 0;

        String lDataAxisLabelKey = "unknown-chart-unit";
        Number lUnknownData = 1;
        switch (pConfig.getChartUnit()) {
            case PACKETS:
                lDataAxisLabelKey = "packet-count";
                lUnknownData = DUMMY_DATA_LONG;
                break;
            case OCTETS:
                lDataAxisLabelKey = "octet-count";
                lUnknownData = DUMMY_DATA_LONG;
                break;
            case OCTETS_PER_SECOND:
                lDataAxisLabelKey = "octet-per-second";
                lUnknownData = DUMMY_DATA_DOUBLE;
                break;
            default:
        }
        final String lDataAxisLabel;
        if (pConfig.isDisplayLabels()) {
            lDataAxisLabel =
                    new Message(BandwidthStatisticsChartBuilder.class,
                            lDataAxisLabelKey).format();
        } else {
            lDataAxisLabel = "";
        }
        final TimeSeries lSeries =
                new TimeSeries(lDataAxisLabel, MillisPeriod.class);

        final long lIntervalLength = pStats.getIntervalLength();

        long lPreviousEndTime = pStats.getStartTime() - lIntervalLength;
        boolean lZeroValueIntervalsAdded = false;
        for (final BandwidthStatisticsInterval lInterval : pStats.getIntervals()) {
            final long lIntervalStartTime = lInterval.getStartTime();

            //  Eliminate gaps in data
            if (lPreviousEndTime > 0) {
                while ((lIntervalStartTime - lPreviousEndTime)
                        > lIntervalLength) {
                    final long lGapStartTime = lPreviousEndTime + lIntervalLength;
                    final long lGapEndTime = lGapStartTime + lIntervalLength;

                    lSeries.add(
                            new MillisPeriod(lGapStartTime, lGapEndTime),
                            lUnknownData);
                    lPreviousEndTime = lGapStartTime;
                }
            }

            final MillisPeriod lIntervalPeriod =
                    new MillisPeriod(
                            lInterval.getStartTime(), lInterval.getEndTime());
            Number lData = lUnknownData;
            switch (pConfig.getChartUnit()) {
                case PACKETS:
                    lData =
                            lAxisIsLogarithmic
                                    ? Math.max(0L, lInterval.getPacketCount())
                                    : lInterval.getPacketCount();
                    break;

                case OCTETS:
                    lData =
                            lAxisIsLogarithmic
                                    ? Math.max(0L, lInterval.getOctetCount())
                                    : lInterval.getOctetCount();
                    break;

                case OCTETS_PER_SECOND:
                    lData =
                            lAxisIsLogarithmic
                                    ? Math.max(0.0,
                                            lInterval.getOctetsPerSecond())
                                    : lInterval.getOctetsPerSecond();
                    break;
                default:
            }

            lSeries.add(lIntervalPeriod, lData);

            //  Check if all the data was non-zero:
            //      zero-values needs to be forced in in this case.
            if (lAxisIsZeroBased && !lZeroValueIntervalsAdded) {
                lZeroValueIntervalsAdded = lData.equals(lUnknownData);
            }
            lPreviousEndTime = lIntervalStartTime;
        }

        //  To get a zero-based range axis a zero value must be present,
        //      which may not be happening here. Add a zero value point.
        if (lAxisIsZeroBased && !lZeroValueIntervalsAdded) {
            final long lGapStartTime = lPreviousEndTime + lIntervalLength;
            final long lGapEndTime = lGapStartTime + 0;
            lSeries.add(
                    new MillisPeriod(lGapStartTime, lGapEndTime),
                    lUnknownData);
        }

        return lSeries;
    }
}
