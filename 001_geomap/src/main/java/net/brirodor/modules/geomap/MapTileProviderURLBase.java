package net.brirodor.modules.geomap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.imageio.ImageIO;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReplacementException;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.StreamTool;

/**
 * Base class for providers which fill URL templates using variables and then use this URL to retrieve the tile image.
 */
public abstract class MapTileProviderURLBase
    extends MapTileProviderImplBase
{

  // =========================
  // = PRIVATE CONFIGURATION =
  // =========================

  private final static Logger LOGGER = Logger.getLogger(MapTileProviderURLBase.class);


  // ==============
  // = attributes =
  // ==============

  private final ReplacementMapper mapper = new ReplacementMapper();

  /**
   * Template with ${...} placeholders. The constructor rejects null or blank templates.
   */
  private final String templateUrl;


  // ============
  // = PROTECTED =
  // ============

  /**
   * Constructor.
   * 
   * @param pKind the kind of the map tile provider.
   * @param pMinScale the minimal scale available.
   * @param pMaxScale the maximum scale available.
   * @param pMinZoom minimum zoom level (inclusive).
   * @param pMaxZoom maximum zoom level (inclusive).
   * @param pTemplateURL the URL template for tile images.
   */
  protected MapTileProviderURLBase(final String pKind,
      final int pMinScale,
      final int pMaxScale,
      final int pMinZoom,
      final int pMaxZoom,
      final String pTemplateURL) {
    super(pKind, pMinScale, pMaxScale, pMinZoom, pMaxZoom);

    templateUrl = ArgumentTool.nonEmptyWhenTrimmed(pTemplateURL, "pTemplateURL");
  }

  /**
   * @see MapTileProviderImplBase#loadMapTileImage(MapTileId,boolean,boolean)
   */
  @Override
  protected final BufferedImage loadMapTileImage(final MapTileId pTileId,
      final boolean pAllowNetworkAccess,
      final boolean pForceTileRefresh) {

    // Stays null when network access is denied, when the tile lies outside the map, or when
    // fetching or decoding fails. Errors are logged and never thrown.
    BufferedImage image = null;

    if (pAllowNetworkAccess) {
      try {
        final URL url = buildUrl(pTileId);
        // A null URL means the tile is outside the map, so no request is made.
        if (url != null) {
          // At debug level the tile ID and URL go on two lines. At info level they share a single
          // line.
          if (LOGGER.isInfoEnabled()) {
            if (LOGGER.isDebugEnabled()) {
              LOGGER.debug(getKind() + ": fetching image for tile ID: " + pTileId);
              LOGGER.debug("  " + url);
            }
            else {
              LOGGER.info(getKind() + ": " + pTileId + ": " + url);
            }
          }

          final URLConnection conn = url.openConnection();
          conn.setDoInput(true);
          conn.setDoOutput(false);
          // Bypasses the URLConnection cache for this request.
          conn.setUseCaches(false);

          // The whole response is buffered before decoding. ImageIO.read returns null when it does
          // not recognise the image format.
          final byte[] rawImageBytes = StreamTool.readIntoBytes(conn.getInputStream());
          image = ImageIO.read(new ByteArrayInputStream(rawImageBytes));
        }
      }
      catch (final ReplacementException ex) {
        LOGGER.error("  could not create URL for map tile " + pTileId);
        LOGGER.error("    reason: " + ex);
      }
      catch (final IOException ex) {
        LOGGER.error("  could not load image for map tile " + pTileId);
        LOGGER.error("    reason: " + ex);
      }
    }
    else {
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(getKind() + ": no network access allowed to fetch tile: " + pTileId);
      }
    }

    return image;
  }

  // ===========
  // = PRIVATE =
  // ===========

  /**
   * Build the URL.
   * 
   * @param pMapTileId the ID of the map tile.
   * @return the corresponding URL (<code>null</code> if the tile is outside the map).
   * @exception IOException on failure to prepare the URL.
   * @exception ReplacementException on failure to prepare the URL.
   */
  private final URL buildUrl(final MapTileId pMapTileId)
      throws IOException, ReplacementException {

    final int zoom = pMapTileId.getZoom();
    final int x = pMapTileId.getX();
    final int y = pMapTileId.getY();

    final int tileCount = getTileCount(zoom);
    // Only tiles with x and y in 0..tileCount-1 get a URL. For example, if getTileCount gives 4, x
    // and y must each be 0..3.
    if ((x >= 0) && (x < tileCount) && (y >= 0) && (y < tileCount)) {
      // All calls share one mapper, so each call overwrites the tile variables before filling the
      // template.
      setupVariables(mapper, pMapTileId);

      return new URL(mapper.fill(templateUrl));
    }

    return null;
  }

  /**
   * Setup mapping variables using the map tile ID.
   * 
   * @param pMapper the mapper to set up.
   * @param pMapTileId the ID of the map tile.
   */
  protected void setupVariables(final ReplacementMapper pMapper,
                                final MapTileId pMapTileId) {
    // These names must match the template placeholders, e.g. ${MapTile.Zoom}. Subclasses may
    // override to add more variables, but should keep these four.
    pMapper.setVariable("MapTile.Scale", "" + pMapTileId.getScale());
    pMapper.setVariable("MapTile.Zoom", "" + pMapTileId.getZoom());
    pMapper.setVariable("MapTile.X", "" + pMapTileId.getX());
    pMapper.setVariable("MapTile.Y", "" + pMapTileId.getY());
  }

}
