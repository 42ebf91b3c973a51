package net.brirodor.modules.geomap;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import net.brirodor.util.ArgumentTool;

/**
 * Base class for {@link MapTileProvider} implementations.
 */
public abstract class MapTileProviderBase implements MapTileProvider {
	/**
	 * The kind of information provided for the map tile ID.
	 */
	private final String kind;
	
	/**
	 * Creates a new {@link MapTileProviderBase} instance.
	 * @param pKind the kind of information provided for the map tile ID,
	 * not {@code null} or blank.
	 */
	protected MapTileProviderBase(final String pKind) {
		kind = ArgumentTool.nonEmptyWhenTrimmed(pKind, "pKind");
	}
	
	@Override
	public final String getKind() {
		return kind;
	}
	
	@Override
	public String getCopyright() {
		return null;
	}
	
	@Override
	public abstract int getMinScale();
	
	@Override
	public abstract int getMaxScale();
	
	@Override
	public abstract int getMinZoom();
	
	@Override
	public abstract int getMaxZoom();
	
	@Override
	public final int getTileCount(final int pnZoom) {
		// Tiles per side of the square world grid: zoom 0 gives 1, zoom 3 gives 8. The shift
		// yields a positive count only for zoom 0 to 30.
		return 1 << pnZoom;
	}
	
	@Override
	public abstract int getTileSize(final int pnScale);
	
	@Override
	public final MapTileId coordsToTileId(
			final double pnLongitude, final double pnLatitude, final int pnZoom, final int pnScale) {
		// A tile size of 1 makes each point one whole tile, so the result is the tile column and
		// row; the scale only labels the ID and does not change the indices.
		final Point pTile = coordsToPoint(pnLongitude, pnLatitude, pnZoom, 1);
		
		return new MapTileId(pnScale, pnZoom, pTile.x, pTile.y);
	}
	
	@Override
	public final Point coordsToPixel(
			final double pnLongitude, final double pnLatitude, final int pnZoom, final int pnScale) {
		return coordsToPoint(pnLongitude, pnLatitude, pnZoom, getTileSize(pnScale));
	}
	
	/**
	 * Converts a geographic position to the corresponding point coordinates on the world map.
	 * @param pnLongitude the longitude in degrees.
	 * @param pnLatitude the latitude in degrees.
	 * @param pnZoom the zoom level.
	 * @param pnTileSize the tile size in pixels per side.
	 * @return the point coordinates on a rectangular world map.
	 */
	private Point coordsToPoint(
			final double pnLongitude, final double pnLatitude, final int pnZoom, final int pnTileSize) {
		final double nTileCount = getTileCount(pnZoom);
		final double nPointCount = pnTileSize * nTileCount;
		
		final double nNormalizedLongitude = normalizeLongitude(pnLongitude);
		// Longitude -180 maps to x 0 and longitude 0 to half the width; with 512 points (zoom 1,
		// 256 px) longitude 90 gives 384. Longitude 180 survives normalizing and gives x equal to
		// the point count.
		final int nX = (int) Math.floor((nNormalizedLongitude + 180.0) / 360.0 * nPointCount);
		
		// Mercator projection: y grows from the top (north) to the bottom (south)
		final double nLatitudeRad = Math.toRadians(pnLatitude);
		// ln(tan φ + sec φ) is the Mercator ordinate. It is 0 at the equator and reaches ±π near
		// ±85.05°, the edges of the square map, so latitudes beyond that land outside 0 to point
		// count - 1.
		final double nF = Math.log(Math.tan(nLatitudeRad) + 1.0 / Math.cos(nLatitudeRad));
		final int nY = (int) Math.floor((1.0 - nF / Math.PI) / 2.0 * nPointCount);
		
		return new Point(nX, nY);
	}
	
