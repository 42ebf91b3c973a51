package net.brirodor.modules.geomap;

/**
 * Identifies a map tile by scale, zoom level and tile column (x) and row (y); equal by value.
 */
public final class MapTileId {
	/**
	 * The scale of the tile.
	 */
	private final int scale;
	
	/**
	 * The zoom level of the tile.
	 */
	private final int zoom;
	
	/**
	 * The tile column, counted from the west.
	 */
	private final int x;
	
	/**
	 * The tile row, counted from the north.
	 */
	private final int y;
	
	/**
	 * Creates a new {@link MapTileId} instance.
	 * @param pnScale the scale.
	 * @param pnZoom the zoom level.
	 * @param pnX the tile column.
	 * @param pnY the tile row.
	 */
	public MapTileId(final int pnScale, final int pnZoom, final int pnX, final int pnY) {
		scale = pnScale;
		zoom = pnZoom;
		x = pnX;
		y = pnY;
	}
	
	/**
	 * @return the scale.
	 */
	public int getScale() {
		return scale;
	}
	
	/**
	 * @return the zoom level.
	 */
	public int getZoom() {
		return zoom;
	}
	
	/**
	 * @return the tile column.
	 */
	public int getX() {
		return x;
	}
	
	/**
	 * @return the tile row.
	 */
	public int getY() {
		return y;
	}
	
	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof MapTileId)) {
			return false;
		}
		
		final MapTileId pOther = (MapTileId) o;
		
		return (scale == pOther.scale) && (zoom == pOther.zoom) && (x == pOther.x) && (y == pOther.y);
	}
	
	@Override
	public int hashCode() {
		return ((scale * 31 + zoom) * 31 + x) * 31 + y;
	}
	
	@Override
	public String toString() {
		return "scale " + scale + ", zoom " + zoom + ", x " + x + ", y " + y;
	}
}
