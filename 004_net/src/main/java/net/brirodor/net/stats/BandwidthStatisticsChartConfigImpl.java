/*
 * Holds the settings that BandwidthStatisticsChartBuilder reads when it draws a chart, storing
 * each one in the inherited ConfigHolderBase under one of the string keys declared below. Each
 * getter and setter pair reads and writes its value through the typed base methods (string,
 * integer, enum, boolean, color) with the same key. The builder creates one with the no-argument
 * constructor when a caller passes no configuration.
 */
package net.brirodor.net.stats;

import java.awt.Color;

import net.brirodor.config.ConfigHolderBase;
import net.brirodor.util.DuplicateTool;

/**
 * Configuration for charts created from bandwidth statistics.
 *
 * @see BandwidthStatisticsChartBuilder
 */
public final class BandwidthStatisticsChartConfigImpl
        extends ConfigHolderBase
        implements BandwidthStatisticsChartConfig {

    /**
     * Each key is shared by a getter and its setter, so renaming a key changes both.
     */
    public static final String CHART_TITLE = "chart-title";
    public static final String CHART_WIDTH = "chart-width";
    public static final String CHART_HEIGHT = "chart-height";
    public static final String CHART_TYPE = "chart-type";
    public static final String CHART_UNIT = "chart-unit";
    public static final String AXIS_ZERO_BASED = "axis-zero-based";
    public static final String AXIS_LOGARITHMIC = "axis-logarithmic";
    public static final String ANTI_ALIAS = "anti-alias";
    public static final String DISPLAY_TITLE = "display-title";
    public static final String DISPLAY_SUBTITLE = "display-subtitle";
    public static final String DISPLAY_LABELS = "display-labels";
    public static final String FONT_COLOR = "font-color";
    public static final String DATA_COLOR = "data-color";
    public static final String GRID_COLOR = "grid-color";
    public static final String BACKGROUND_COLOR = "background-color";
    public static final String SHEET_COLOR = "sheet-color";

    private static final long serialVersionUID = 1649718045609153426L;

    public BandwidthStatisticsChartConfigImpl() {
        super(BandwidthStatisticsChartConfigImpl.class);
    }

    public BandwidthStatisticsChartConfigImpl(
            final BandwidthStatisticsChartConfigImpl pConfig) {
        super(pConfig);
    }

    @Override
    public BandwidthStatisticsChartConfigImpl duplicate() {
        // Builds the copy with the copy constructor, then returns what
        // DuplicateTool.checkDuplicated gives for the original and that copy.
        return DuplicateTool.checkDuplicated(
                this, new BandwidthStatisticsChartConfigImpl(this));
    }

    /**
     * The builder uses this only when the title is shown; for a null or empty value it falls back
     * to a localized default title.
     */
    public String getChartTitle() {
        return getString(CHART_TITLE);
    }

    public void setChartTitle(final String pChartTitle) {
        setString(CHART_TITLE, pChartTitle);
    }

    /**
     * Width and height are the pixel size passed to createBufferedImage.
     */
    public int getChartWidth() {
        return getInteger(CHART_WIDTH);
    }

    public void setChartWidth(final int pChartWidth) {
        setInteger(CHART_WIDTH, pChartWidth);
    }

    public int getChartHeight() {
        return getInteger(CHART_HEIGHT);
    }

    public void setChartHeight(final int pChartHeight) {
        setInteger(CHART_HEIGHT, pChartHeight);
    }

    /**
     * CURVE gives a line renderer with no shapes; HISTOGRAM, like any other value, gives bars.
     */
    public BandwidthStatisticsChartType getChartType() {
        return getEnum(
                BandwidthStatisticsChartType.class, CHART_TYPE);
    }

    public void setChartType(final BandwidthStatisticsChartType pChartType) {
        setEnum(BandwidthStatisticsChartType.class, CHART_TYPE, pChartType);
    }

    /**
     * Picks both the axis label key and which interval value is plotted: packet count, octet count
     * or octets per second.
     */
    public BandwidthStatisticsChartUnitType getChartUnit() {
        return getEnum(
                BandwidthStatisticsChartUnitType.class, CHART_UNIT);
    }

    public void
    setChartUnit(final BandwidthStatisticsChartUnitType pChartUnit) {
        setEnum(BandwidthStatisticsChartUnitType.class, CHART_UNIT, pChartUnit);
    }

    /**
     * The builder makes the range axis include zero; on a logarithmic axis the series also gets an
     * extra zero point when no plotted value equals the zero placeholder.
     */
    public boolean isAxisZeroBased() {
        return getBoolean(AXIS_ZERO_BASED);
    }

    public void setAxisZeroBased(final boolean pAxisZeroBased) {
        setBoolean(AXIS_ZERO_BASED, pAxisZeroBased);
    }

    /**
     * On a logarithmic axis the builder clamps negative plotted values to zero.
     */
    public boolean isAxisLogarithmic() {
        return getBoolean(AXIS_LOGARITHMIC);
    }

    public void setAxisLogarithmic(final boolean pAxisLogarithmic) {
        setBoolean(AXIS_LOGARITHMIC, pAxisLogarithmic);
    }

    public boolean isAntiAliased() {
        return getBoolean(ANTI_ALIAS);
    }

    public void setAntiAliased(final boolean pAntiAliased) {
        setBoolean(ANTI_ALIAS, pAntiAliased);
    }

    public boolean isDisplayTitle() {
        return getBoolean(DISPLAY_TITLE);
    }

    public void setDisplayTitle(final boolean pDisplayTitle) {
        setBoolean(DISPLAY_TITLE, pDisplayTitle);
    }

    /**
     * When set, the subtitle shows the start and end time of the statistics.
     */
    public boolean isDisplaySubtitle() {
        return getBoolean(DISPLAY_SUBTITLE);
    }

    public void setDisplaySubtitle(final boolean pDisplaySubtitle) {
        setBoolean(DISPLAY_SUBTITLE, pDisplaySubtitle);
    }

    /**
     * When false, the axes get no label and the series gets an empty name.
     */
    public boolean isDisplayLabels() {
        return getBoolean(DISPLAY_LABELS);
    }

    public void setDisplayLabels(final boolean pDisplayLabels) {
        setBoolean(DISPLAY_LABELS, pDisplayLabels);
    }

    /**
     * Used for axis labels, tick marks, axis lines, the title and the subtitle.
     */
    public Color getFontColor() {
        return getColor(FONT_COLOR);
    }

    public void setFontColor(final Color pFontColor) {
        setColor(FONT_COLOR, pFontColor);
    }

    public Color getDataColor() {
        return getColor(DATA_COLOR);
    }

    public void setDataColor(final Color pDataColor) {
        setColor(DATA_COLOR, pDataColor);
    }

    public Color getGridColor() {
        return getColor(GRID_COLOR);
    }

    public void setGridColor(final Color pGridColor) {
        setColor(GRID_COLOR, pGridColor);
    }

    /**
     * Paints the plot area and the renderer's outlines.
     */
    public Color getBackgroundColor() {
        return getColor(BACKGROUND_COLOR);
    }

    public void setBackgroundColor(final Color pBackgroundColor) {
        setColor(BACKGROUND_COLOR, pBackgroundColor);
    }

    /**
     * Paints the whole chart outside the plot area.
     */
    public Color getSheetColor() {
        return getColor(SHEET_COLOR);
    }

    public void setSheetColor(final Color pSheetColor) {
        setColor(SHEET_COLOR, pSheetColor);
    }

}
