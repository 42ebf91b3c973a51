package net.brirodor.modules.geomap;

import net.brirodor.util.ArgumentTool;

/**
 * Base class for map tile providers which wrap a source provider.
 */
public abstract class MapTileProviderWrapperBase
    extends MapTileProviderBase
{

  // ==============
  // = attributes =
  // ==============

  private final MapTileProvider source;


  // ===========
  // = PUBLIC =
  // ===========

  /**
   * The provider we wrap around.
   * 
   * @return the source.
   */
  public final MapTileProvider getSource() {
    // Never null, because the constructor rejects a null source.
    return source;
  }

  /**
   * @see MapTileProvider#getCopyright()
   */
  @Override
  public final String getCopyright() {
    return source.getCopyright();
  }

  /**
   * @see MapTileProvider#getMinScale()
   */
  @Override
  public final int getMinScale() {
    return source.getMinScale();
  }

  /**
   * @see MapTileProvider#getMaxScale()
   */
  @Override
  public final int getMaxScale() {
    return source.getMaxScale();
  }

  /**
   * @see MapTileProvider#getMinZoom()
   */
  @Override
  public final int getMinZoom() {
    return source.getMinZoom();
  }

  /**
   * @see MapTileProvider#getMaxZoom()
   */
  @Override
  public final int getMaxZoom() {
    return source.getMaxZoom();
  }

  /**
   * @see MapTileProvider#getTileSize(int)
   */
  @Override
  public final int getTileSize(final int pScale) {
    return source.getTileSize(pScale);
  }

  /**
   * @see MapTileProviderBase#isMapTileAvailable(MapTileId)
   */
  @Override
  public boolean isMapTileAvailable(final MapTileId pMapTileId) {
    // Unlike the final getters, this is overridable so a wrapper can narrow which tiles count as
    // available.
    return source.isMapTileAvailable(pMapTileId);
  }

  /**
   * Get a string representation of the instance.
   * 
   * @return a textual representation of this object.
   */
  @Override
  public String toString() {
    // Appends the wrapped provider, so nested wrappers print as nested parentheses.
    return super.toString() + "( " + source + " )";
  }

  // ============
  // = PROTECTED =
  // ============

  /**
   * Constructor.
   * 
   * @param pKind the kind of the map tile provider wrapper.
   * @param pSource the source to wrap around (cannot be <code>null</code>).
   */
  protected MapTileProviderWrapperBase(final String pKind, final MapTileProvider pSource) {
    super(pKind);

    // The source is checked once here, so the delegating methods never need a null check.
    source = ArgumentTool.nonNullArgument(pSource, "pSource");
  }

}
