package net.brirodor.modules.geomap;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ColorTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.NestedIOException;
import net.brirodor.util.PropertyFile;
import net.brirodor.util.ReplacementException;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.ReplacementMapperConfigXmlHelper;
import net.brirodor.util.StringList;

/**
 * Settings for a map tile provider (e.g. stored in a set of properties).
 */
public final class MapTileProviderSettings
{


  // ==============
  // = attributes =
  // ==============

  private final static Logger LOGGER = Logger.getLogger(MapTileProviderSettings.class);

  /**
   * Header written into every stored file. extractSetupSettings writes it too when it round-trips
   * properties through a byte buffer.
   */
  private static final String HEADER = "BriroDor GeoMap Settings";

  /**
   * load reads each of these keys into a typed field and then removes it. Only keys not listed
   * here remain in the provider-specific properties.
   */
  private static final String KIND_KEY = "Provider";
  private static final String ALLOW_NETWORK_KEY = "Setting.AllowNetwork";
  private static final String SCALE_KEY = "Setting.Scale";
  private static final String ZOOM_KEY = "Setting.Zoom";
  private static final String SCALE_INFO_VISIBLE_KEY = "Setting.ScaleInfo.Visible";
  private static final String SCALE_INFO_BACKGROUND_KEY = "Setting.ScaleInfo.Background";
  private static final String SCALE_INFO_FONT_NAME_KEY = "Setting.ScaleInfo.FontName";
  private static final String SCALE_INFO_FONT_COLOR_KEY = "Setting.ScaleInfo.FontColor";
  private static final String TILE_GRID_VISIBLE_KEY = "Setting.TileGrid.Visible";
  private static final String TILE_GRID_COLOR_KEY = "Setting.TileGrid.Color";
  private static final String TILE_GRID_FONT_NAME_KEY = "Setting.TileGrid.FontName";
  private static final String TILE_GRID_FONT_COLOR_KEY = "Setting.TileGrid.FontColor";
  private static final String TILE_GRID_FONT_SHADOW_KEY = "Setting.TileGrid.FontShadow";
  private static final String CENTER_LONGITUDE_KEY = "Setting.Center.Longitude";
  private static final String CENTER_LATITUDE_KEY = "Setting.Center.Latitude";

  private static final String SETUP_NAMES_KEY = "SetupNames";
  private static final String SETUP_NAME_KEY = "SetupName";
  /**
   * Per-setup keys look like "Setups.<Name>.<Key>". extractSetupSettings strips this prefix so the
   * keys read as top-level settings again.
   */
  private static final String SETUPS_PREFIX = "Setups.";

  /**
   * load and save use the file's name when reading and writing properties. expandVariables uses
   * the file for file-relative variables.
   */
  private File file;
  private String kind;
  private boolean allowNetworkAccess;
  private int scale;
  private int zoom;
  private boolean drawScaleInfo;
  private java.awt.Color scaleInfoBackground = java.awt.Color.LIGHT_GRAY;
  private String scaleInfoFontName = "Dialog-PLAIN-12";
  private java.awt.Color scaleInfoFontColor = java.awt.Color.BLACK;
  private boolean drawTileGrid;
  private java.awt.Color tileGridColor = java.awt.Color.BLACK;
  private String tileGridFontName = "Dialog-BOLD-12";
  private java.awt.Color tileGridFontColor = java.awt.Color.BLACK;
  private java.awt.Color tileGridFontShadow = java.awt.Color.LIGHT_GRAY;
  private double centerLongitude;
  private double centerLatitude;

  /**
   * Provider-specific entries left over after load. save writes them first, so a known key written
   * by save overrides an entry of the same name here.
   */
  private final java.util.Properties properties = new java.util.Properties();

  private final net.brirodor.util.StringList setupNames = new net.brirodor.util.StringList();
  private String activeSetup;

  // ===========
  // = PUBLIC =
  // ===========

  /**
   * Constructor.
   */
  public MapTileProviderSettings() {
  }

  /**
   * Get the file.
   * 
   * @return the file (can be <code>null</code>).
   */
  public final File getFile() {
    return file;
  }

  /**
   * Set the file.
   * 
   * @param pFile the file to set (can be <code>null</code>).
   */
  public final void setFile(final File pFile) {
    file = pFile;
  }

