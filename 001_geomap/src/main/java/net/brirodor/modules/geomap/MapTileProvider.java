package net.brirodor.modules.geomap;

import java.awt.Point;
import java.awt.geom.Point2D;

public interface MapTileProvider {

	/**
	 * Returns the kind of this {@link MapTileProvider}.
	 *
	 * @return a {@link String} that identifies the protocol that will provide the tiles
	 */
	String getKind();

	/**
	 * Returns the copyright information that should be displayed if tiles from this
	 * {@link MapTileProvider} are loaded.
	 *
	 * @return the copyright information as {@link String}
	 */
	String getCopyright();

	/**
	 * Returns the minimum scale value for tiles that this {@link MapTileProvider} can provide.
	 *
	 * @return the minimum scale value as <code>int</code>
	 */
	int	getMinScale ();

	/**
	 * Returns the maximum scale value for tiles that this {@link MapTileProvider} can provide.
	 *
	 * @return the maximum scale value as <code>int</code>
	 */
	int	getMaxScale ();

	/**
	 * Returns the minimum zoom value for tiles that this {@link MapTileProvider} can provide.
	 *
	 * @return the minimum zoom value as <code>int</code>
	 */
	int	getMinZoom	();

	/**
	 * Returns the maximum zoom value for tiles that this {@link MapTileProvider} can provide.
	 *
	 * @return the maximum zoom value as <code>int</code>
	 */
	int	getMaxZoom	();

	/**
	 * Computes the count of tiles for the given zoom value in an equal distribution among
	 * the x- and y-axis.
	 * @param pnZoom - the given zoom value
	 * @return the tile count for an equal distribution of the earth globe along the abscissa and the ordinate
	 */
	int getTileCount (final int pnZoom);

	/**
	 * Returns the size (width and height) of the map tiles supplied by this provider in pixels
	 * at the given scale.
	 *
	 * @param pnScale - the scale of the requested tile size
	 * @return the tile size as <code>int</code>
	 */
	int getTileSize (final int pnScale);

	/**
	 * Computes the positions of map tiles in tile coordinates for a given origin point
	 * in the current scale and zoom.
	 *
	 * @param pnLongitude - the horizontal origin point coordinate
	 * @param pnLatitude - the vertical origin point coordinate
	 * @param pnZoom - the current zoom value
	 * @param pnScale - the current scale value
	 *
	 * @return {@link MapTileId} for the given origin and zoom
	 */
	MapTileId coordsToTileId (final double pnLongitude, final double pnLatitude, final int pnZoom, final int pnScale);

	/**
	 * Computes the positions of map tiles in pixel coordinates for a given origin point
	 * in the current scale and zoom.
	 *
	 * @param pnLongitude - the horizontal pixmap origin point coordinate
	 * @param pnLatitude - the vertical pixmap origin point coordinate
	 * @param pnZoom - the current zoom value
	 * @param pnScale - the current scale value
	 *
	 * @return {@link Point} for the given origin and zoom
	 */
	Point coordsToPixel (final double pnLongitude, final double pnLatitude, final int pnZoom, final int pnScale);

	/**
	 * Computes the map coordinates for a given point in the current scale and zoom.
	 *
	 * @param pnPixelX - horizontal x - tile position in pixel
	 * @param pnPixelY - vertical y - tile position in pixel
	 * @param pnZoom - current zoom value
	 * @param pnScale - current scale value
	 *
	 * @return {@link Point2D.Double} with the longitude as x and the latitude as y
	 */
	Point2D.Double pixelToCoords (final int pnPixelX, final int pnPixelY, final int pnZoom, final int pnScale);

	/**
	 * @param pTileId - the requested tile id
	 * @return {@link MapTile} which is stored in this cache under the given tile id
	 */
	MapTile getMapTile (final MapTileId pTileId);

	/**
	 * @param pTileId - the requested tile id
	 * @param pbNetworkAccessEnabled - whether to load un-cached tiles from the network or not
	 * @return {@link MapTile} which is stored in this cache under the given tile id
	 */
	MapTile getMapTile (final MapTileId pTileId, boolean pbNetworkAccessEnabled);

	/**
	 * @param pTileId - the requested tile id
	 * @param pbNetworkAccessEnabled - whether to load un-cached tiles from the network or not
	 * @param pbForceTileRefresh - whether the tile should be refreshed
	 *
	 * @return {@link MapTile} which is stored in this cache under the given tile id
	 */
	MapTile getMapTile (final MapTileId pTileId, final boolean pbNetworkAccessEnabled, final boolean pbForceTileRefresh);

	/**
	 * Checks if a tile exists or not for a given zoom / tile index id position.
	 * @param pTileId - zoom index and tile position
	 * @return <code>true</code> if the tile exists or <code>false</code> if the tile data is not available
	 */
	boolean isMapTileAvailable (final MapTileId pTileId);

	/**
	 * Returns if the provider allows to cache tiles persistent or if these tiles are cached
	 * in RAM only.
	 * @return <code>true</code> if persistent caching is supported, <code>false</code> if not
	 */
	boolean isAllowPersistentCaching ();

}
