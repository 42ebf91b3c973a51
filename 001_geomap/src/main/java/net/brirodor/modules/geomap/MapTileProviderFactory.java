package net.brirodor.modules.geomap;

/**
 * Creates {@link MapTileProvider}s from {@link MapTileProviderSettings}.
 */
public interface MapTileProviderFactory {
	/**
	 * Creates the provider the settings configure.
	 * @param pSettings the settings, not {@code null}.
	 * @return the new provider.
	 * @throws IllegalArgumentException if the settings name no supported kind.
	 */
	MapTileProvider createProvider(MapTileProviderSettings pSettings);
	
	/**
	 * Creates a provider of a given kind.
	 * @param pSetup the kind of the provider, e.g. {@code "OpenStreetMap"}; {@code null} for the kind
	 * the settings configure.
	 * @param pSettings the settings, not {@code null}.
	 * @return the new provider.
	 * @throws IllegalArgumentException if no supported kind is given.
	 */
	MapTileProvider createProvider(String pSetup, MapTileProviderSettings pSettings);
}
