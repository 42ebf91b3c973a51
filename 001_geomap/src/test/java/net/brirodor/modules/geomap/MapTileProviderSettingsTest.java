/*
 * Checks MapTileProviderSettings. Loading turns known keys into typed fields and leaves the rest
 * as plain properties; saving writes them back behind a header with the setup names sorted.
 * extractSetupSettings lifts one named setup to the top level. It also checks variable expansion
 * and the version line VersionInfo prints. The load helper reads text as ISO-8859-1, the encoding
 * of properties files.
 */
package net.brirodor.modules.geomap;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * Settings files: load, save, setups and variable expansion; and the version line.
 */
class MapTileProviderSettingsTest {
	static MapTileProviderSettings load(String pText) throws IOException {
		final MapTileProviderSettings s = new MapTileProviderSettings();
		s.load(new ByteArrayInputStream(pText.getBytes(StandardCharsets.ISO_8859_1)));
		return s;
	}

	@Test
	void loadSaveAndExtractSetup() throws IOException {
		// SetupNames holds a blank entry and a trailing comma; the saved text shows both dropped
		// and the rest sorted, Day before Night.
		final MapTileProviderSettings s = load("Provider=CacheMemory\nSetting.AllowNetwork=false\nSetting.Zoom=7\n"
				+ "Setting.TileGrid.Visible=true\nSetting.TileGrid.Color=red\nSetting.Center.Longitude=8.5417\n"
				+ "SetupNames=Night, ,Day,\nSetupName=Night\nCacheMemory.Provider=Offline\n"
				+ "Setups.Night.Provider=Offline\nSetups.Night.Setting.Zoom=2\nSetups.Night.Offline.Background=black\nSetups.Day.Provider=OpenStreetMap\n");
		assertEquals("CacheMemory", s.getKind());
		assertFalse(s.isAllowNetworkAccess());
		assertEquals(7, s.getZoom());
		assertTrue(s.isDrawTileGrid());
		assertEquals(Color.RED, s.getTileGridColor());
		assertEquals(8.5417, s.getCenterLongitude(), 1e-9);
		assertEquals("Offline", s.getProperty("CacheMemory.Provider"));
		// Keys read into fields are no longer among the plain properties.
		assertNull(s.getProperty("Setting.Zoom"), "known keys become fields");
		assertEquals("Night", s.getActiveSetup());

		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final Locale locale = Locale.getDefault();
		// The German locale writes numbers with a decimal comma, so reloading to an equal object
		// shows the longitude is saved without the default locale's number format.
		Locale.setDefault(Locale.GERMANY);   // decimal comma
		try {
			s.save(out);
		} finally {
			Locale.setDefault(locale);
		}
		final String text = out.toString(StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("#BriroDor GeoMap Settings"), text);
		assertTrue(text.contains("SetupNames=Day,Night"), text);
		assertEquals(s, load(text));

		// Keys under Setups.Night. lose that prefix and replace the top level, so Provider and
		// Setting.Zoom come from the setup, and CacheMemory.Provider, outside it, is dropped.
		final MapTileProviderSettings night = s.extractSetupSettings("Night");
		assertEquals("Offline", night.getKind());
		assertEquals(2, night.getZoom());
		assertEquals("black", night.getProperty("Offline.Background"));
		assertNull(night.getProperty("CacheMemory.Provider"));
		// The extracted Offline provider fills its tiles with the setup's black background.
		assertEquals(Color.BLACK.getRGB(), new MapTileProviderFactoryImpl().createProvider(night).getMapTile(new MapTileId(1, 1, 0, 0)).getImage().getRGB(0, 0));

		// without a top-level provider the factory takes the active setup
		s.setKind(null);
		s.setActiveSetup("Day");
		assertEquals("OpenStreetMap", new MapTileProviderFactoryImpl().createProvider(s).getKind());
		// A blank name copies every key unchanged, setup keys included.
		assertEquals("OpenStreetMap", s.extractSetupSettings(" ").getProperty("Setups.Day.Provider"), "blank name copies all");
	}

	@Test
	void loadRejectsBadValues() {
		// Latitude 91 is out of range, a zoom that is no number and a malformed escape each fail
		// as IOException.
		assertThrows(IOException.class, () -> load("Setting.Center.Latitude=91"));
		assertThrows(IOException.class, () -> load("Setting.Zoom=seven"));
		assertThrows(IOException.class, () -> load("Provider=\\uZZZZ"));
	}

	@Test
	void expandVariables() {
		final MapTileProviderSettings s = new MapTileProviderSettings();
		final String home = System.getProperty("user.home");
		assertEquals(home + "/tiles", s.expandVariables("${user.home}/tiles"));
		// Unknown or unresolvable variables stay as written rather than failing; file.dir needs a
		// file set first.
		assertEquals("${file.dir}/tiles", s.expandVariables("${file.dir}/tiles"), "no file: left as it is");
		s.setFile(new File(home, "geomap.properties"));
		// file.dir is the absolute folder of the settings file.
		assertEquals(new File(home).getAbsolutePath() + "/tiles", s.expandVariables("${file.dir}/tiles"));
		assertEquals("${no.such.variable}", s.expandVariables("${no.such.variable}"));
		assertNull(s.expandVariables(null));
	}

	@Test
	void versionInfoPrintsTheVersionLine() {
		final PrintStream old = System.out;
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out goes to a buffer and is restored in finally, so later output is not lost.
		System.setOut(new PrintStream(out, true));
		try {
			VersionInfo.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		// Compared after trimming, so the line end does not count.
		assertEquals("Example Maker (private): Version=0.16.645, Status=alpha, Created=2016-07-10 04:05:26", out.toString().trim());
	}
}
