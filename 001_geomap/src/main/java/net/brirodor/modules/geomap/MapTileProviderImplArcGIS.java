package net.brirodor.modules.geomap;

/**
 * Implementation of the interface {@link MapTileProvider} for the ArcGIS Server REST Web-Service.
 */
public final class MapTileProviderImplArcGIS extends MapTileProviderURLBase {
	/**
	 * The kind of information provided by an instance of this class.
	 */
	public static final String KIND = "ArcGIS";
	
	/**
	 * The constant data usage copyright notice.
	 */
	private static final String COPYRIGHT = "Esri, All rights reserved.";
	
	/**
	 * The property key for the URL template.
	 */
	private static final String URL_PROPERTY = "ArcGIS.URL";
	
	/**
	 * The default URL template.
	 */
	private static final String DEFAULT_URL =
			"http://services.arcgisonline.com/ArcGIS/rest/services/World_Topo_Map/" +
					"MapServer/tile/${MapTile.Zoom}/${MapTile.Y}/${MapTile.X}.png";
	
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
	private static final int MIN_ZOOM = 0;
	
	/**
	 * The maximal supported zoom level for this provider.
	 */
	private static final int MAX_ZOOM = 19;

	/**
	 * The fixed size of a single map tile image.
	 */
	private static final int TILE_SIZE = 256;
	
	/**
	 * Creates a new {@link MapTileProviderImplArcGIS} provider instance.
	 * @param pSettings the configuring properties with an optional value for the
	 * key {@value #URL_PROPERTY} containing the URL template; if the property is missing,
	 * a default value will be provided.
	 */
	public MapTileProviderImplArcGIS(final MapTileProviderSettings pSettings) {
		// Scale is fixed at 1 and zoom spans 0 to 19. The default template places the row (Y)
		// before the column (X) in the path.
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
		// Every tile is 256 px regardless of the scale argument.
		return TILE_SIZE;
	}
}