  /**
   * Get the kind of map tile provider.
   * 
   * @return the kind of map tile provider (can be <code>null</code>).
   */
  public final String getKind() {
    return kind;
  }

  /**
   * Set the kind of map tile provider.
   * 
   * @param pKind the kind of map tile provider to set (can be <code>null</code>).
   */
  public final void setKind(final String pKind) {
    kind = pKind;
  }

  /**
   * Get allow network access.
   * 
   * @return <i>true</i> if network access is allowed, <i>false</i> otherwise.
   */
  public final boolean isAllowNetworkAccess() {
    return allowNetworkAccess;
  }

  /**
   * Set allow network access.
   * 
   * @param pAllowNetworkAccess <i>true</i> to allow network access, <i>false</i> otherwise.
   */
  public final void setAllowNetworkAccess(final boolean pAllowNetworkAccess) {
    allowNetworkAccess = pAllowNetworkAccess;
  }

  /**
   * Get the scale of the map.
   * 
   * @return the scale of the map.
   */
  public final int getScale() {
    return scale;
  }

  /**
   * Set the scale of the map.
   * 
   * @param pScale the scale of the map to set.
   */
  public final void setScale(final int pScale) {
    scale = pScale;
  }

  /**
   * Get the zoom level of the map.
   * 
   * @return the zoom level of the map.
   */
  public final int getZoom() {
    return zoom;
  }

  /**
   * Set the zoom level of the map.
   * 
   * @param pZoom the zoom level of the map to set.
   */
  public final void setZoom(final int pZoom) {
    zoom = pZoom;
  }

  /**
   * Get draw scale information.
   * 
   * @return <i>true</i> if to draw the scale information, <i>false</i> otherwise.
   */
  public final boolean isDrawScaleInfo() {
    return drawScaleInfo;
  }

  /**
   * Set draw scale information.
   * 
   * @param pDrawScaleInfo <i>true</i> to draw the scale information, <i>false</i> otherwise.
   */
  public final void setDrawScaleInfo(final boolean pDrawScaleInfo) {
    drawScaleInfo = pDrawScaleInfo;
  }

  /**
   * Get the scale information background.
   * 
   * @return the scale information background (cannot be <code>null</code>).
   */
  public final java.awt.Color getScaleInfoBackground() {
    return scaleInfoBackground;
  }

  /**
   * Set the scale information background.
   * 
   * @param pScaleInfoBackground the scale information background to set (cannot be <code>null</code>).
   */
  public final void setScaleInfoBackground(final java.awt.Color pScaleInfoBackground) {
    scaleInfoBackground = pScaleInfoBackground;
  }

  /**
   * Get the scale information font name.
   * 
   * @return the scale information font name.
   */
  public final String getScaleInfoFontName() {
    return scaleInfoFontName;
  }

  /**
   * Set the scale information font name.
   * 
   * @param pScaleInfoFontName the scale information font name to set.
   */
  public final void setScaleInfoFontName(final String pScaleInfoFontName) {
    scaleInfoFontName = pScaleInfoFontName;
  }

  /**
   * Get the scale information font color.
   * 
   * @return the scale information font color (cannot be <code>null</code>).
   */
  public final java.awt.Color getScaleInfoFontColor() {
    return scaleInfoFontColor;
  }

  /**
   * Set the scale information font color.
   * 
   * @param pScaleInfoFontColor the scale information font color to set (cannot be <code>null</code>).
   */
  public final void setScaleInfoFontColor(final java.awt.Color pScaleInfoFontColor) {
    scaleInfoFontColor = pScaleInfoFontColor;
  }

  /**
   * Get draw tile grid.
   * 
   * @return <i>true</i> if to draw the tile grid, <i>false</i> otherwise.
   */
  public final boolean isDrawTileGrid() {
    return drawTileGrid;
  }

  /**
   * Set draw tile grid.
   * 
   * @param pDrawTileGrid <i>true</i> to draw the tile grid, <i>false</i> otherwise.
   */
  public final void setDrawTileGrid(final boolean pDrawTileGrid) {
    drawTileGrid = pDrawTileGrid;
  }

  /**
   * Get the tile grid color.
   * 
   * @return the tile grid color (cannot be <code>null</code>).
   */
  public final java.awt.Color getTileGridColor() {
    return tileGridColor;
  }

