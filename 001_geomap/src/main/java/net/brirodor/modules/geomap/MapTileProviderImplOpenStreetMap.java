package net.brirodor.modules.geomap;

import net.brirodor.util.ArgumentTool;

/**
 * Implementation of a tile provider using "<a href="http://www.openstreetmap.org">OpenStreet</a>".
 */
public final class MapTileProviderImplOpenStreetMap
    extends MapTileProviderURLBase
{

  // ======================
  // = PUBLIC DEFINITIONS =
  // ======================

  public static final String KIND = "OpenStreetMap";

  // ===========
  // = PRIVATE =
  // ===========

  private static final String DEFAULT_COPYRIGHT = "OpenStreetMap Contributors, Tiles: CC-BY-SA 2.0";
  private static final String URL_PROPERTY = "OpenStreetMap.URL";
  private static final String MAX_ZOOM_PROPERTY = "OpenStreetMap.MaxZoom";
  private static final String COPYRIGHT_PROPERTY = "OpenStreetMap.Copyright";
  private static final int DEFAULT_MAX_ZOOM = 18;
  /**
   * The ${MapTile.Zoom}, ${MapTile.X} and ${MapTile.Y} placeholders are filled per tile by the
   * base class's setupVariables before the URL is opened.
   */
  private static final String DEFAULT_URL = "http://tile.openstreetmap.org/${MapTile.Zoom}/${MapTile.X}/${MapTile.Y}.png";
  private static final int MIN_SCALE = 1;
  private static final int MAX_SCALE = 1;
  private static final int MIN_ZOOM = 0;
  private static final int MAX_ZOOM_LIMIT = 19;
  private static final int TILE_SIZE = 256;


  // ==============
  // = attributes =
  // ==============

  private final String copyright;


  // ===========
  // = PUBLIC =
  // ===========

  public MapTileProviderImplOpenStreetMap(final MapTileProviderSettings pSettings) {
    // readMaxZoom must be static because it runs inside the super(...) arguments, before this
    // instance is initialised.
    super(KIND, MIN_SCALE, MAX_SCALE, MIN_ZOOM, readMaxZoom(pSettings), pSettings.getProperty(URL_PROPERTY, DEFAULT_URL));
    // getProperty already swaps a blank value for the default, so this is normally the configured
    // text or DEFAULT_COPYRIGHT.
    copyright = ArgumentTool.nonEmptyWhenTrimmedOrNull(pSettings.getProperty(COPYRIGHT_PROPERTY, DEFAULT_COPYRIGHT));
  }

  /**
   * @see MapTileProvider#getTileSize(int)
   */
  @Override
  public final int getTileSize(final int pScale) {
    // Tiles are 256 pixels wide at every scale, so pScale is ignored.
    return TILE_SIZE;
  }

  /**
   * @see MapTileProvider#getCopyright()
   */
  @Override
  public final String getCopyright() {
    return copyright;
  }

  /**
   * Read the maximum zoom level.
   * 
   * @param pSettings the settings to use.
   * @return the maximum zoom level.
   */
  private final static int readMaxZoom(final MapTileProviderSettings pSettings) {
    final String txt = ArgumentTool.nonEmptyWhenTrimmedOrNull(pSettings.getProperty(MAX_ZOOM_PROPERTY));

    // A value such as "12" gives 12 after the ArgumentTool.positiveValue check, and an absent or
    // blank property gives 18; non-numeric text makes Integer.parseInt throw NumberFormatException
    // out of the constructor.
    return (txt != null) ? ArgumentTool.positiveValue(Integer.parseInt(txt), MAX_ZOOM_PROPERTY) : DEFAULT_MAX_ZOOM;
  }

}
