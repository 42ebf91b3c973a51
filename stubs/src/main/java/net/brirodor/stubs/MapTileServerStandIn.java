// STAND-IN for the outside map tile servers, which cannot be reached here; not part of the product.
package net.brirodor.stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the outside map tile servers (OpenStreetMap, Google Maps, Bing Maps, Yandex Maps,
 * ArcGIS), which cannot be reached here. It is not part of the product.
 * <p>
 * A small HTTP server on 127.0.0.1 that answers each tile request in the URL forms of those
 * servers with an image it draws for the requested tile: a background shaded by latitude, the
 * lines of longitude and latitude, the tile's zoom/x/y and its longitude/latitude bounds (Web
 * Mercator). Accepted requests (any path prefix):
 * </p>
 * <ul>
 * <li><code>.../tiles/a&lt;quadkey&gt;.jpeg</code> (Bing quad key),</li>
 * <li><code>...?z=Z&amp;x=X&amp;y=Y[&amp;scale=S]</code> (Google, Yandex),</li>
 * <li><code>.../MapServer/tile/Z/Y/X.png</code> (ArcGIS, row before column),</li>
 * <li><code>.../Z/X/Y.png</code> (OpenStreetMap).</li>
 * </ul>
 * <p>
 * The image is a JPEG for paths ending in <code>.jpeg</code> or <code>.jpg</code>, else a PNG; its
 * size is 256 pixels times the scale. Unknown forms and tiles outside the map get 404.
 * Start: <code>java -cp stubs/target/stubs-1.0-SNAPSHOT.jar net.brirodor.stubs.MapTileServerStandIn 8080</code>
 * </p>
 */
public final class MapTileServerStandIn {
	private static final Pattern QUAD_KEY = Pattern.compile("/tiles/a([0-3]+)\\.\\w+$");

	private static final Pattern ARCGIS = Pattern.compile("/MapServer/tile/(\\d+)/(\\d+)/(\\d+)(\\.\\w+)?$");

