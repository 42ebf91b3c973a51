package net.brirodor.modules.geomap;

import net.brirodor.util.ReplacementMapper;

/**
 * Tile provider addressing tiles by quad key rather than by separate X and Y. Zoom starts at 1
 * because zoom 0 would give an empty key.
 */
public final class MapTileProviderImplBingMaps extends MapTileProviderURLBase {
	/**
	 * The kind of information provided by an instance of this class.
	 */
	public static final String KIND = "BingMaps";
	
	/**
	 * The constant data usage copyright notice.
	 */
	private static final String COPYRIGHT = "Microsoft, All rights reserved.";
	
	/**
	 * The property key for the URL template.
	 */
	private static final String URL_PROPERTY = "BingMaps.URL";
	
	/**
	 * The default URL template.
	 */
	private static final String DEFAULT_URL =
			"http://t0.tiles.virtualearth.net/tiles/a${MapTile.QuadKey}.jpeg?g=1&mkt=en-US";
	
	/**
	 * The minimal supported scale for this provider.
	 */
	private static final int MIN_SCALE = 1;
	
	/**
	 * The maximal supported scale for this provider.
	 */
	private static final int MAX_SCALE = 1;
	
	/**
	 * The minimal supported zoom level for this provider.
	 */
	private static final int MIN_ZOOM = 1;
	
	/**
	 * The maximal supported zoom level for this provider.
	 */
	private static final int MAX_ZOOM = 23;
	
	/**
	 * The fixed size of a single map tile image.
	 */
	private static final int TILE_SIZE = 256;
	
	/**
	 * Creates a new {@link MapTileProviderImplBingMaps} provider instance.
	 * @param pSettings the configuring properties with an optional value for the
	 * key {@value #URL_PROPERTY} containing the URL template; if the property is missing,
	 * a default value will be provided.
	 */
	public MapTileProviderImplBingMaps(final MapTileProviderSettings pSettings) {
		super(
				KIND, MIN_SCALE, MAX_SCALE, MIN_ZOOM, MAX_ZOOM,
				pSettings.getProperty(URL_PROPERTY, DEFAULT_URL));
	}
	
	@Override
	public final String getCopyright() {
		return COPYRIGHT;
	}
	
	@Override
	public final int getTileSize(final int pnScale) {
		return TILE_SIZE;
	}
	
	@Override
	protected void setupVariables(final ReplacementMapper pMapper, final MapTileId pId) {
		// The default template references only ${MapTile.QuadKey}.
		pMapper.setVariable("MapTile.QuadKey", quadKey(pId.getX(), pId.getY(), pId.getZoom()));
	}
	
	/**
	 * Builds the quad key of a tile: one digit per zoom level, from the highest bit down,
	 * combining the X bit (+1) and the Y bit (+2).
	 */
	private static String quadKey(final int pnTileX, final int pnTileY, final int pnZoom) {
		final StringBuilder pQuadKey = new StringBuilder();
		
		// Digits run from the most significant bit down, and bits of X and Y above the zoom are
		// ignored. Example: X 3, Y 5, zoom 3 gives "213".
		for (int n = pnZoom; n > 0; --n) {
			char c = '0';
			final int nMask = 1 << (n - 1);
			
			if (0 != (pnTileX & nMask)) {
				++c;
			}
			
			if (0 != (pnTileY & nMask)) {
				++c;
				++c;
			}
			
			pQuadKey.append(c);
		}
		
		return pQuadKey.toString();
	}
}
