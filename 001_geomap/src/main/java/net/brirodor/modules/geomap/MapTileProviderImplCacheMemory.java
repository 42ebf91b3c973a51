package net.brirodor.modules.geomap;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;
import net.brirodor.util.TimeInterval;

/**
 * {@link MapTileProvider} implementation that loads map tiles into the memory using an LRU cache.
 */
public final class MapTileProviderImplCacheMemory extends MapTileProviderCacheBase {
	/**
	 * The provider kind identifier for this implementation.
	 */
	public static final String KIND = "CacheMemory";
	
	/**
	 * The minimal value of the cache size limit.
	 */
	public static final int MINIMUM_CACHE_SIZE_LIMIT = 1;
	
	/**
	 * The maximal value of the cache size limit.
	 */
	public static final int MAXIMUM_CACHE_SIZE_LIMIT = 8192;
	
	/**
	 * The default value of the cache size limit.
	 */
	public static final int DEFAULT_CACHE_SIZE_LIMIT = 256;
	
	/**
	 * Generic logging object.
	 */
	private static final Logger LOG = Logger.getLogger(MapTileProviderImplCacheMemory.class);
	
	/**
	 * The property key for the source map tile provider their kind and setup, e.g. {@code ArcGIS}.
	 */
	private static final String PROVIDER_PROPERTY = "CacheMemory.Provider";
	
	/**
	 * The property key for the size limit of the memory cache.
	 */
	private static final String SIZE_LIMIT_PROPERTY = "CacheMemory.SizeLimit";
	
	/**
	 * The property key for the maximum age of tiles in the cache.
	 */
	private static final String MAX_AGE_PROPERTY = "CacheMemory.MaxAge";
	
	/**
	 * The size limit for the memory cache if it is not configured in the settings.
	 */
	private static final int FALLBACK_SIZE_LIMIT = 16;
	
	/**
	 * The size limit for this memory cache.
	 */
	private final int size_limit;
	
	/**
	 * The memory cache.
	 */
	private final LinkedHashMap<MapTileId, MapTile> cache;
	
	/**
	 * Creates a new {@link MapTileProviderImplCacheMemory} provider instance using
	 * {@link #DEFAULT_CACHE_SIZE_LIMIT} as the cache size limit.
	 * @param pSource the wrapped data source for the cache, not {@code null}.
	 * @throws IllegalArgumentException if an argument does not have a valid value or is {@code null}.
	 */
	public MapTileProviderImplCacheMemory(final MapTileProvider pSource) {
		this(pSource, DEFAULT_CACHE_SIZE_LIMIT);
	}
	
	/**
	 * Creates a new {@link MapTileProviderImplCacheMemory} instance.
	 * @param pSource the wrapped data source for the cache, not {@code null}.
	 * @param pnSizeLimit the maximal size of the memory cache,
	 * {@code 1 <= limit <= 8192}.
	 * @throws IllegalArgumentException if an argument does not have a valid value or is {@code null}.
	 */
	public MapTileProviderImplCacheMemory(final MapTileProvider pSource, final int pnSizeLimit) {
		super(KIND, pSource);
		
		// Limits outside 1 to 8192 throw. The limit also sizes the initial map capacity.
		size_limit = ArgumentTool.valueInRange(pnSizeLimit,
				MINIMUM_CACHE_SIZE_LIMIT, MAXIMUM_CACHE_SIZE_LIMIT);
		
		// Access order (third argument true) makes every get count as a use, so eviction drops the
		// least recently used tile. removeEldestEntry runs after each put: with limit 2, put A,
		// put B, get A, put C evicts B.
		cache = new LinkedHashMap<MapTileId, MapTile>(size_limit, 0.75f, true) {
			private static final long serialVersionUID = -458945586139001364L;
			
			/* (non-Javadoc)
			 * @see java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
			 */
			@Override
			protected boolean removeEldestEntry(final Map.Entry<MapTileId, MapTile> pEldest) {
				// At most one entry is removed per insertion, which is enough because put adds one
				// entry at a time.
				final boolean bRemove = (size() > size_limit);
				
				if (bRemove && LOG.isDebugEnabled()) {
					LOG.debug(getKind() + ": removing entry from cache: " + pEldest.getKey());
				}
				
				return bRemove;
			}
		};
	}
	
	/**
	 * Creates and configures a new {@link MapTileProviderImplCacheMemory} instance.
	 * <p>This constructor reads the value for the property {@value #PROVIDER_PROPERTY} and
	 * optional ones for the properties {@value #SIZE_LIMIT_PROPERTY} and
	 * {@value #MAX_AGE_PROPERTY}; if {@value #SIZE_LIMIT_PROPERTY} is missing,
	 * {@link #FALLBACK_SIZE_LIMIT} is used.</p>
	 * @param pSettings the configuring properties.
	 * @param pFactory the factory to create a new wrapped map tile provider as (wrapping) source for
	 * the cache, not {@code null}.
	 * @throws IllegalArgumentException if an argument does not have a valid value or is {@code null}.
	 */
	public MapTileProviderImplCacheMemory(
			final MapTileProviderSettings pSettings, final MapTileProviderFactory pFactory) {
		// The factory-built source is created first, then the size limit is read. A missing limit
		// gives 16, not the 256 used by the one-argument constructor.
		this(pFactory.createProvider(pSettings.getProperty(PROVIDER_PROPERTY), pSettings), readSizeLimit(pSettings));
		
		try {
			final String sMaxAge = ArgumentTool.nonEmptyWhenTrimmedOrNull(
					pSettings.getProperty(MAX_AGE_PROPERTY));
			setMaxTileAgeMillis((sMaxAge == null) ? 0L : TimeInterval.parseDuration(sMaxAge));
		} catch (final ParseException e) {
			throw new IllegalArgumentException("invalid max age: " + e, e);
		}
	}
	
	/**
	 * Reads the cache size limit from the given settings.
	 * @param pSettings the configuring properties optionally containing a value for
	 * the property {@value #SIZE_LIMIT_PROPERTY}.
	 * @return the configured cache size limit, defaulting to {@link #FALLBACK_SIZE_LIMIT}
	 * if not configured.
	 */
	private static int readSizeLimit(final MapTileProviderSettings pSettings) {
		final String sSizeLimit = ArgumentTool.nonEmptyWhenTrimmedOrNull(
				pSettings.getProperty(SIZE_LIMIT_PROPERTY));
		
		// For non-numeric text, parseInt throws NumberFormatException, which is itself an
		// IllegalArgumentException. Values above 8192 pass here but are rejected by the
		// constructor.
		return (sSizeLimit == null) ? FALLBACK_SIZE_LIMIT :
						ArgumentTool.positiveValue(Integer.parseInt(sSizeLimit), SIZE_LIMIT_PROPERTY);
	}
	
	@Override
	protected final MapTile getMapTileFromCache(final MapTileId pId) {
		// In access order even this lookup reorders the map, so reads also modify it.
		return cache.get(pId);
	}
	
	@Override
	protected final void storeMapTileToCache(final MapTile pMapTile) {
		// Storing an existing ID replaces the tile and marks it most recently used.
		cache.put(pMapTile.getId(), pMapTile);
	}
	
	@Override
	public final boolean isMapTileAvailable(final MapTileId pId) {
		// containsKey does not count as access, so this check leaves the eviction order unchanged.
		// It also ignores tile age.
		return cache.containsKey(pId) || super.isMapTileAvailable(pId);
	}
}
