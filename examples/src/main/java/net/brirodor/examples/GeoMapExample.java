package net.brirodor.examples;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.brirodor.modules.geomap.MapPanel;
import net.brirodor.modules.geomap.MapTileProvider;
import net.brirodor.modules.geomap.MapTileProviderFactoryImpl;
import net.brirodor.modules.geomap.MapTileProviderSettings;

/**
 * Example of the map control: a window with a {@link MapPanel} whose tile provider
 * {@link MapTileProviderFactoryImpl} builds from a settings file.
 * <p>
 * Usage: <code>GeoMapExample &lt;settings file&gt; [setup name]</code>; the setup name selects one
 * of the file's <code>SetupNames</code> instead of its <code>SetupName</code>. Drag to pan,
 * double-click (left: in, right: out) or turn the wheel to zoom, middle-click to centre.
 * </p>
 */
public final class GeoMapExample {
	private GeoMapExample() {
	}

	/**
	 * Loads the settings file.
	 * @param pFile the file.
	 * @param pSetup the setup to use, or <code>null</code> for the file's own.
	 * @return the settings.
	 * @throws IOException if the file cannot be read.
	 */
	public static MapTileProviderSettings loadSettings(File pFile, String pSetup) throws IOException {
		final MapTileProviderSettings settings = new MapTileProviderSettings();
		settings.setFile(pFile);
		try (InputStream in = new FileInputStream(pFile)) {
			settings.load(in);
		}
		if (pSetup != null) {
			settings.setActiveSetup(pSetup);
		}
		return settings;
	}

	/**
	 * Creates a map panel showing the provider the settings configure, with their view values.
	 * @param pSettings the settings.
	 * @return the panel; {@link #center(MapPanel, MapTileProviderSettings)} it once it has its size.
	 */
	public static MapPanel createMapPanel(MapTileProviderSettings pSettings) {
		final MapTileProvider provider = new MapTileProviderFactoryImpl().createProvider(pSettings);
		final MapPanel panel = new MapPanel();
		panel.setTileProvider(provider);
		panel.setScale(pSettings.getScale());
		panel.setZoom(pSettings.getZoom());
		panel.setAllowNetworkAccess(pSettings.isAllowNetworkAccess());
		panel.setDrawScaleInfo(pSettings.isDrawScaleInfo());
		panel.setScaleInfoBackground(pSettings.getScaleInfoBackground());
		panel.setScaleInfoFontName(pSettings.getScaleInfoFontName());
		panel.setScaleInfoFontColor(pSettings.getScaleInfoFontColor());
		panel.setDrawTileGrid(pSettings.isDrawTileGrid());
		panel.setTileGridColor(pSettings.getTileGridColor());
		panel.setTileGridFontName(pSettings.getTileGridFontName());
		panel.setTileGridFontColor(pSettings.getTileGridFontColor());
		panel.setTileGridFontShadow(pSettings.getTileGridFontShadow());
		return panel;
	}

	/**
	 * Centres the panel on the position of the settings.
	 * @param pPanel the panel (laid out).
	 * @param pSettings the settings.
	 */
	public static void center(MapPanel pPanel, MapTileProviderSettings pSettings) {
		pPanel.setCenterPosition(pPanel.computePosition(pSettings.getCenterLongitude(), pSettings.getCenterLatitude()));
	}

	/**
	 * Shows the window.
	 * @param pArgs the settings file and optionally a setup name.
	 * @throws IOException if the settings cannot be read.
	 */
	public static void main(String[] pArgs) throws IOException {
		if ((pArgs.length < 1) || (pArgs.length > 2)) {
			System.err.println("usage: GeoMapExample <settings file> [setup name]");
			System.exit(2);
		}
		final MapTileProviderSettings settings = loadSettings(new File(pArgs[0]), (pArgs.length > 1) ? pArgs[1] : null);
		SwingUtilities.invokeLater(() -> {
			final MapPanel panel = createMapPanel(settings);
			final JFrame frame = new JFrame("GeoMap example - " + panel.getTileProvider());
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(panel);
			frame.setSize(800, 600);
			frame.setVisible(true);
			center(panel, settings);
		});
	}
}
