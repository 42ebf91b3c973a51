/*
 * Builds tile providers through MapTileProviderFactoryImpl from settings given as key/value pairs,
 * and runs them against a local HTTP tile server started once on a free port. The tests cover URL
 * templates with ${MapTile.*} variables, and what a URL provider does without network, outside the
 * map or on errors. They also cover a file cache that keeps serving after its server stops and a
 * memory cache with age and size limits. The rest check the offline provider, bad settings, and
 * the conversion between coordinates and tile pixels.
 */
package net.brirodor.modules.geomap;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import net.brirodor.stubs.MapTileServerStandIn;

/**
 * Tile providers built by the factory from settings, against the tile server stand-in.
 */
class MapTileProvidersTest {
	/**
	 * Shared by all tests; started in start and stopped in stop.
	 */
	static HttpServer server;
	static String base;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the system pick a free port, read back from the server's address.
		server = MapTileServerStandIn.start(0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/**
	 * Even indexes are keys, the next index the value; they go into the plain properties, not
	 * typed fields.
	 */
	static MapTileProviderSettings settings(String... pKeyValues) {
		final MapTileProviderSettings s = new MapTileProviderSettings();
		for (int i = 0; i < pKeyValues.length; i += 2) {
			s.getProperties().setProperty(pKeyValues[i], pKeyValues[i + 1]);
		}
		return s;
	}

	static MapTileProvider provider(String... pKeyValues) {
		return new MapTileProviderFactoryImpl().createProvider(settings(pKeyValues));
	}

	/**
	 * Compares the width, then each pixel's ARGB value over the expected image's area.
	 */
	static void assertSameImage(BufferedImage pExpected, BufferedImage pActual) {
		assertEquals(pExpected.getWidth(), pActual.getWidth());
		for (int y = 0; y < pExpected.getHeight(); y++) {
			for (int x = 0; x < pExpected.getWidth(); x++) {
				assertEquals(pExpected.getRGB(x, y), pActual.getRGB(x, y), "pixel " + x + "," + y);
			}
		}
	}

	@Test
	void eachUrlProviderFetchesItsTemplate() throws Exception {
		// The tile the server serves for zoom 3, column 4, row 2; every provider kind must return
		// the same pixels.
		final BufferedImage expected = ImageIO.read(new URL(base + "/3/4/2.png"));
		// Each kind with a template whose placeholders, the quad key included, must resolve to an
		// address the server answers with that tile.
		final String[][] kinds = {
				{ "OpenStreetMap", "/osm/${MapTile.Zoom}/${MapTile.X}/${MapTile.Y}.png" },
				{ "GoogleMaps", "/vt?lyrs=m,t&scale=${MapTile.Scale}&z=${MapTile.Zoom}&x=${MapTile.X}&y=${MapTile.Y}&hl=loc" },
				{ "BingMaps", "/tiles/a${MapTile.QuadKey}.png?g=1" },
				{ "YandexMaps", "/tiles?l=map&z=${MapTile.Zoom}&x=${MapTile.X}&y=${MapTile.Y}&lang=en-US" },
				{ "ArcGIS", "/MapServer/tile/${MapTile.Zoom}/${MapTile.Y}/${MapTile.X}.png" } };
		for (String[] kind : kinds) {
			final MapTileProvider p = provider("Provider", kind[0], kind[0] + ".URL", base + kind[1]);
			assertEquals(kind[0], p.getKind());
			// The flags mean network allowed and no forced refresh, as the later tests show.
			assertSameImage(expected, p.getMapTile(new MapTileId(1, 3, 4, 2), true, false).getImage());
		}
		// Google's scale 2 doubles the tile size
		final MapTileProvider google = provider("Provider", "GoogleMaps", "GoogleMaps.URL", base + kinds[1][1]);
		// Scale 2 gets a 512-pixel tile, twice the 256 of scale 1.
		assertEquals(512, google.getMapTile(new MapTileId(2, 3, 4, 2), true, false).getImage().getWidth());
	}

	@Test
	void urlProviderFetchesNothingWithoutNetworkOutsideTheMapOrOnErrors() {
		final MapTileProvider p = provider("Provider", "OpenStreetMap", "OpenStreetMap.URL", base + "/${MapTile.Zoom}/${MapTile.X}/${MapTile.Y}.png");
		// With network not allowed, a URL provider returns null.
		assertNull(p.getMapTile(new MapTileId(1, 3, 4, 2), false, false));
		assertNull(p.getMapTile(new MapTileId(1, 3, 4, 2), false), "two-argument form");
		// Zoom 3 has 2^3 = 8 columns, 0 to 7, so column 8 lies outside the map.
		assertNull(p.getMapTile(new MapTileId(1, 3, 8, 2), true, false));
		assertNull(p.getMapTile(new MapTileId(1, 19, 0, 0), true, false), "zoom above MaxZoom");
		// A 404 answer or an unknown template variable gives null rather than an exception.
		assertNull(provider("Provider", "OpenStreetMap", "OpenStreetMap.URL", base + "/none/${MapTile.X}").getMapTile(new MapTileId(1, 3, 4, 2)), "404");
		assertNull(provider("Provider", "OpenStreetMap", "OpenStreetMap.URL", base + "/${MapTile.Unknown}.png").getMapTile(new MapTileId(1, 3, 4, 2)), "unknown variable");
	}

	@Test
	void cacheFileStoresTilesAndServesThemWithTheServerStopped(@TempDir Path pDir) throws Exception {
		final HttpServer own = MapTileServerStandIn.start(0);
		// CacheFile wraps the URL provider and stores png tiles below the settings file's folder;
		// it has its own server so stopping it affects no other test.
		final MapTileProviderSettings s = settings("Provider", "CacheFile", "CacheFile.Provider", "OpenStreetMap", "CacheFile.Format", "png",
				"CacheFile.Directory", "${file.dir}/cache",
				"OpenStreetMap.URL", "http://127.0.0.1:" + own.getAddress().getPort() + "/${MapTile.Zoom}/${MapTile.X}/${MapTile.Y}.png");
		s.setFile(pDir.resolve("geomap.properties").toFile());
		final MapTileId id = new MapTileId(1, 5, 26, 10);
		final MapTile fetched = new MapTileProviderFactoryImpl().createProvider(s).getMapTile(id);
		// A tile fetched from the network may be stored persistently.
		assertTrue(fetched.isAllowPersistentCaching());
		// z plus the two-digit zoom, -s plus the scale, then row and column as six lower-case hex
		// digits: row 10 is 00000a, column 26 is 00001a.
		final File file = pDir.resolve("cache/z05-s1/y00000a/x00001a.png").toFile();
		assertTrue(file.isFile());
		own.stop(0);

		// A new provider from the same settings now has only the files to go on.
		final MapTileProvider cache = new MapTileProviderFactoryImpl().createProvider(s);
		assertTrue(cache.isMapTileAvailable(id));
		final MapTile cached = cache.getMapTile(id);
		// A tile read from the file is not offered for persistent caching again and carries the
		// file's modification time.
		assertFalse(cached.isAllowPersistentCaching(), "read from the file");
		assertEquals(file.lastModified(), cached.getTimeStamp());
		assertSameImage(fetched.getImage(), cached.getImage());
		// A tile not on disk, with the server stopped, gives null.
		assertNull(cache.getMapTile(new MapTileId(1, 5, 27, 10)), "not cached, server stopped");
	}

	@Test
	void cacheMemoryServesRepeatedTilesAndRefetchesOldOnes() throws Exception {
		final String url = base + "/${MapTile.Zoom}/${MapTile.X}/${MapTile.Y}.png";
		final MapTileId a = new MapTileId(1, 2, 0, 0);
		final MapTileProvider p = provider("Provider", "CacheMemory", "CacheMemory.Provider", "OpenStreetMap", "OpenStreetMap.URL", url);
		final MapTile tile = p.getMapTile(a);
		// A repeat request returns the same object from memory; a forced refresh fetches anew.
		assertSame(tile, p.getMapTile(a));
		assertNotSame(tile, p.getMapTile(a, true, true), "forced refresh");

		final MapTileProvider aged = provider("Provider", "CacheMemory", "CacheMemory.Provider", "OpenStreetMap", "OpenStreetMap.URL", url,
				"CacheMemory.MaxAge", "1ms");
		final MapTile old = aged.getMapTile(a);
		Thread.sleep(20);
		assertNotSame(old, aged.getMapTile(a));
	}

	@Test
	void cacheMemoryDropsTheLeastRecentlyUsedTile() {
		// SizeLimit 2: after a, b, a again and then c, b is least recently used and dropped while
		// a stays.
		final MapTileProvider p = provider("Provider", "CacheMemory", "CacheMemory.Provider", "OpenStreetMap", "CacheMemory.SizeLimit", "2",
				"OpenStreetMap.URL", base + "/${MapTile.Zoom}/${MapTile.X}/${MapTile.Y}.png");
		final MapTileId a = new MapTileId(1, 2, 0, 0);
		final MapTileId b = new MapTileId(1, 2, 1, 0);
		final MapTile tileA = p.getMapTile(a);
		final MapTile tileB = p.getMapTile(b);
		p.getMapTile(a);
		p.getMapTile(new MapTileId(1, 2, 2, 0));
		assertSame(tileA, p.getMapTile(a));
		assertNotSame(tileB, p.getMapTile(b));
	}

	@Test
	void offlineGivesTilesOfTheConfiguredSizeAndColour() {
		// Offline draws tiles itself in the given size and colour, needs no network, and stops at
		// MaxZoom 5.
		final MapTileProvider p = provider("Provider", "Offline", "Offline.TileSize", "64", "Offline.Background", "red", "Offline.MaxZoom", "5");
		final MapTile tile = p.getMapTile(new MapTileId(1, 4, 3, 7), false, false);
		assertEquals(64, tile.getImage().getWidth());
		assertEquals(64, p.getTileSize(1));
		// The far corner pixel carries the background colour.
		assertEquals(Color.RED.getRGB(), tile.getImage().getRGB(63, 63));
		assertFalse(tile.isAllowPersistentCaching());
		assertNull(p.getMapTile(new MapTileId(1, 6, 0, 0)), "zoom above Offline.MaxZoom");
	}

	@Test
	void factoryAndCachesRejectBadSettings() {
		// An unknown kind, no Provider at all, bad MaxAge text, a too large SizeLimit and a
		// negative tile size each throw IllegalArgumentException from createProvider.
		assertThrows(IllegalArgumentException.class, () -> provider("Provider", "Atlas"));
		assertThrows(IllegalArgumentException.class, () -> provider());
		assertThrows(IllegalArgumentException.class, () -> provider("Provider", "CacheMemory", "CacheMemory.Provider", "Offline", "CacheMemory.MaxAge", "soon"));
		assertThrows(IllegalArgumentException.class, () -> provider("Provider", "CacheMemory", "CacheMemory.Provider", "Offline", "CacheMemory.SizeLimit", "9000"));
		assertThrows(IllegalArgumentException.class, () -> provider("Provider", "Offline", "Offline.TileSize", "-1"));
	}

	@Test
	void coordinatesOfZurich() {
		final MapTileProvider p = provider("Provider", "OpenStreetMap");
		// At zoom 10 there are 1024 columns; (8.5417 + 180) / 360 × 1024 ≈ 536.3 gives column 536,
		// and the Web Mercator tile formula gives row 358.6, so row 358.
		final MapTileId id = p.coordsToTileId(8.5417, 47.3769, 10, 1);
		assertEquals(new MapTileId(1, 10, 536, 358), id);
		// Pixel positions are tile positions times the 256-pixel tile size at scale 1.
		final Point px = p.coordsToPixel(8.5417, 47.3769, 10, 1);
		assertEquals(536, px.x / 256);
		assertEquals(358, px.y / 256);
		final Point2D.Double back = p.pixelToCoords(px.x, px.y, 10, 1);
		// Going back from a whole pixel loses less than a pixel, within 0.002 degrees.
		assertEquals(8.5417, back.x, 0.002);
		assertEquals(47.3769, back.y, 0.002);
		// Pixel 0,0 at zoom 0 is the north-west corner: longitude −180 and latitude about 85.0511,
		// where Mercator tiles end.
		final Point2D.Double corner = p.pixelToCoords(0, 0, 0, 1);
		assertEquals(-180.0, corner.x, 1e-9);
		assertEquals(85.0511, corner.y, 1e-4);
	}
}
