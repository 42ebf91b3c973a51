package net.brirodor.modules.geomap;

/**
 * Implementation of a tile provider using "<a href="http://maps.yandex.com/">Yandex Maps</a>".
 */
public final class MapTileProviderImplYandexMaps
    extends MapTileProviderURLBase
{

  // ======================
  // = PUBLIC DEFINITIONS =
  // ======================

  public static final String KIND = "YandexMaps";

  // ===========
  // = PRIVATE =
  // ===========

  private static final String COPYRIGHT = "Yandex, All rights reserved.";
  private static final String URL_PROPERTY = "YandexMaps.URL";
  /**
   * The base class fills the MapTile placeholders per tile, and builds no URL when x or y lies
   * outside the tile count for the zoom.
   */
  private static final String DEFAULT_URL = "http://vec04.maps.yandex.net/tiles?l=map&z=${MapTile.Zoom}&x=${MapTile.X}&y=${MapTile.Y}&lang=en-US";
  private static final int MIN_SCALE = 1;
  private static final int MAX_SCALE = 1;
  private static final int MIN_ZOOM = 0;
  private static final int MAX_ZOOM = 18;
  private static final int TILE_SIZE = 256;


  // ===========
  // = PUBLIC =
  // ===========

  public MapTileProviderImplYandexMaps(final MapTileProviderSettings pSettings) {
    super(KIND, MIN_SCALE, MAX_SCALE, MIN_ZOOM, MAX_ZOOM, pSettings.getProperty(URL_PROPERTY, DEFAULT_URL));
  }

  /**
   * @see MapTileProvider#getTileSize(int)
   */
  @Override
  public final int getTileSize(final int pScale) {
    // Tiles are 256 pixels at every scale.
    return TILE_SIZE;
  }

  /**
   * @see MapTileProvider#getCopyright()
   */
  @Override
  public final String getCopyright() {
    return COPYRIGHT;
  }

}
