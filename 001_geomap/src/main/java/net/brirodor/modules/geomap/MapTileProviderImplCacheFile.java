package net.brirodor.modules.geomap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;

import javax.imageio.ImageIO;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;
import net.brirodor.util.TimeInterval;

/**
 * {@link MapTileProvider} implementation that caches map tiles as image files on disk.
 */
public final class MapTileProviderImplCacheFile extends MapTileProviderCacheBase {
	/**
	 * The provider kind identifier for this implementation.
	 */
	public static final String KIND = "CacheFile";
	
	/**
	 * Generic logging object.
	 */
	private static final Logger LOG = Logger.getLogger(MapTileProviderImplCacheFile.class);
	
	/**
	 * The property key for the source map tile provider their kind and setup, e.g. {@code ArcGIS}.
	 */
	private static final String PROVIDER_PROPERTY = "CacheFile.Provider";
	
	/**
	 * The property key for the directory to store and load the stored images from.
	 */
	private static final String DIRECTORY_PROPERTY = "CacheFile.Directory";
	
	/**
	 * The property key for the format to store the tile images in.
	 */
	private static final String FORMAT_PROPERTY = "CacheFile.Format";
	
	/**
	 * The property key for the cache update tag.
	 */
	private static final String ALLOW_UPDATE_PROPERTY = "CacheFile.AllowUpdate";
	
	/**
	 * The property key for the maximum age of tiles in the cache.
	 */
	private static final String MAX_AGE_PROPERTY = "CacheFile.MaxAge";
	
	/**
	 * The default format to store the cached tiles in.
	 */
	private static final String DEFAULT_FORMAT = "jpg";
	
	/**
	 * The format for the relative tile directory path and tile file name.
	 */
	private static final String FILE_NAME_PATTERN = "z%1$02d-s%2$d/y%3$06x/x%4$06x.%5$s";
	
	/**
	 * The directory to store the cached images in.
	 */
	private final File pDirectory;
	
	/**
	 * The format to store the tile images in.
	 */
	private final String sFormat;
	
	/**
	 * Creates a new {@link MapTileProviderImplCacheFile} provider instance.
	 * @param pSource the wrapped data source for the cache, not {@code null}.
	 * @param pCacheDirectory the directory to store stored images in, not {@code null}.
	 * @param pImageFileFormat the format of the stored images, e.g. {@code "jpg"} (the default).
	 * @throws IllegalArgumentException if an argument does not have a valid value or is {@code null}.
	 */
	public MapTileProviderImplCacheFile(
			final MapTileProvider pSource, final File pCacheDirectory, final String pImageFileFormat) {
		super(KIND, pSource);
		
		pDirectory = ArgumentTool.nonNullArgument(pCacheDirectory, "pCacheDirectory");
		sFormat = ArgumentTool.nonEmptyWhenTrimmed(pImageFileFormat, "pImageFileFormat");
	}
	
	/**
	 * Creates a new {@link MapTileProviderImplCacheFile} provider instance.
	 * <p>This constructor reads the values for the keys {@value #PROVIDER_PROPERTY},
	 * {@value #DIRECTORY_PROPERTY}, {@value #ALLOW_UPDATE_PROPERTY}, {@value #MAX_AGE_PROPERTY}
	 * and {@value #FORMAT_PROPERTY}; for the optional image file format property the default
	 * {@link #DEFAULT_FORMAT} is used.</p>
	 * @param pSettings the configuring properties.
	 * @param pFactory the factory to create a new wrapped map tile provider as (wrapping) source for
	 * the cache, not {@code null}.
	 * @throws IllegalArgumentException if an argument does not have a valid value or is {@code null}.
	 */
	public MapTileProviderImplCacheFile(
			final MapTileProviderSettings pSettings, final MapTileProviderFactory pFactory) {
		// The source comes from the factory, using the provider property as its setup. Variables
		// in the directory value are expanded before the File is built.
		this(
				pFactory.createProvider(pSettings.getProperty(PROVIDER_PROPERTY), pSettings),
				new File(pSettings.expandVariables(pSettings.getProperty(DIRECTORY_PROPERTY))),
				readFormat(pSettings));
		
		final String sAllowUpdate = ArgumentTool.nonEmptyWhenTrimmedOrNull(
				pSettings.getProperty(ALLOW_UPDATE_PROPERTY));
		// Updates stay enabled unless the value is "false", ignoring case; "no" or "0" still
		// enable them.
		setAllowCacheUpdate((sAllowUpdate == null) || (!"false".equalsIgnoreCase(sAllowUpdate)));
		
		try {
			final String sMaxAge = ArgumentTool.nonEmptyWhenTrimmedOrNull(
					pSettings.getProperty(MAX_AGE_PROPERTY));
			// A missing max age means 0, so tiles never expire. A parse failure is rethrown as
			// IllegalArgumentException.
			setMaxTileAgeMillis((sMaxAge == null) ? 0L : TimeInterval.parseDuration(sMaxAge));
		} catch (final ParseException e) {
			throw new IllegalArgumentException("invalid max age: " + e, e);
		}
	}
	