  /**
   * Set the tile grid color.
   * 
   * @param pTileGridColor the tile grid color to set (cannot be <code>null</code>).
   */
  public final void setTileGridColor(final java.awt.Color pTileGridColor) {
    tileGridColor = pTileGridColor;
  }

  /**
   * Get the tile grid font name.
   * 
   * @return the tile grid font name.
   */
  public final String getTileGridFontName() {
    return tileGridFontName;
  }

  /**
   * Set the tile grid font name.
   * 
   * @param pTileGridFontName the tile grid font name.
   */
  public final void setTileGridFontName(final String pTileGridFontName) {
    tileGridFontName = pTileGridFontName;
  }

  /**
   * Get the tile grid font color.
   * 
   * @return the tile grid font color (cannot be <code>null</code>).
   */
  public final java.awt.Color getTileGridFontColor() {
    return tileGridFontColor;
  }

  /**
   * Set the tile grid font color.
   * 
   * @param pTileGridFontColor the tile grid font color to set (cannot be <code>null</code>).
   */
  public final void setTileGridFontColor(final java.awt.Color pTileGridFontColor) {
    tileGridFontColor = pTileGridFontColor;
  }

  /**
   * Get the tile grid font shadow.
   * 
   * @return the tile grid font shadow (can be <code>null</code> if no shadow required).
   */
  public final java.awt.Color getTileGridFontShadow() {
    return tileGridFontShadow;
  }

  /**
   * Set the tile grid font shadow.
   * 
   * @param pTileGridFontShadow the tile grid font shadow to set (can be <code>null</code> if no shadow required).
   */
  public final void setTileGridFontShadow(final java.awt.Color pTileGridFontShadow) {
    tileGridFontShadow = pTileGridFontShadow;
  }

  /**
   * Get the longitude of the center of the map view.
   * 
   * @return the longitude of the center of the map view.
   */
  public final double getCenterLongitude() {
    return centerLongitude;
  }

  /**
   * Set the longitude of the center of the map view.
   * 
   * @param pCenterLongitude the longitude of the center of the map view to set.
   */
  public final void setCenterLongitude(final double pCenterLongitude) {
    // The accepted longitude range is -180..180 degrees. load routes stored values through this
    // setter, so they pass the same check.
    centerLongitude = ArgumentTool.valueInRange(pCenterLongitude, -180., 180.);
  }

  /**
   * Get the latitude of the center of the map view.
   * 
   * @return the latitude of the center of the map view.
   */
  public final double getCenterLatitude() {
    return centerLatitude;
  }

  /**
   * Set the latitude of the center of the map view.
   * 
   * @param pCenterLatitude the latitude of the center of the map view to set.
   */
  public final void setCenterLatitude(final double pCenterLatitude) {
    // The accepted latitude range is -90..90 degrees.
    centerLatitude = ArgumentTool.valueInRange(pCenterLatitude, -90., 90.);
  }

  /**
   * Get the properties.
   * 
   * @return the properties (never <code>null</code>).
   */
  public final Properties getProperties() {
    // Returns the live instance, not a copy. Changes made through it appear in save, equals and
    // hashCode.
    return properties;
  }

  /**
   * Get the value of a property.
   * 
   * @param pKey the key of the property to get.
   * @return the corresponding value (<code>null</code> if nothing set).
   */
  public final String getProperty(final String pKey) {
    return getProperty(pKey, null);
  }

  /**
   * Get the value of a property.
   * 
   * @param pKey the key of the property to get.
   * @param pDefault the value to return for the case no value was set.
   * @return the corresponding value (or the provided default if there is nothing set).
   */
  public final String getProperty(final String pKey, final String pDefault) {
    // A value that is empty after trimming counts as unset, so a key stored as "   " yields
    // pDefault.
    final String txt = ArgumentTool.nonEmptyWhenTrimmedOrNull(properties.getProperty(pKey));
    return (txt != null) ? txt : pDefault;
  }

