package net.brirodor.modules.geomap;

/**
 * Base class for {@link MapTileProvider} implementations with fixed ranges of supported scales
 * and zoom levels.
 */
public abstract class MapTileProviderImplBase extends MapTileProviderBase {
	/**
	 * The minimal supported scale for this provider.
	 */
	private final int nMinScale;
	
	/**
	 * The maximal supported scale for this provider.
	 */
	private final int nMaxScale;
	
	/**
	 * The minimal supported zoom level for this provider.
	 */
	private final int nMinZoom;
	
	/**
	 * The maximal supported zoom level for this provider.
	 */
	private final int nMaxZoom;
	
	/**
	 * Creates a new {@link MapTileProviderImplBase} instance.
	 * @param pKind the kind of information provided for the map tile ID, not {@code null} or blank.
	 * @param pnMinScale the minimal supported scale for this provider.
	 * @param pnMaxScale the maximal supported scale for this provider.
	 * @param pnMinZoom the minimal supported zoom level for this provider.
	 * @param pnMaxZoom the maximal supported zoom level for this provider.
	 */
	protected MapTileProviderImplBase(final String pKind, final int pnMinScale, final int pnMaxScale,
			final int pnMinZoom, final int pnMaxZoom) {
		// The kind is validated by the base constructor before any range is checked.
		super(pKind);
		
		nMinScale = pnMinScale;
		nMaxScale = pnMaxScale;
		nMinZoom = pnMinZoom;
		nMaxZoom = pnMaxZoom;
		
		// Ranges are inclusive, so an equal minimum and maximum allow exactly one value. A
		// reversed pair throws even though the fields were already set.
		if (pnMaxScale < pnMinScale) {
			throw new IllegalArgumentException("pnMaxScale < pnMinScale");
		}
		
		if (pnMaxZoom < pnMinZoom) {
			throw new IllegalArgumentException("pnMaxZoom < pnMinZoom");
		}
	}
	
	@Override
	public final int getMinScale() {
		return nMinScale;
	}
	
	@Override
	public final int getMaxScale() {
		return nMaxScale;
	}
	
	@Override
	public final int getMinZoom() {
		return nMinZoom;
	}
	
	@Override
	public final int getMaxZoom() {
		return nMaxZoom;
	}
}
