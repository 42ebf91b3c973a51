/*
 * Builds the example's map panel from the shipped settings file, pointed at a local server started
 * by MapTileServerStandIn. It checks centring, painting, dragging and zooming against tiles
 * fetched straight from that server. tilePixel maps a map pixel to a zoom/x/y tile path and caches
 * each downloaded tile by that path. paint renders the panel into an image off screen.
 */
package net.brirodor.examples;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import net.brirodor.modules.geomap.MapPanel;
import net.brirodor.modules.geomap.MapTileProviderSettings;
import net.brirodor.stubs.MapTileServerStandIn;

/**
 * The example's map panel, built from the shipped settings file pointed at the stand-in.
 */
class GeoMapExampleTest {
	final Map<String, BufferedImage> tiles = new HashMap<String, BufferedImage>();

	/**
	 * Tiles are 256 pixels square: map pixel (1000, 300) at zoom 3 reads tile /3/3/1.png at (232,
	 * 44).
	 */
	int tilePixel(String pBase, int pZoom, int pMapX, int pMapY) throws Exception {
		final String path = "/" + pZoom + "/" + (pMapX / 256) + "/" + (pMapY / 256) + ".png";
		if (!tiles.containsKey(path)) {
			tiles.put(path, ImageIO.read(new URL(pBase + path)));
		}
		return tiles.get(path).getRGB(pMapX % 256, pMapY % 256);
	}

	static BufferedImage paint(MapPanel pPanel) {
		final BufferedImage image = new BufferedImage(pPanel.getWidth(), pPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = image.createGraphics();
		pPanel.paint(g);
		g.dispose();
		return image;
	}

	static void mouse(MapPanel pPanel, int pId, int pX, int pY, int pClicks) {
		pPanel.dispatchEvent(new MouseEvent(pPanel, pId, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, pX, pY, pClicks, false, MouseEvent.BUTTON1));
	}

	@Test
	void showsTheStandInMapAndPansAndZooms(@TempDir Path pDir) throws Exception {
		final HttpServer server = MapTileServerStandIn.start(0);
		try {
			final String base = "http://127.0.0.1:" + server.getAddress().getPort();
			final File file = pDir.resolve("geomap.properties").toFile();
			// Replaces the file's fixed local URL with the server's base URL, which carries the
			// free port it was given.
			Files.writeString(file.toPath(), Files.readString(Path.of("geomap-example.properties"), StandardCharsets.ISO_8859_1)
					.replace("http://127.0.0.1:8080", base), StandardCharsets.ISO_8859_1);
			final MapTileProviderSettings settings = GeoMapExample.loadSettings(file, null);
			final MapPanel panel = GeoMapExample.createMapPanel(settings);
			assertEquals("CacheMemory( CacheFile( OpenStreetMap ) )", panel.getTileProvider().toString());
			panel.setSize(800, 600);
			GeoMapExample.center(panel, settings);
			final Point2D.Double center = panel.getLongitudeLatitude(panel.getCenterPosition());
			assertEquals(8.54, center.x, 0.5);
			assertEquals(47.38, center.y, 0.5);

			BufferedImage image = paint(panel);
			final Point mp = panel.getMapPosition();
			// mp is the map pixel at the panel's top-left corner, so the panel must show the zoom
			// 3 tile pixels unscaled.
			assertEquals(tilePixel(base, 3, mp.x + 400, mp.y + 200), image.getRGB(400, 200));
			int copyrightPixels = 0;
			for (int x = 500; x < 790; x++) {
				if (image.getRGB(x, 585) != tilePixel(base, 3, mp.x + x, mp.y + 585)) {
					copyrightPixels++;
				}
			}
			assertTrue(copyrightPixels > 20, "copyright line drawn");

			mouse(panel, MouseEvent.MOUSE_PRESSED, 100, 100, 1);
			mouse(panel, MouseEvent.MOUSE_DRAGGED, 60, 80, 0);
			mouse(panel, MouseEvent.MOUSE_RELEASED, 60, 80, 1);
			// Dragging the mouse by (-40, -20) moves the map position by (+40, +20).
			assertEquals(new Point(mp.x + 40, mp.y + 20), panel.getMapPosition());

			// A left double click zooms in one level; the later wheel turn of one unit zooms back
			// out to 3.
			mouse(panel, MouseEvent.MOUSE_CLICKED, 60, 80, 2);
			assertEquals(4, panel.getZoom());
			image = paint(panel);
			final Point mp4 = panel.getMapPosition();
			assertEquals(tilePixel(base, 4, mp4.x + 400, mp4.y + 200), image.getRGB(400, 200));

			panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 60, 80, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
			assertEquals(3, panel.getZoom());

			// scale markers asked for before any provider is set: the panel still paints
			final MapPanel empty = new MapPanel();
			empty.setSize(100, 100);
			empty.setDrawScaleInfo(true);
			paint(empty);
		} finally {
			server.stop(0);
		}
	}
}