  /**
   * Expand variables (e.g. system properties) in the specified string.
   * 
   * @param pText the text to be expanded.
   * @return the updated text.
   */
  public final String expandVariables(final String pText) {
    // A new mapper is built on every call, so variables set in one call never carry over to the
    // next.
    final ReplacementMapper mapper = ReplacementMapperConfigXmlHelper.setupMapper();
    mapper.setBackWithSystemProperties(true);
    // Variables known to the mapper win over system properties of the same name. System properties
    // are only consulted as a fallback.
    mapper.setCheckSystemPropertiesFirst(false);
    // Variables that cannot be resolved are not replaced with an empty string.
    mapper.setReplaceMissingVariablesWithEmpty(false);
    ReplacementMapperConfigXmlHelper.updateMapper(mapper);
    if (file != null) {
      mapper.setDynamicFileVariables(file);
    }
    String text = pText;
    if (text != null) {
      try {
        // If filling fails, text still holds pText, so the caller gets the input back unchanged
        // plus a logged warning. A null input returns null.
        text = mapper.fill(pText);
      }
      catch (ReplacementException ex) {
        LOGGER.warn("cannot expand variables", ex);
      }
    }
    return (text);
  }

  /**
   * Get the setup names.
   * 
   * @return the setup names (never <code>null</code>).
   */
  public final StringList getSetupNames() {
    // Returns the live list. save sorts it in place.
    return setupNames;
  }

  /**
   * Get the active setup.
   * 
   * @return the active setup (can be null).
   */
  public final String getActiveSetup() {
    return activeSetup;
  }

  /**
   * Set the active setup.
   * 
   * @param pActiveSetup the active setup to set (can be null).
   */
  public final void setActiveSetup(final String pActiveSetup) {
    activeSetup = pActiveSetup;
  }

  /**
   * Extract the settings of the specified setup.
   * <p>
   * <b>Note:</b><br>
   * - The keys needs to use the prefix <code>Setups.&lt;Name&gt;.</code> <br>
   * - The general settings (such as list of setups and the provider) are not included!
   * </p>
   * <p>
   * To collect all properties, use <code>null</code> or empty for the name.
   * </p>
   * 
   * @param pSetupName the name of the setup to extract.
   * @return the extracted settings.
   */
  public final MapTileProviderSettings extractSetupSettings(final String pSetupName) {
    // A null or blank name leaves prefix null, which copies every property unchanged.
    final String name = ArgumentTool.nonEmptyWhenTrimmedOrNull(pSetupName);
    final String prefix = (name == null) ? null : SETUPS_PREFIX + name + ".";

    final Properties props = new java.util.Properties();
    for (final java.util.Map.Entry<?, ?> entry : properties.entrySet()) {
      final String key = (String)entry.getKey();
      // Example: for the setup "Night", the key "Setups.Night.Setting.Zoom" becomes
      // "Setting.Zoom". Keys of other setups are skipped.
      if ((prefix == null) || key.startsWith(prefix)) {
        props.setProperty((prefix == null) ? key : key.substring(prefix.length()), (String)entry.getValue());
      }
    }

    final MapTileProviderSettings newSettings = new MapTileProviderSettings();
    // The file must be set before load, because load passes the file name to PropertyFile and
    // expandVariables resolves against it.
    newSettings.setFile(getFile());
    try {
      final ByteArrayOutputStream bao = new ByteArrayOutputStream();
      // Storing the properties and loading them again turns the extracted known keys into typed
      // fields, just as reading a real file would. The name passed here is only a label for the
      // in-memory stream.
      PropertyFile.storeProperties(bao, "Dummy.properties", props, HEADER, true);
      final ByteArrayInputStream bai = new ByteArrayInputStream(bao.toByteArray());
      newSettings.load(bai);
    }
    catch (final IOException ex) {
      // Parse errors arrive here too, because load wraps them in an IOException. The partly filled
      // settings are still returned.
      LOGGER.warn("error while extracting setup settings", ex);
    }
    return newSettings;
  }

