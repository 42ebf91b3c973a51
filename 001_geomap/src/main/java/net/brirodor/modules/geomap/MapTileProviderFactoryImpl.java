package net.brirodor.modules.geomap;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;

/**
 * Default implementation of the interface {@link MapTileProviderFactory}.
 */
public class MapTileProviderFactoryImpl implements MapTileProviderFactory {
	/**
	 * Generic logging object.
	 */
	private static final Logger LOG = Logger.getLogger(MapTileProviderFactoryImpl.class);
	
	/**
	 * Creates a new {@link MapTileProviderFactoryImpl} instance.
	 */
	public MapTileProviderFactoryImpl() { }
	
	@Override
	public MapTileProvider createProvider(final MapTileProviderSettings pSettings) {
		// A null setup means the kind is taken from the settings themselves.
		return createProvider(null, pSettings);
	}
	
	@Override
	public MapTileProvider createProvider(final String pSetup, final MapTileProviderSettings pSettings) {
		MapTileProviderSettings pRealSettings =
				ArgumentTool.nonNullArgument(pSettings, "pSettings");
		
		// An explicit setup string is used directly as the kind, and the settings are passed on
		// unchanged.
		String sKind = (pSetup != null) ? pSetup : pRealSettings.getKind();
		
		if (sKind == null) {
			// When no kind is found anywhere, the settings of the active setup are extracted and
			// their kind is used instead.
			pRealSettings = pRealSettings.extractSetupSettings(pRealSettings.getActiveSetup());
			sKind = pRealSettings.getKind();
		}
		
		if (sKind != null) {
			if (MapTileProviderImplGoogleMaps.KIND.equals(sKind)) {
				return new MapTileProviderImplGoogleMaps(pRealSettings);
			}
			
			if ("OpenStreetMap".equals(sKind)) {
				return new MapTileProviderImplOpenStreetMap(pRealSettings);
			}
			
			if (MapTileProviderImplOffline.KIND.equals(sKind)) {
				return new MapTileProviderImplOffline(pRealSettings);
			}
			
			if (MapTileProviderImplArcGIS.KIND.equals(sKind)) {
				return new MapTileProviderImplArcGIS(pRealSettings);
			}
			
			if (MapTileProviderImplBingMaps.KIND.equals(sKind)) {
				return new MapTileProviderImplBingMaps(pRealSettings);
			}
			
			if ("YandexMaps".equals(sKind)) {
				return new MapTileProviderImplYandexMaps(pRealSettings);
			}
			
			if (MapTileProviderImplCacheMemory.KIND.equals(sKind)) {
				// Cache providers receive this factory so they can build their wrapped source from
				// their own provider property.
				return new MapTileProviderImplCacheMemory(pRealSettings, this);
			}
			
			if (MapTileProviderImplCacheFile.KIND.equals(sKind)) {
				return new MapTileProviderImplCacheFile(pRealSettings, this);
			}
		}
		
		// Unknown kinds end here, and so does a kind that is still null after the fallback.
		throw new IllegalArgumentException("unsupported kind: '" + sKind + "'");
	}
	
	@Override
	public final boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		
		// Equality is per class: with the default isEqual, any two instances of the same class are
		// equal. This matches hashCode, which depends only on the class.
		return isEqual(o);
	}
	
	/**
	 * Extending classes must override this method and compare the current instance with the given
	 * object in a type-safe way. If equality is determined, {@code true} must be returned,
	 * and {@code false} else. The default implementation never returns {@code false}.
	 * @param o the object to compare with the current instance; not {@code null} and of same class.
	 * @return {@code true} if both objects represent the same state; {@code false} else.
	 */
	protected boolean isEqual(final Object o) {
		return true;
	}
	
	@Override
	public final int hashCode() {
		return HashTool.combine(getClass().hashCode(), computeHashCode());
	}
	
	/**
	 * Calculates the hash code of the current instance.
	 * @return the instance's hash code value.
	 */
	protected int computeHashCode() {
		return 17;
	}
}
