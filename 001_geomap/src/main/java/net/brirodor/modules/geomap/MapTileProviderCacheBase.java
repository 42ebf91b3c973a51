package net.brirodor.modules.geomap;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;
import net.brirodor.util.TimeInterval;

/**
 * Base class for {@link MapTileProvider} implementations acting as caches for other providers.
 */
public abstract class MapTileProviderCacheBase extends MapTileProviderWrapperBase {
	/**
	 * Generic logging object.
	 */
	private static final Logger LOG = Logger.getLogger(MapTileProviderCacheBase.class);
	
	/**
	 * Flag indicating whether to modify the cache by loading new tiles into it.
	 */
	private boolean allow_cache_update = true;
	
	/**
	 * The time span in milliseconds an already cached tile will be considered up-to-date.
	 * A value of 0 indicates an infinite time span.
	 */
	private long max_tile_age_millis;
	
	/**
	 * Creates a new {@link MapTileProviderCacheBase} instance providing a specific kind of map
	 * tile information based on cached results from a wrapped map tile provider.
	 * @param pKindSpecificLevel the specific hierarchical level of the kind string for the new
	 * provider, not {@code null} or empty.
	 * @param pSource the wrapped source data provider, not {@code null}.
	 */
	protected MapTileProviderCacheBase(final String pKindSpecificLevel, final MapTileProvider pSource) {
		super(pKindSpecificLevel, pSource);
	}
	
	/**
	 * @return Flag indicating whether the cache will be automatically updated by loading new map
	 * tiles into it after requesting them from the wrapped map tile provider.
	 */
	public final boolean isAllowCacheUpdate() {
		return allow_cache_update;
	}
	
	/**
	 * Sets the flag indicating whether to update cached tiles.
	 * @param pbAllowCacheUpdate the new value of the flag.
	 */
	public final void setAllowCacheUpdate(final boolean pbAllowCacheUpdate) {
		allow_cache_update = pbAllowCacheUpdate;
	}
	
	/**
	 * @return The time span in milliseconds an already cached map tile will be treated as
	 * up-to-date. A value of 0 indicates an infinite time span.
	 */
	public final long getMaxTileAgeMillis() {
		return max_tile_age_millis;
	}
	
	/**
	 * Sets the maximum age of tiles in the cache before they are reloaded from the wrapped map tile
	 * provider into the cache.
	 * @param pnMaxTileAgeMillis the maximum age in milliseconds of tiles in the cache, not negative;
	 * 0 to keep tiles in the cache infinitely.
	 */
	public final void setMaxTileAgeMillis(final long pnMaxTileAgeMillis) {
		max_tile_age_millis = ArgumentTool.nonNegativeValue(pnMaxTileAgeMillis, "pnMaxTileAgeMillis");
	}
	
	@Override
	protected final MapTile doGetMapTile(
			final MapTileId pId, final boolean pbAllowLoad, final boolean pbForceTileRefresh) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(getKind() + ": locating tile in cache: " + pId);
		}
		
		// A forced tile refresh skips the cache and always goes to the source, acting as a
		// reload.
		MapTile pMapTile = pbForceTileRefresh ? null : getMapTileFromCache(pId);
		
		String sReason = "not found";
		// A max age of 0 disables expiry. With 60000 ms, a tile stamped 90000 ms ago is discarded
		// and fetched again.
		if ((pMapTile != null) && (max_tile_age_millis > 0L)) {
			final long nAge = System.currentTimeMillis() - pMapTile.getTimeStamp();
			if (nAge > max_tile_age_millis) {
				if (LOG.isDebugEnabled()) {
					// The reason text is only built when it will be logged.
					sReason = "out of date: age " + TimeInterval.formatDuration(nAge);
				}
				
				pMapTile = null;
			}
		}
		
		if (pMapTile == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("=> " + (pbForceTileRefresh ? "forced reload" : sReason));
			}
			
			// The source gets the caller's flags unchanged. An expired tile is not kept as a
			// fallback: if the source returns null, null is returned.
			pMapTile = getSource().getMapTile(pId, pbAllowLoad, pbForceTileRefresh);
			
			// Null results are never stored. With updates disabled, fetched tiles are still
			// returned but the cache stays unchanged.
			if ((pMapTile != null) && allow_cache_update) {
				if (LOG.isDebugEnabled()) {
					LOG.debug(getKind() + ": storing tile to cache: " + pId);
				}
				
				storeMapTileToCache(pMapTile);
			}
		} else {
			LOG.debug("=> found");
		}
		
		return pMapTile;
	}
	
	/**
	 * @param pId the ID of the map tile to find.
	 * @return the mapped map tile if it is contained in the cache; {@code null} else.
	 */
	protected abstract MapTile getMapTileFromCache(final MapTileId pId);
	
	/**
	 * Updates the cache by storing the given map tile.
	 * @param pMapTile the map tile to store revised in the cache.
	 */
	protected abstract void storeMapTileToCache(final MapTile pMapTile);
}