  /**
   * Load.
   * 
   * @param pInputStream the input stream.
   * @exception IOException on failure.
   */
  public final void load(final InputStream pInputStream)
      throws IOException {

    // The file name is passed only when a file is set. Without one, PropertyFile receives null.
    final Properties props = PropertyFile.loadProperties(pInputStream, (file == null) ? null : file.getName());

    // Any exception, including a bad number or an out-of-range coordinate, is rethrown as an
    // IOException. Setters that already ran keep their new values, while properties is replaced
    // only at the end.
    try {
      setKind(props.getProperty(KIND_KEY));

      final String allowNetworkAccess = ArgumentTool.nonEmptyWhenTrimmedOrNull(props.getProperty(ALLOW_NETWORK_KEY));
      // Network access stays on unless the value is exactly "false" (case-sensitive). A missing
      // key also means allowed.
      setAllowNetworkAccess((allowNetworkAccess == null) || !"false".equals(allowNetworkAccess));

      final String stringScale = ArgumentTool.nonEmptyWhenTrimmedOrNull(props.getProperty(SCALE_KEY));
      // A missing scale or zoom becomes 0. These values are not checked against any provider range
      // here.
      setScale((stringScale != null) ? Integer.parseInt(stringScale) : 0);

      final String stringZoom = ArgumentTool.nonEmptyWhenTrimmedOrNull(props.getProperty(ZOOM_KEY));
      setZoom((stringZoom != null) ? Integer.parseInt(stringZoom) : 0);

      final String scaleInfoVisible = ArgumentTool.nonEmptyWhenTrimmedOrNull(props.getProperty(SCALE_INFO_VISIBLE_KEY));
      // Only the exact string "true" turns the overlay on. Anything else, or a missing key, turns
      // it off.
      setDrawScaleInfo((scaleInfoVisible != null) ? "true".equals(scaleInfoVisible) : false);

      // A missing or blank color falls back to the same default as the field initializer.
      setScaleInfoBackground(ColorTool.parseColor(ArgumentTool.nonEmptyWhenTrimmedOrNull(props.getProperty(SCALE_INFO_BACKGROUND_KEY)),
          java.awt.Color.LIGHT_GRAY));

      final String scaleInfoFontName = ArgumentTool.nonEmptyWhenTrimmedOrNull(props.getProperty(SCALE_INFO_FONT_NAME_KEY));
      setScaleInfoFontName((scaleInfoFontName != null) ? scaleInfoFontName : "Dialog-PLAIN-12");

      setScaleInfoFontColor(ColorTool.parseColor(ArgumentTool.nonEmptyWhenTrimmedOrNull(props.getProperty(SCALE_INFO_FONT_COLOR_KEY)),
          java.awt.Color.BLACK));

      final String tileGridVisible = ArgumentTool.nonEmptyWhenTrimmedOrNull(props.getProperty(TILE_GRID_VISIBLE_KEY));
      setDrawTileGrid((tileGridVisible != null) ? "true".equals(tileGridVisible) : false);

      setTileGridColor(ColorTool.parseColor(ArgumentTool.nonEmptyWhenTrimmedOrNull(props.getProperty(TILE_GRID_COLOR_KEY)),
          java.awt.Color.BLACK));

      final String tileGridFontName = ArgumentTool.nonEmptyWhenTrimmedOrNull(props.getProperty(TILE_GRID_FONT_NAME_KEY));
      setTileGridFontName((tileGridFontName != null) ? tileGridFontName : "Dialog-BOLD-12");

      setTileGridFontColor(ColorTool.parseColor(ArgumentTool.nonEmptyWhenTrimmedOrNull(props.getProperty(TILE_GRID_FONT_COLOR_KEY)),
          java.awt.Color.BLACK));

      // A missing key gives LIGHT_GRAY, not null. A null shadow therefore cannot come from a
      // missing key.
      setTileGridFontShadow(ColorTool.parseColor(ArgumentTool.nonEmptyWhenTrimmedOrNull(props.getProperty(TILE_GRID_FONT_SHADOW_KEY)),
          java.awt.Color.LIGHT_GRAY));

      final String stringLongitude = ArgumentTool.nonEmptyWhenTrimmedOrNull(props.getProperty(CENTER_LONGITUDE_KEY));
      setCenterLongitude((stringLongitude != null) ? Double.parseDouble(stringLongitude) : 0.0);

      final String stringLatitude = ArgumentTool.nonEmptyWhenTrimmedOrNull(props.getProperty(CENTER_LATITUDE_KEY));
      setCenterLatitude((stringLatitude != null) ? Double.parseDouble(stringLatitude) : 0.0);

      final String stringSetups = ArgumentTool.nonEmptyWhenTrimmedOrNull(props.getProperty(SETUP_NAMES_KEY));
      // Example: "Day, ,Night," gives the entries "Day" and "Night". Blank pieces and surrounding
      // spaces are dropped.
      final String[] names = (stringSetups == null) ? null : stringSetups.split(",");

      // The list is cleared before appending, so setups from an earlier load do not survive.
      setupNames.clear();
      if (names != null) {
        for (final String rawName : names) {
          if (rawName != null) {
            final String name = rawName.trim();
            if (name.length() > 0) {
              setupNames.appendEntry(name);
            }
          }
        }
      }

      // save writes an empty string when there is no active setup. That value reads back here as
      // null.
      setActiveSetup(ArgumentTool.nonEmptyWhenTrimmedOrNull(props.getProperty(SETUP_NAME_KEY)));

      // drop all known keys

      props.remove(KIND_KEY);
      props.remove(ALLOW_NETWORK_KEY);
      props.remove(SCALE_KEY);
      props.remove(ZOOM_KEY);
      props.remove(SCALE_INFO_VISIBLE_KEY);
      props.remove(SCALE_INFO_BACKGROUND_KEY);
      props.remove(SCALE_INFO_FONT_NAME_KEY);
      props.remove(SCALE_INFO_FONT_COLOR_KEY);
      props.remove(TILE_GRID_VISIBLE_KEY);
      props.remove(TILE_GRID_COLOR_KEY);
      props.remove(TILE_GRID_FONT_NAME_KEY);
      props.remove(TILE_GRID_FONT_COLOR_KEY);
      props.remove(TILE_GRID_FONT_SHADOW_KEY);
      props.remove(CENTER_LONGITUDE_KEY);
      props.remove(CENTER_LATITUDE_KEY);

      props.remove(SETUP_NAMES_KEY);
      props.remove(SETUP_NAME_KEY);

      // remember provider specific settings

      properties.clear();
      // Only what remains after removing the known keys is kept.
      properties.putAll(props);
    }
    catch (final Exception ex) {
      throw new NestedIOException("invalid format", ex);
    }
  }

