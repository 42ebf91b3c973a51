/*
 * Checks that bandwidth statistics sort timestamped updates into minute-aligned intervals, find
 * the quietest gap and reject intervals that do not fit. It also covers interval rates,
 * one-millisecond periods, PNG charts for every chart type and unit, and the version lines.
 * `traffic()` builds the shared fixture, and `countPixels` measures how much of a chart was drawn
 * in the data colour.
 */
package net.brirodor.net.stats;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BandwidthStatisticsTest {
	static final long T0 = 1699999980000L; // a multiple of a minute

	static BandwidthStatisticsImpl traffic() {
		// The updates arrive out of order. T0+1000 and T0+2000 both fall in the first minute, even
		// though T0+180005 came between them, and that later update falls in the fourth minute.
		BandwidthStatisticsImpl stats = new BandwidthStatisticsImpl(T0 + 5, 60000);
		stats.update(T0 + 1000, 500);
		stats.update(T0 + 3 * 60000 + 5, 100);
		stats.update(T0 + 2000, 700);
		return stats;
	}

	@Test
	void collectsAlignedIntervalsAndFindsTheQuietestGap() {
		BandwidthStatisticsImpl stats = traffic();
		// Only minutes with traffic get an interval, so the empty second and third minutes are
		// absent.
		assertEquals(2, stats.getIntervals().size());
		BandwidthStatisticsInterval first = stats.getIntervals().get(0);
		assertEquals(T0, first.getStartTime());
		assertEquals(2, first.getPacketCount());
		// 500 + 700 octets.
		assertEquals(1200, first.getOctetCount());
		// T0+180005 is aligned down to the minute start. The statistics start at T0 rather than
		// T0+5, and end where the last interval ends.
		assertEquals(T0 + 180000, stats.getIntervals().get(1).getStartTime());
		assertEquals(3, stats.getPacketCount());
		assertEquals(1300, stats.getOctetCount());
		assertEquals(T0, stats.getStartTime());
		assertEquals(T0 + 240000, stats.getEndTime());

		BandwidthStatisticsInterval quietest = stats.getIntervalWithLowestTraffic();
		// The gap runs from one millisecond after the first interval's end at T0+60000 to one
		// millisecond before the second starts at T0+180000. It carries no octets, so its rate is
		// 0.
		assertEquals(T0 + 60001, quietest.getStartTime());
		assertEquals(T0 + 179999, quietest.getEndTime());
		assertEquals(0.0, quietest.getOctetsPerSecond());
	}

	@Test
	void addIntervalRejectsMisfits() {
		BandwidthStatisticsImpl stats = traffic();
		// The first interval starts off the minute, the second lasts 30 s instead of 60 s, and the
		// third overlaps the existing interval at T0+180000.
		assertThrows(IllegalArgumentException.class, () -> stats.addInterval(new BandwidthStatisticsIntervalImpl(T0 + 1, T0 + 60001)));
		assertThrows(IllegalArgumentException.class, () -> stats.addInterval(new BandwidthStatisticsIntervalImpl(T0 + 60000, T0 + 90000)));
		assertThrows(IllegalArgumentException.class, () -> stats.addInterval(new BandwidthStatisticsIntervalImpl(T0 + 180000, T0 + 240000)));
		assertEquals(2, stats.getIntervals().size());
		// A fitting interval in the gap is accepted, and 1 is returned: its place between the two
		// existing intervals.
		assertEquals(1, stats.addInterval(new BandwidthStatisticsIntervalImpl(T0 + 60000, T0 + 120000)));
		assertThrows(IllegalArgumentException.class, () -> stats.update(T0, -1));
	}

	@Test
	void octetRateFollowsTimeChanges() {
		// 1000 octets over 1000 ms give 1000 per second. Doubling the span to 2000 ms halves that
		// to 500, and moving the start back shortens the span to 1000 ms again, so the rate
		// follows the current bounds.
		BandwidthStatisticsIntervalImpl interval = new BandwidthStatisticsIntervalImpl(0, 1000);
		interval.update(500, 1000);
		assertEquals(1000.0, interval.getOctetsPerSecond());
		interval.setEndTime(2000);
		assertEquals(500.0, interval.getOctetsPerSecond());
		interval.setStartTime(1000);
		assertEquals(1000.0, interval.getOctetsPerSecond());
	}

	@Test
	void oneMillisecondPeriodHasNeighbours() {
		// A period whose bounds are both 5 has neighbours shifted by one millisecond.
		MillisPeriod period = new MillisPeriod(5, 5);
		assertEquals(new MillisPeriod(4, 4), period.previous());
		assertEquals(new MillisPeriod(6, 6), period.next());
	}

	@Test
	void savesPngChartsWithDefaultAndSetConfig(@TempDir File pDir) throws Exception {
		BandwidthStatisticsImpl stats = traffic();
		File file = new File(pDir, "chart.png");
		// The overload without a config must produce an image of the default size.
		BandwidthStatisticsChartBuilder.saveChartImage(stats, file.getPath());
		BandwidthStatisticsChartConfigImpl defaults = new BandwidthStatisticsChartConfigImpl();
		BufferedImage image = ImageIO.read(file);
		assertEquals(defaults.getChartWidth(), image.getWidth());
		assertEquals(defaults.getChartHeight(), image.getHeight());

		// The copy is changed, so `defaults` keeps its values for the packet-unit chart further
		// down.
		BandwidthStatisticsChartConfigImpl config = defaults.duplicate();
		config.setChartWidth(300);
		config.setChartHeight(200);
		config.setDataColor(Color.RED);
		config.setAntiAliased(false);
		config.setAxisLogarithmic(true);
		config.setAxisZeroBased(true);
		File cache = new File(pDir, "cache");
		cache.mkdir();
		// An empty cache directory lets the test prove afterwards that writing charts leaves no
		// temporary files there. Setting it to null returns ImageIO to its default.
		ImageIO.setCacheDirectory(cache);
		// Every type and unit combination must draw more than 20 pixels in exactly the data
		// colour. With antialiasing off, those pixels keep the colour unblended.
		for (BandwidthStatisticsChartType type : BandwidthStatisticsChartType.values()) {
			for (BandwidthStatisticsChartUnitType unit : BandwidthStatisticsChartUnitType.values()) {
				config.setChartType(type);
				config.setChartUnit(unit);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				BandwidthStatisticsChartBuilder.saveChartImage(stats, config, out);
				image = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
				assertEquals(300, image.getWidth());
				assertTrue(countPixels(image, Color.RED) > 20, type + " " + unit);
			}
		}
		ImageIO.setCacheDirectory(null);
		assertEquals(0, cache.list().length, "image cache files left behind");
		assertEquals(Color.RED, config.getDataColor());
		assertNotEquals(Color.RED, new BandwidthStatisticsChartConfigImpl().getDataColor());
		// a few packets: the axis ticks stay whole numbers, as the labels show no fractions
		defaults.setChartUnit(BandwidthStatisticsChartUnitType.PACKETS);
		JFreeChart chart = BandwidthStatisticsChartBuilder.createChart(stats, defaults);
		// The chart is drawn first because the axis picks its tick unit while drawing.
		chart.createBufferedImage(300, 200);
		// A remainder of 0 means the tick size is a whole number.
		assertEquals(0.0, ((NumberAxis) chart.getXYPlot().getRangeAxis()).getTickUnit().getSize() % 1);
	}

	/**
	 * Counts the pixels whose ARGB value equals the colour's exactly, visiting every pixel once.
	 */
	static int countPixels(BufferedImage pImage, Color pColor) {
		int count = 0;
		for (int x = 0; x < pImage.getWidth(); x++) {
			for (int y = 0; y < pImage.getHeight(); y++) {
				count += (pImage.getRGB(x, y) == pColor.getRGB()) ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	void versionInfoPrintsItsLine() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Standard output goes to an auto-flushing buffer and is restored in `finally` even when a
		// call fails.
		System.setOut(new PrintStream(buffer, true));
		try {
			VersionInfo.main(new String[0]);
			net.brirodor.net.mail.VersionInfo.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Exactly two lines, one per VersionInfo class, in the order they were called.
		assertEquals("Sample Maker (private), Switzerland: Version=0.16.645, Status=alpha, Created=2016-07-10 03:59:46" + System.lineSeparator()
				+ "Sample Author (private), Switzerland: Version=0.16.645, Status=alpha, Created=2016-07-10 03:59:46" + System.lineSeparator(), buffer.toString());
	}
}
