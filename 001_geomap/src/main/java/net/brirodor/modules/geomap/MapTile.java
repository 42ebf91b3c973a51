package net.brirodor.modules.geomap;

import java.awt.image.BufferedImage;

/**
 * A map tile: its ID, its image and the time the image was made.
 */
public final class MapTile {
	/**
	 * The ID of the tile.
	 */
	private final MapTileId id;
	
	/**
	 * The image of the tile.
	 */
	private final BufferedImage image;
	
	/**
	 * The time stamp of the image in milliseconds since 1970.
	 */
	private final long timeStamp;
	
	/**
	 * Flag indicating whether the tile may be stored by a persistent cache.
	 */
	private final boolean allowPersistentCaching;
	
	/**
	 * Creates a new {@link MapTile} instance.
	 * @param pId the ID of the tile.
	 * @param pImage the image of the tile.
	 * @param pnTimeStamp the time stamp of the image in milliseconds since 1970.
	 * @param pbAllowPersistentCaching whether the tile may be stored by a persistent cache.
	 */
	public MapTile(final MapTileId pId, final BufferedImage pImage, final long pnTimeStamp,
			final boolean pbAllowPersistentCaching) {
		id = pId;
		image = pImage;
		timeStamp = pnTimeStamp;
		allowPersistentCaching = pbAllowPersistentCaching;
	}
	
	/**
	 * @return the ID of the tile.
	 */
	public MapTileId getId() {
		return id;
	}
	
	/**
	 * @return the image of the tile.
	 */
	public BufferedImage getImage() {
		return image;
	}
	
	/**
	 * @return the time stamp of the image in milliseconds since 1970.
	 */
	public long getTimeStamp() {
		return timeStamp;
	}
	
	/**
	 * @return whether the tile may be stored by a persistent cache.
	 */
	public boolean isAllowPersistentCaching() {
		return allowPersistentCaching;
	}
}