  /**
   * Save.
   * 
   * @param pOutputStream the output stream.
   * @exception IOException on failure.
   */
  public final void save(final OutputStream pOutputStream)
      throws IOException {

    final Properties props = new java.util.Properties();
    // Provider-specific entries go in first so the known keys below overwrite any of them with the
    // same name.
    props.putAll(properties);

    {
      final String stringKind = getKind();
      // A null or empty kind writes no Provider key at all. A later load then sets kind to null.
      if ((stringKind != null) && (stringKind.length() > 0)) {
        props.setProperty(KIND_KEY, stringKind);
      }
    }

    props.setProperty(ALLOW_NETWORK_KEY, isAllowNetworkAccess() ? "true" : "false");
    props.setProperty(SCALE_KEY, String.format("%1$d", getScale()));
    props.setProperty(ZOOM_KEY, String.format("%1$d", getZoom()));
    props.setProperty(SCALE_INFO_VISIBLE_KEY, isDrawScaleInfo() ? "true" : "false");
    props.setProperty(SCALE_INFO_BACKGROUND_KEY, ColorTool.formatColorUsingNames(getScaleInfoBackground()));
    props.setProperty(SCALE_INFO_FONT_NAME_KEY, getScaleInfoFontName());
    props.setProperty(SCALE_INFO_FONT_COLOR_KEY, ColorTool.formatColorUsingNames(getScaleInfoFontColor()));
    props.setProperty(TILE_GRID_VISIBLE_KEY, isDrawTileGrid() ? "true" : "false");
    props.setProperty(TILE_GRID_FONT_NAME_KEY, getTileGridFontName());
    props.setProperty(TILE_GRID_FONT_COLOR_KEY, ColorTool.formatColorUsingNames(getTileGridFontColor()));
    props.setProperty(TILE_GRID_FONT_SHADOW_KEY, ColorTool.formatColorUsingNames(getTileGridFontShadow()));
    props.setProperty(TILE_GRID_COLOR_KEY, ColorTool.formatColorUsingNames(getTileGridColor()));
    // Coordinates are written with six decimals, e.g. 8.5417 becomes "8.541700".
    props.setProperty(CENTER_LONGITUDE_KEY, String.format(Locale.ROOT, "%1$1.6f", getCenterLongitude()));
    props.setProperty(CENTER_LATITUDE_KEY, String.format(Locale.ROOT, "%1$1.6f", getCenterLatitude()));

    {
      final StringBuilder sb = new StringBuilder();
      // Sorting happens in place, so saving also reorders the list that getSetupNames returns.
      getSetupNames().sortEntries();
      for (final Iterator<String> it = getSetupNames().getEntries(); it.hasNext();) {
        final String name = it.next();
        if (name != null && name.length() > 0) {
          if (sb.length() > 0) {
            sb.append(",");
          }
          sb.append(name);
        }
      }
      props.setProperty(SETUP_NAMES_KEY, sb.toString());
    }

    {
      final String setupName = getActiveSetup();
      // null is written as "", which load turns back into null.
      props.setProperty(SETUP_NAME_KEY, setupName == null ? "" : setupName);
    }

    PropertyFile.storeProperties(pOutputStream, (file == null) ? null : file.getName(), props, HEADER, true);
  }