	private static final Pattern ZXY = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)(\\.\\w+)?$");

	private MapTileServerStandIn() {
	}

	/**
	 * Starts the stand-in.
	 * @param pArgs the port to listen on (0 for a free one).
	 * @throws IOException if the server cannot start.
	 */
	public static void main(String[] pArgs) throws IOException {
		if (pArgs.length != 1) {
			System.err.println("usage: MapTileServerStandIn <port>");
			System.exit(2);
		}
		final HttpServer server = start(Integer.parseInt(pArgs[0]));
		System.out.println("map tile server stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	/**
	 * Starts the stand-in on 127.0.0.1.
	 * @param pPort the port (0 for a free one, see <code>getAddress().getPort()</code>).
	 * @return the running server (stop it with <code>stop(0)</code>).
	 * @throws IOException if the server cannot start.
	 */
	public static HttpServer start(int pPort) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
		server.createContext("/", MapTileServerStandIn::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange pExchange) throws IOException {
		try {
			final String path = pExchange.getRequestURI().getPath();
			final int[] tile = parseTile(path, pExchange.getRequestURI().getRawQuery());
			final int count = ((tile == null) || (tile[0] > 30)) ? 0 : (1 << tile[0]);
			if ((count == 0) || (tile[1] >= count) || (tile[2] >= count) || (tile[3] < 1) || (tile[3] > 4)) {
				pExchange.sendResponseHeaders(404, -1);
				return;
			}
			final boolean jpeg = path.endsWith(".jpeg") || path.endsWith(".jpg");
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(drawTile(tile[0], tile[1], tile[2], tile[3]), jpeg ? "jpeg" : "png", bytes);
			pExchange.getResponseHeaders().set("Content-Type", jpeg ? "image/jpeg" : "image/png");
			pExchange.sendResponseHeaders(200, bytes.size());
			try (OutputStream out = pExchange.getResponseBody()) {
				bytes.writeTo(out);
			}
		} finally {
			pExchange.close();
		}
	}

	/**
	 * @return zoom, x, y and scale of the requested tile, or <code>null</code> for an unknown form.
	 */
	static int[] parseTile(String pPath, String pQuery) {
		Matcher m = QUAD_KEY.matcher(pPath);
		if (m.find()) {
			final String key = m.group(1);
			int x = 0;
			int y = 0;
			for (int i = 0; i < key.length(); i++) {
				final int digit = key.charAt(i) - '0';
				x = (x << 1) | (digit & 1);
				y = (y << 1) | (digit >> 1);
			}
			return new int[] { key.length(), x, y, 1 };
		}
		if (pQuery != null) {
			final Map<String, String> params = new HashMap<String, String>();
			for (String param : pQuery.split("&")) {
				final int eq = param.indexOf('=');
				if (eq > 0) {
					params.put(param.substring(0, eq), param.substring(eq + 1));
				}
			}
			if (params.containsKey("z") && params.containsKey("x") && params.containsKey("y")) {
				try {
					return new int[] { Integer.parseInt(params.get("z")), Integer.parseInt(params.get("x")), Integer.parseInt(params.get("y")),
							Integer.parseInt(params.getOrDefault("scale", "1")) };
				} catch (NumberFormatException ex) {
					return null;
				}
			}
		}
		m = ARCGIS.matcher(pPath);
		if (m.find()) {
			return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)), 1 };
		}
		m = ZXY.matcher(pPath);
		if (m.find()) {
			return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), 1 };
		}
		return null;
	}

	/**
	 * Draws a tile.
	 * @param pZoom the zoom level (0..30).
	 * @param pX the tile column.
	 * @param pY the tile row.
	 * @param pScale the scale (tile size 256 times the scale).
	 * @return the image.
	 */
	static BufferedImage drawTile(int pZoom, int pX, int pY, int pScale) {
		final int size = 256 * pScale;
		final double count = 1L << pZoom;
		final BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			// background: one shade per latitude of each pixel row
			for (int row = 0; row < size; row++) {
				final double lat = latitude((pY + (row + 0.5) / size) / count);
				g.setColor(Color.getHSBColor((float) (0.15 + 0.35 * Math.abs(lat) / 90.0), 0.35f, 0.95f));
				g.fillRect(0, row, size, 1);
			}
			// lines of longitude and latitude, four per tile side
			final double step = 90.0 / count;
			g.setColor(new Color(90, 110, 160));
			for (int i = 0; i < 4; i++) {
				final int px = i * size / 4;
				g.drawLine(px, 0, px, size);
			}
			final double top = latitude(pY / count);
			final double bottom = latitude((pY + 1) / count);
			for (double lat = Math.floor(bottom / step) * step; lat <= top; lat += step) {
				final int py = (int) Math.round(((mercatorY(lat) * count) - pY) * size);
				g.drawLine(0, py, size, py);
			}
			g.setColor(Color.DARK_GRAY);
			g.drawRect(0, 0, size - 1, size - 1);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 18 * pScale));
			g.drawString("z" + pZoom + " x" + pX + " y" + pY, 12 * pScale, 40 * pScale);
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12 * pScale));
			final double west = pX / count * 360.0 - 180.0;
			g.drawString(String.format("lon %.4f .. %.4f", west, west + 360.0 / count), 12 * pScale, 64 * pScale);
			g.drawString(String.format("lat %.4f .. %.4f", bottom, top), 12 * pScale, 82 * pScale);
			g.drawString("tile server stand-in", 12 * pScale, size - 14 * pScale);
		} finally {
			g.dispose();
		}
		return image;
	}

	/**
	 * @param pY the Web Mercator row as a fraction of the map height (0 = north edge).
	 * @return the latitude in degrees.
	 */
	private static double latitude(double pY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * pY))));
	}

	/**
	 * @param pLatitude the latitude in degrees.
	 * @return the Web Mercator row as a fraction of the map height (0 = north edge).
	 */
	private static double mercatorY(double pLatitude) {
		final double rad = Math.toRadians(pLatitude);
		return (1.0 - Math.log(Math.tan(rad) + 1.0 / Math.cos(rad)) / Math.PI) / 2.0;
	}
}
