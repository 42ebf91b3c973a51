package net.brirodor.net.stats;

import java.awt.Color;

/**
 * The settings of a chart made by the {@link BandwidthStatisticsChartBuilder}.
 */
public interface BandwidthStatisticsChartConfig {
	/**
	 * @return the title; when empty, the default title is shown
	 */
	String getChartTitle();

	/**
	 * @return the width of the chart image in pixels
	 */
	int getChartWidth();

	/**
	 * @return the height of the chart image in pixels
	 */
	int getChartHeight();

	/**
	 * @return the kind of chart: curve or histogram
	 */
	BandwidthStatisticsChartType getChartType();

	/**
	 * @return the unit of the values shown
	 */
	BandwidthStatisticsChartUnitType getChartUnit();

	/**
	 * @return whether the value axis includes zero
	 */
	boolean isAxisZeroBased();

	/**
	 * @return whether the value axis is logarithmic
	 */
	boolean isAxisLogarithmic();

	/**
	 * @return whether the chart is drawn anti-aliased
	 */
	boolean isAntiAliased();

	/**
	 * @return whether the title is shown
	 */
	boolean isDisplayTitle();

	/**
	 * @return whether the subtitle with start and end time is shown
	 */
	boolean isDisplaySubtitle();

	/**
	 * @return whether the axes and the data are labelled
	 */
	boolean isDisplayLabels();

	/**
	 * @return the colour of texts and axes
	 */
	Color getFontColor();

	/**
	 * @return the colour of the data
	 */
	Color getDataColor();

	/**
	 * @return the colour of the grid lines
	 */
	Color getGridColor();

	/**
	 * @return the colour behind the data
	 */
	Color getBackgroundColor();

	/**
	 * @return the colour of the sheet around the plot
	 */
	Color getSheetColor();
}
