package net.brirodor.modules.geomap;

/**
 * {@link MapTileProvider} implementation for Google Maps.
 */
public final class MapTileProviderImplGoogleMaps extends MapTileProviderURLBase {
	/**
	 * The provider kind identifier for this implementation.
	 */
	public static final String KIND = "GoogleMaps";
	
	/**
	 * The constant data usage copyright notice.
	 */
	private static final String COPYRIGHT = "Google, All rights reserved.";
	
	/**
	 * The property key for the URL template.
	 */
	private static final String URL_PROPERTY = "GoogleMaps.URL";
	
	/**
	 * The default URL template.
	 */
	private static final String DEFAULT_URL =
			"https://mt0.google.com/vt?lyrs=m,t&scale=${MapTile.Scale}&" +
					"z=${MapTile.Zoom}&x=${MapTile.X}&y=${MapTile.Y}&hl=loc";
	
	/**
	 * The minimal supported scale for this provider.
	 */
	private static final int MIN_SCALE = 1;
	
	/**
	 * The maximal supported scale for this provider.
	 */
	private static final int MAX_SCALE = 4;
	
	/**
	 * The minimal supported zoom level for this provider.
	 */
	private static final int MIN_ZOOM = 0;
	
	/**
	 * The maximal supported zoom level for this provider.
	 */
	private static final int MAX_ZOOM = 21;
	
	/**
	 * Creates a new {@link MapTileProviderImplGoogleMaps} provider instance.
	 * @param pSettings the configuring properties with an optional value for the
	 * key {@value #URL_PROPERTY} containing the URL template; if the property is missing,
	 * a default value will be provided.
	 */
	public MapTileProviderImplGoogleMaps(final MapTileProviderSettings pSettings) {
		// Scales 1 to 4 are accepted. The default template passes the scale to the service along
		// with zoom, X and Y.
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
		final int nTileSize;
		
		// The tile edge is 256 px times the scale, so scale 3 gives 768. Scales outside 1 to 4
		// give 1, but getMapTile already rejects them.
		switch (pnScale) {
		case 1:
			nTileSize = 256;
			break;
		case 2:
			nTileSize = 512;
			break;
		case 3:
			nTileSize = 768;
			break;
		case 4:
			nTileSize = 1024;
			break;
		default:
			nTileSize = 1;
			break;
		}
		
		return nTileSize;
	}
}