  @Override
  public final boolean equals(final Object pObj) {
    if (pObj == null) {
      return false;
    }
    if (pObj == this) {
      return true;
    }
    // Equality needs the exact same class, so sameAs can cast without checking.
    if (getClass() != pObj.getClass()) {
      return false;
    }
    return sameAs(pObj);
  }

  /**
   * Check if this is the same object as the one specified.
   * 
   * @param pObj the object to compare with. This is never <code>null</code>, there is no need to check for <code>null</code>.
   * @return <i>true</i> if this is equal to the specified object, <i>false</i> otherwise.
   * @see #equals(Object)
   */
  private boolean sameAs(final Object pObj) {
    final MapTileProviderSettings other = (MapTileProviderSettings)pObj;
    // Compares every field, including the file and the provider-specific properties. This list
    // must stay in step with fieldHash so that equal objects hash alike.
    return (EqualTool.equals(file, other.file))
        && (EqualTool.equals(kind, other.kind))
        && (EqualTool.equals(allowNetworkAccess, other.allowNetworkAccess))
        && (EqualTool.equals(scale, other.scale))
        && (EqualTool.equals(zoom, other.zoom))
        && (EqualTool.equals(drawScaleInfo, other.drawScaleInfo))
        && (EqualTool.equals(scaleInfoBackground, other.scaleInfoBackground))
        && (EqualTool.equals(scaleInfoFontName, other.scaleInfoFontName))
        && (EqualTool.equals(scaleInfoFontColor, other.scaleInfoFontColor))
        && (EqualTool.equals(drawTileGrid, other.drawTileGrid))
        && (EqualTool.equals(tileGridColor, other.tileGridColor))
        && (EqualTool.equals(tileGridFontName, other.tileGridFontName))
        && (EqualTool.equals(tileGridFontColor, other.tileGridFontColor))
        && (EqualTool.equals(tileGridFontShadow, other.tileGridFontShadow))
        && (EqualTool.equals(centerLongitude, other.centerLongitude))
        && (EqualTool.equals(centerLatitude, other.centerLatitude))
        && (EqualTool.equals(properties, other.properties))
        && (EqualTool.equals(setupNames, other.setupNames))
        && (EqualTool.equals(activeSetup, other.activeSetup));
  }

  @Override
  public final int hashCode() {
    // Mixes the class hash with the field hash, matching the exact-class check in equals.
    return HashTool.combine(getClass().hashCode(), fieldHash());
  }

  private int fieldHash() {
    // Same fields in the same order as sameAs. A field added to one list must be added to the
    // other.
    return HashTool.combine(new int[] {
        HashTool.compute(file),
        HashTool.compute(kind),
        HashTool.compute(allowNetworkAccess),
        HashTool.compute(scale),
        HashTool.compute(zoom),
        HashTool.compute(drawScaleInfo),
        HashTool.compute(scaleInfoBackground),
        HashTool.compute(scaleInfoFontName),
        HashTool.compute(scaleInfoFontColor),
        HashTool.compute(drawTileGrid),
        HashTool.compute(tileGridColor),
        HashTool.compute(tileGridFontName),
        HashTool.compute(tileGridFontColor),
        HashTool.compute(tileGridFontShadow),
        HashTool.compute(centerLongitude),
        HashTool.compute(centerLatitude),
        HashTool.compute(properties),
        HashTool.compute(setupNames),
        HashTool.compute(activeSetup), });
  }

  /**
   * Get a string representation of the instance.
   * 
   * @return a textual representation of this object.
   */
  @Override
  public String toString() {
    // Example: "OpenStreetMap:s=1,z=12,@8.541700,47.376900". A null kind prints as "null".
    return String.format("%1$s:s=%2$d,z=%3$d,@%4$1.6f,%5$1.6f",
        kind,
        scale,
        zoom,
        centerLongitude,
        centerLatitude);
  }

}
