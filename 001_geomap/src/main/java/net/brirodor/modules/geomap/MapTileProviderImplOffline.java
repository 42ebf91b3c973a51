package net.brirodor.modules.geomap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ColorTool;
import net.brirodor.util.Logger;

/**
 * Offline {@link MapTileProvider} implementation.
 * <p>This map tile provider implementation does not load any image data at all but responds
 * similar to a real map tile provider. The map tile image will be filled with a color, preferably
 * chosen to reflect the expected usage scenario, e.g. to support the visibility of map contents
 * displayed on top of the generated map tile background generated here.</p>
 */
public final class MapTileProviderImplOffline extends MapTileProviderImplBase {
	/**
	 * The provider kind identifier for this implementation.
	 */
	public static final String KIND = "Offline";
	
	/**
	 * Generic logging object.
	 */
	private static final Logger LOG = Logger.getLogger(MapTileProviderImplOffline.class);
	
	/**
	 * The property key for the minimal scale.
	 */
	private static final String MIN_SCALE_PROPERTY = "Offline.MinScale";
	
	/**
	 * The property key for the maximal scale.
	 */
	private static final String MAX_SCALE_PROPERTY = "Offline.MaxScale";
	
	/**
	 * The property key for the minimal zoom level.
	 */
	private static final String MIN_ZOOM_PROPERTY = "Offline.MinZoom";
	
	/**
	 * The property key for the maximal zoom level.
	 */
	private static final String MAX_ZOOM_PROPERTY = "Offline.MaxZoom";
	
	/**
	 * The property key for the map tile size in pixels.
	 */
	private static final String TILE_SIZE_PROPERTY = "Offline.TileSize";
	
	/**
	 * The property key for the map tile background color.
	 */
	private static final String BACKGROUND_PROPERTY = "Offline.Background";
	
	/**
	 * The default minimal scale.
	 */
	private static final int DEFAULT_MIN_SCALE = 0;
	
	/**
	 * The default maximal scale.
	 */
	private static final int DEFAULT_MAX_SCALE = 10;
	
	/**
	 * The default minimal zoom level.
	 */
	private static final int DEFAULT_MIN_ZOOM = 0;
	
	/**
	 * The default maximal zoom level.
	 */
	private static final int DEFAULT_MAX_ZOOM = 20;
	
	/**
	 * The default map tile size in pixels.
	 */
	private static final int DEFAULT_TILE_SIZE = 256;
	
	/**
	 * The default map tile background color.
	 */
	private static final Color DEFAULT_BACKGROUND = Color.GRAY.darker();
	
	/**
	 * The size of the generated map tiles in pixels.
	 */
	private final int nTileSize;
	
	/**
	 * The background color of the generated map tiles.
	 */
	private final Color pBackground;
	
	/**
	 * The cached generated map tile image.
	 */
	private BufferedImage pCachedImage;
	
	/**
	 * Creates a new {@link MapTileProviderImplOffline} instance.
	 * @param pSettings the configuring properties with optional values for the keys
	 * {@value #MIN_SCALE_PROPERTY} (default: {@value #DEFAULT_MIN_SCALE}),
	 * {@value #MAX_SCALE_PROPERTY} (default: {@value #DEFAULT_MAX_SCALE}),
	 * {@value #MIN_ZOOM_PROPERTY} (default: {@value #DEFAULT_MIN_ZOOM}),
	 * {@value #MAX_ZOOM_PROPERTY} (default: {@value #DEFAULT_MAX_ZOOM}),
	 * {@value #TILE_SIZE_PROPERTY} (default: {@value #DEFAULT_TILE_SIZE}), and
	 * {@value #BACKGROUND_PROPERTY} (default: {@link #DEFAULT_BACKGROUND});
	 * when a property value is missing, the corresponding default value will be used.
	 * @throws IllegalArgumentException if an argument does not have a valid value or is {@code null}.
	 */
	public MapTileProviderImplOffline(final MapTileProviderSettings pSettings) {
		// Each bound defaults independently. If the configured maximum ends up below the minimum,
		// the base constructor throws.
		super(KIND,
				readInt(pSettings, MIN_SCALE_PROPERTY, DEFAULT_MIN_SCALE),
				readInt(pSettings, MAX_SCALE_PROPERTY, DEFAULT_MAX_SCALE),
				readInt(pSettings, MIN_ZOOM_PROPERTY, DEFAULT_MIN_ZOOM),
				readInt(pSettings, MAX_ZOOM_PROPERTY, DEFAULT_MAX_ZOOM));
		
		nTileSize = readInt(pSettings, TILE_SIZE_PROPERTY, DEFAULT_TILE_SIZE);
		pBackground =
				ColorTool.parseColor(pSettings.getProperty(BACKGROUND_PROPERTY), DEFAULT_BACKGROUND);
	}
	
	private static int readInt(final MapTileProviderSettings pSettings, final String psKey, final int pnDefault) {
		final String sValue = ArgumentTool.nonEmptyWhenTrimmedOrNull(pSettings.getProperty(psKey));
		
		// Negative values throw and 0 is accepted. Non-numeric text throws NumberFormatException.
		return (sValue == null) ?
			pnDefault : ArgumentTool.nonNegativeValue(Integer.parseInt(sValue), psKey);
	}
	
	@Override
	public final int getTileSize(final int pnScale) {
		return nTileSize;
	}
	
	@Override
	protected final BufferedImage loadMapTileImage(
			final MapTileId pId, final boolean pbAllowLoad, final boolean pbForceTileRefresh) {
		// The ID and both flags are ignored: every request, at any scale or zoom, gets the same
		// image.
		if (LOG.isDebugEnabled()) {
			LOG.debug(getKind() + ": unavailable image for tile ID: " + pId);
		}
		
		// The image is created once on first use, and the same instance is returned afterwards. A
		// change to it therefore shows in every tile.
		BufferedImage pImage = pCachedImage;
		
		if (pImage == null) {
			// The image always uses the configured tile size, whatever the scale in the ID.
			pImage = new BufferedImage(nTileSize, nTileSize, BufferedImage.TYPE_INT_ARGB);
			
			final Graphics2D g = (Graphics2D) pImage.getGraphics();
			try {
				g.setColor(pBackground);
				g.fillRect(0, 0, nTileSize, nTileSize);
			} finally {
				// The graphics context is disposed in finally, so it is released even if painting
				// fails.
				g.dispose();
			}
			
			pCachedImage = pImage;
		}
		
		return pImage;
	}
	
	@Override
	public final boolean isMapTileAvailable(final MapTileId pId) {
		// Generated tiles never count as available, even though getMapTile always returns one.
		return false;
	}
	
	@Override
	public final boolean isAllowPersistentCaching() {
		// This flag passes into every tile built here, so a file cache does not store them.
		return false;
	}
}