	@Override
	public final Point2D.Double pixelToCoords(
			final int pnX, final int pnY, final int pnZoom, final int pnScale) {
		final int nTileCount = getTileCount(pnZoom);
		final int nTileSize = getTileSize(pnScale);
		// The cast makes the product a double, so 1024 px at zoom 22 (2^32 points) does not
		// overflow int.
		final double nPointCount = (double) nTileSize * nTileCount;
		
		// [0 .. nPointCount] -> [-180; 180]
		final double nLongitude = normalizeLongitude(pnX / nPointCount * 360.0 - 180.0);
		
		// inverse Mercator projection: top (north) to bottom (south)
		final double nC0 = Math.PI;
		final double nC1 = 2.0 * Math.PI;
		// Maps y 0 to π and y = point count to -π. atan(sinh(a)) inverts the forward formula, so y
		// at half the point count gives latitude 0.
		final double nA = nC0 - nC1 * pnY / nPointCount;
		final double nLatitude = Math.toDegrees(Math.atan(Math.sinh(nA)));
		
		return new Point2D.Double(nLongitude, nLatitude);
	}
	
	/**
	 * Normalizes a longitude degree value to the interval {@code [-180; 180]}.
	 * @param pnLongitude the original longitude value.
	 * @return the normalized longitude value.
	 */
	private static double normalizeLongitude(final double pnLongitude) {
		double nNormalizedLongitude = pnLongitude;
		
		// Both ends stay inclusive: 540 becomes 180, -540 becomes -180, and ±180 are returned
		// unchanged.
		while (nNormalizedLongitude < -180) {
			nNormalizedLongitude += 360;
		}
		
		while (nNormalizedLongitude > 180) {
			nNormalizedLongitude -= 360;
		}
		
		return nNormalizedLongitude;
	}
	
	@Override
	public final MapTile getMapTile(final MapTileId pId) {
		return getMapTile(pId, true, false);
	}
	
	@Override
	public final MapTile getMapTile(final MapTileId pId, final boolean pbAllowLoad) {
		return getMapTile(pId, pbAllowLoad, false);
	}
	
	@Override
	public final MapTile getMapTile(
			final MapTileId pId, final boolean pbAllowLoad, final boolean pbForceTileRefresh) {
		// A null ID, or a scale or zoom outside the inclusive provider ranges, yields null without
		// reaching doGetMapTile.
		if (pId != null) {
			final int nScale = pId.getScale();
			if ((nScale >= getMinScale()) && (nScale <= getMaxScale())) {
				final int nZoom = pId.getZoom();
				if ((nZoom >= getMinZoom()) && (nZoom <= getMaxZoom())) {
					return doGetMapTile(pId, pbAllowLoad, pbForceTileRefresh);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Executes the actual operation to create or retrieve the {@link MapTile} for the given
	 * {@link MapTileId}.
	 * <p>The default implementation asks {@link #loadMapTileImage(MapTileId, boolean, boolean)} for
	 * the image and wraps it into a new {@link MapTile}; if no image is provided,
	 * {@code null} is returned.</p>
	 * @param pId {@inheritDoc}
	 * @param pbAllowLoad {@inheritDoc}
	 * @param pbForceTileRefresh {@inheritDoc}
	 * @return {@inheritDoc}
	 */
	protected MapTile doGetMapTile(final MapTileId pId, final boolean pbAllowLoad, final boolean pbForceTileRefresh) {
		final BufferedImage pImage = loadMapTileImage(pId, pbAllowLoad, pbForceTileRefresh);
		
		// The tile is stamped with its creation time, which the cache age check compares against.
		// It also takes this provider's persistent-caching flag.
		return (pImage == null) ? null : (new MapTile(pId, pImage, System.currentTimeMillis(), isAllowPersistentCaching()));
	}
	
	/**
	 * @param pId the ID of the map tile to load.
	 * @param pbAllowLoad flag indicating whether to allow data loading via network or disk access.
	 * @param pbForceTileRefresh flag indicating whether the tile should be refreshed.
	 * @return the loaded or constructed map tile; maybe {@code null} if unknown or unsupported.
	 */
	protected BufferedImage loadMapTileImage(
			final MapTileId pId, final boolean pbAllowLoad, final boolean pbForceTileRefresh) {
		return null;
	}
	
	@Override
	public boolean isMapTileAvailable(final MapTileId pId) {
		// Both flags are false, so only a tile obtainable without loading or fabricating counts as
		// available.
		final MapTile pMapTile = getMapTile(pId, false, false);
		
		return (pMapTile != null);
	}
	
	@Override
	public boolean isAllowPersistentCaching() {
		return true;
	}
	
	@Override
	public String toString() {
		return kind;
	}
}