	/**
	 * Reads the image storage format from the given settings.
	 * @param pSettings the configuring properties optionally containing a value for
	 * the property {@value #FORMAT_PROPERTY}.
	 * @return the image file format; defaults to {@link #DEFAULT_FORMAT} if not configured.
	 */
	private static String readFormat(final MapTileProviderSettings pSettings) {
		final String sFormat = ArgumentTool.nonEmptyWhenTrimmedOrNull(pSettings.getProperty(FORMAT_PROPERTY));
		
		// A missing value falls back to "jpg". The format also serves as the file extension, so
		// changing it changes every tile path.
		return (sFormat == null) ? DEFAULT_FORMAT : ArgumentTool.nonEmptyWhenTrimmed(sFormat, FORMAT_PROPERTY);
	}
	
	@Override
	protected final MapTile getMapTileFromCache(final MapTileId pId) {
		final File pMapTileFile = tileFile(pId);
		
		// No file means a cache miss; the base class then asks the source.
		if (pMapTileFile.isFile()) {
			// Debug logs two lines, plain info logs one combined line, and nothing is logged below
			// info.
			if (LOG.isInfoEnabled()) {
				if (LOG.isDebugEnabled()) {
					LOG.debug(getKind() + ": loading image for tile ID: " + pId);
					LOG.debug("  " + pMapTileFile);
				} else {
					LOG.info(getKind() + ": loading " + pId + ": " + pMapTileFile);
				}
			}
			
			try {
				final FileInputStream pInput = new FileInputStream(pMapTileFile);
				try {
					final BufferedImage pImage = ImageIO.read(pInput);
					
					if (pImage != null) {
						// The file's last-modified time serves as the tile timestamp, so max age
						// counts from when the file was written. The tile is flagged
						// non-persistent, so a cache that checks the flag, like this one, will not
						// write it to disk again.
						return new MapTile(pId, pImage, pMapTileFile.lastModified(), false);
					}
					
					// ImageIO.read returns null when no installed reader recognizes the data. Such
					// a file counts as a miss and is overwritten on the next store.
					LOG.warn("ignoring unsupported image format in " + pMapTileFile);
				} finally {
					// Closed in finally so a read failure does not leave the stream open.
					pInput.close();
				}
				
				return null;
			} catch (final IOException e) {
				LOG.error("could not load image for map tile " + pId);
				LOG.error("  reason: " + e);
				return null;
			}
		}
		
		return null;
	}
	
	@Override
	protected final void storeMapTileToCache(final MapTile pMapTile) {
		// Tiles flagged non-persistent, such as generated offline tiles or tiles read from a cache
		// file, are never written.
		if (pMapTile.isAllowPersistentCaching()) {
			final File pMapTileFile = tileFile(pMapTile.getId());
			
			if (LOG.isInfoEnabled()) {
				if (LOG.isDebugEnabled()) {
					LOG.debug(getKind() + ": storing image for tile ID: " + pMapTile.getId());
					LOG.debug("  " + pMapTileFile);
				} else {
					LOG.info(getKind() + ": storing " + pMapTile.getId() + ": " + pMapTileFile);
				}
			}
			
			try {
				final File pTileDirectory = pMapTileFile.getParentFile();
				// Parent directories are created on demand. If that fails, opening the file throws
				// and the error is logged below.
				if (!pTileDirectory.isDirectory()) {
					pTileDirectory.mkdirs();
				}
				
				final FileOutputStream pOutput = new FileOutputStream(pMapTileFile);
				boolean bWritten = false;
				try {
					bWritten = ImageIO.write(pMapTile.getImage(), sFormat, pOutput);
					pOutput.flush();
				} finally {
					pOutput.close();
				}
				// No writer for this image in the format (e.g. jpg with alpha): the empty file
				// would count as cached, so it is removed.
				if (!bWritten) {
					pMapTileFile.delete();
					LOG.error("no " + sFormat + " writer for the image of map tile " + pMapTile.getId());
				}
			} catch (final Exception e) {
				LOG.error("could not store image for map tile " + pMapTile.getId(), e);
			}
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug(getKind() + ": not storing uncacheable tile ID: " + pMapTile.getId());
			}
		}
	}
	
	private File tileFile(final MapTileId pId) {
		// Zoom 5, scale 1, Y 10, X 26 and "jpg" give "z05-s1/y00000a/x00001a.jpg". Note that the
		// argument order (zoom, scale, Y, X) must match the pattern indices.
		final String sRelativeFilePath =
				String.format(FILE_NAME_PATTERN, pId.getZoom(), pId.getScale(), pId.getY(), pId.getX(), sFormat);
		
		return new File(pDirectory, sRelativeFilePath);
	}
	
	@Override
	public final boolean isMapTileAvailable(final MapTileId pId) {
		// A plain file check comes first to avoid decoding the image. Otherwise the base check
		// falls through to the source without loading.
		return tileFile(pId).isFile() || super.isMapTileAvailable(pId);
	}
}
