package net.brirodor.modules.geomap;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import net.brirodor.util.EqualTool;
import net.brirodor.util.Logger;

/**
 * Swing panel that paints a square map from the tiles of a MapTileProvider. Columns repeat
 * horizontally; rows do not. All positions are map pixels at the current scale and zoom. The map
 * position is the map pixel shown at the viewport's top-left corner.
 */
public class MapPanel extends JPanel {

	/******************************************************************
	 * Constants
	 ******************************************************************/

	private static final double EARTH_RADIUS = 6378137.0d;
	/**
	 * 2 * pi * 6378137 m is about 40,075,017 m. This equator length feeds the metres-per-pixel
	 * figure in the scale info.
	 */
	private static final double EARTH_CIRCUMFERENCE = 2.0d * Math.PI * EARTH_RADIUS;

	private static final double DECIMAL_BASE = 10d;

	/******************************************************************
	 * Fields
	 ******************************************************************/

	/** A {@link MapTileProvider} that can convert coordinates to
	 * pixels and fetch the corresponding {@link MapTile}s from a map service.
	 */
	private MapTileProvider mTileProvider;

	/** The number of map tiles along the x- and y-axis at the current {@link #mnZoom}. */
	private int mnTileCount			= -1;

	/** The size (width and height) of map tiles at the current {@link #mnScale}. */
	private int mnTileSize			= -1;

	/** The total size (width and height) of the map at the current {@link #mnScale} and {@link #mnZoom}. */
	private int	mnTotalSize			= -1;

	/** The translation of the map in pixel at the current {@link #mnScale} and {@link #mnZoom} in the view port. */
	private final Point	mMapPosition	= new Point(0, 0);

	/** Temporary storage for mouse pointer coordinates. */
	private final Point	mMouseCoords	= new Point(0, 0);

	/**
	 * Scale selects the tile size and zoom selects the tile count. Both stay -1 until set, and are
	 * clamped to the provider's range once a provider is present.
	 */
	private int mnScale	= -1;
	private int mnZoom		= -1;

	/** Denotes whether information about the current scale and zoom should be displayed. */
	private boolean mbDrawScaleInfo 			= false;
	/** The background color in which the information about the current scale and
	 * zoom should be displayed (may can be transparent). */
	private Color mScaleInfoBackground			= Color.LIGHT_GRAY;
	/** The name of the font used to display the information about the current scale and zoom. */
	private String mScaleInfoFontName			= "Dialog-PLAIN-12";
	/** The font color in which the information about the current scale and
	 * zoom should be displayed may can be transparent). */
	private Color mScaleInfoFontColor			= Color.BLACK;

	/** Denotes if the coordinates and the grid of the map should be displayed.
	 * <p>Usefull for debugging or designing maps.
	 */
	private boolean mbDrawTileGrid				= false;
	/** The color in which the coordinates and the grid of the map should be
	 * displayed (may can be transparent). */
	private Color mTileGridColor				= Color.BLACK;
	/** The name of the font used to display the coordinates and the grid of the map. */
	private String mTileGridFontName			= "Dialog-BOLD-12";
	/** The font color to use to display the coordinates and the grid of the map
	 * (may can be transparent). */
	private Color mTileGridFontColor			= Color.BLACK;
	/** The color in which the coordinates and the grid of the map should be shadowed
	 * (may can be transparent). */
	private Color mTileGridFontShadow			= Color.LIGHT_GRAY;

	/** Flag if the {@link MapTileProvider} is allowed to load tiles from
	 * a remote server if they aren't locally available. */
	private boolean mbAllowNetworkAccess		= false;

	/** Flag to force a tile refresh in the next repaint call. */
	private boolean mbForceTileRefresh			= false;

	/******************************************************************
	 * Constructors
	 ******************************************************************/

	public MapPanel () {
		// One handler takes press, drag, click and wheel events, so the drag start it records is
		// seen by the drag callbacks.
		MouseHandler mh = new MouseHandler();
		addMouseListener (mh);
		addMouseMotionListener (mh);
		addMouseWheelListener (mh);
	}

	/******************************************************************
	 * Getters and Setters
	 ******************************************************************/

	public final MapTileProvider getTileProvider () {
		return mTileProvider;
	}

	/**
	 * The cached sizes come from the provider, so they are dropped first. The current scale and
	 * zoom are then pulled into the new provider's range. No property change is fired for the
	 * provider, or for values changed by clamping here.
	 */
	public final void setTileProvider (MapTileProvider pTileProvider) {
		mTileProvider = pTileProvider;
		if (LOG.isDebugEnabled())
			LOG.debug("setting provider: " + pTileProvider);
		resetCachedSizes();
		mnScale	= clampScale (mnScale);
		mnZoom	= clampZoom (mnZoom);
		repaint();
	}

	public final int getScale () {
		return mnScale;
	}

	/**
	 * The raw argument is compared, then clamped. When clamping yields the current value, the int
	 * firePropertyChange sends nothing because old and new are equal. The cached sizes are still
	 * reset and a repaint is still requested. The map position is not rescaled.
	 */
	public final void setScale (int pnScale) {
		if (mnScale != pnScale) {
			final int nOldScale = mnScale;
			mnScale = clampScale (pnScale);
			resetCachedSizes();
			firePropertyChange ("scale", nOldScale, mnScale);
			repaint();
		}
	}
	/** Limits the range of the given scale value to the minimum/maximum scale value. */
	private int clampScale (int pnScale) {
		if (mTileProvider != null) {
			if (pnScale < mTileProvider.getMinScale()) {
				return  mTileProvider.getMinScale();
			} else if (pnScale > mTileProvider.getMaxScale()) {
				return  mTileProvider.getMaxScale();
			}
		}
		return pnScale;
	}

	public final int getZoom () {
		return mnZoom;
	}

	public final void setZoom (int pnZoom) {
		if (mnZoom != pnZoom) {
			final int nOldZoom = mnZoom;
			mnZoom = clampZoom (pnZoom);
			resetCachedSizes();
			firePropertyChange ("zoom", nOldZoom, mnZoom);
			repaint();
		}
	}
	/** Limits the range of the given zoom value to the minimum/maximum zoom value. */
	private int clampZoom (int pnZoom) {
		if (mTileProvider != null) {
			if (pnZoom < mTileProvider.getMinZoom()) {
				return mTileProvider.getMinZoom();
			} else if (pnZoom > mTileProvider.getMaxZoom()) {
				return mTileProvider.getMaxZoom();
			}
		}
		return pnZoom;
	}

	/**
	 * Zooms one level about pZoomCenter, which is given in viewport pixels. The factor 2 treats
	 * each zoom step as doubling the map's pixel size, and adding the center keeps the map point
	 * under it in place on screen. Example: position (100,50) with center (20,10) shows map point
	 * (120,60); that point becomes (240,120) and is shown at position (220,110). setZoom must run
	 * first so setMapPosition clamps against the new total size. Nothing happens at the maximum
	 * zoom.
	 */
	public final void zoomIn (Point pZoomCenter) {
		int nZoom = clampZoom (mnZoom + 1);
		if (mnZoom != nZoom) {
			Point p = getMapPosition();
			setZoom (nZoom);
			setMapPosition ((p.x * 2) + pZoomCenter.x, (p.y * 2) + pZoomCenter.y);
		}
	}

	/**
	 * Inverse of zoomIn: position (220,110) with center (20,10) gives (100,50). Integer division
	 * truncates toward zero, so odd differences lose up to one pixel. Nothing happens at the
	 * minimum zoom.
	 */
	public final void zoomOut (Point pZoomCenter) {
		int nZoom = clampZoom (mnZoom - 1);
		if (mnZoom != nZoom) {
			Point p = getMapPosition();
			setZoom (nZoom);
			setMapPosition ((p.x - pZoomCenter.x) / 2, (p.y - pZoomCenter.y) / 2);
		}
	}

	public final boolean isForceTileRefresh () {
		return mbForceTileRefresh;
	}

	/**
	 * One-shot: paintComponent passes the flag to every tile request of the next paint and then
	 * clears it.
	 */
	public final void setForceTileRefresh (boolean pbForceTileRefresh) {
		mbForceTileRefresh = pbForceTileRefresh;
	}

	public final boolean isAllowNetworkAccess () {
		return mbAllowNetworkAccess;
	}
	public final void setAllowNetworkAccess (boolean pbAllowNetworkAccess) {
		if (mbAllowNetworkAccess != pbAllowNetworkAccess) {
			mbAllowNetworkAccess = pbAllowNetworkAccess;
			// The old value is the negation of the new one, because this branch runs only on a
			// real change.
			firePropertyChange ("allowNetworkAccess", !mbAllowNetworkAccess, mbAllowNetworkAccess);
			repaint();
		}
	}

	public final boolean isDrawScaleInfo () {
		return mbDrawScaleInfo;
	}

	public final void setDrawScaleInfo (boolean pbDrawScaleInfo) {
		if (mbDrawScaleInfo != pbDrawScaleInfo) {
			mbDrawScaleInfo = pbDrawScaleInfo;
			firePropertyChange ("scaleInfoVisible", !mbDrawScaleInfo, mbDrawScaleInfo);
			repaint();
		}
	}

	public final Color getScaleInfoBackground () {
		return mScaleInfoBackground;
	}

	/**
	 * Like the other style setters, this fires an event and repaints only when the value actually
	 * changes.
	 */
	public final void setScaleInfoBackground (Color pcolScaleInfoBackground) {
		if (!EqualTool.equals (mScaleInfoBackground, pcolScaleInfoBackground)) {
			Color col = mScaleInfoBackground;
			mScaleInfoBackground = pcolScaleInfoBackground;
			firePropertyChange ("scaleInfoBackground", col, mScaleInfoBackground);
			repaint();
		}
	}

	public final String getScaleInfoFontName () {
		return mScaleInfoFontName;
	}

	public final void setScaleInfoFontName (String pstrScaleInfoFontName) {
		if (!EqualTool.equals (mScaleInfoFontName, pstrScaleInfoFontName)) {
			String str = mScaleInfoFontName;
			mScaleInfoFontName = pstrScaleInfoFontName;
			firePropertyChange ("scaleInfoFontName", str, mScaleInfoFontName);
			repaint();
		}
	}

	public final Color getScaleInfoFontColor () {
		return mScaleInfoFontColor;
	}

	public final void setScaleInfoFontColor (Color pcolScaleInfoFontColor) {
		if (!EqualTool.equals (mScaleInfoFontColor, pcolScaleInfoFontColor)) {
			Color col = mScaleInfoFontColor;
			mScaleInfoFontColor = pcolScaleInfoFontColor;
			firePropertyChange ("scaleInfoFontColor", col, mScaleInfoFontColor);
			repaint();
		}
	}

	public final boolean isDrawTileGrid () {
		return mbDrawTileGrid;
	}

	public final void setDrawTileGrid (boolean pbDrawTileGrid) {
		if (mbDrawTileGrid != pbDrawTileGrid) {
			mbDrawTileGrid = pbDrawTileGrid;
			firePropertyChange ("tileGridVisible", !mbDrawTileGrid, mbDrawTileGrid);
			repaint();
		}
	}

	public final Color getTileGridColor () {
		return mTileGridColor;
	}

	public final void setTileGridColor (Color pcolTileGridColor) {
		if (!EqualTool.equals (mTileGridColor, pcolTileGridColor)) {
			Color col = mTileGridColor;
			mTileGridColor = pcolTileGridColor;
			firePropertyChange ("tileGridColor", col, mTileGridColor);
			repaint();
		}
	}

	public final String getTileGridFontName () {
		return mTileGridFontName;
	}

	public final void setTileGridFontName (String pstrTileGridFontName) {
		if (!EqualTool.equals (mTileGridFontName, pstrTileGridFontName)) {
			String str = mTileGridFontName;
			mTileGridFontName = pstrTileGridFontName;
			firePropertyChange ("tileGridFontName", str, mTileGridFontName);
			repaint();
		}
	}

	public final Color getTileGridFontColor () {
		return mTileGridFontColor;
	}

	public final void setTileGridFontColor (Color pcolTileGridFontColor) {
		if (!EqualTool.equals (mTileGridFontColor, pcolTileGridFontColor)) {
			Color col = mTileGridFontColor;
			mTileGridFontColor = pcolTileGridFontColor;
			firePropertyChange ("tileGridFontColor", col, mTileGridFontColor);
			repaint();
		}
	}

	public final Color getTileGridFontShadow () {
		return mTileGridFontShadow;
	}

	public final void setTileGridFontShadow (Color pcolTileGridFontShadow) {
		if (!EqualTool.equals (mTileGridFontShadow, pcolTileGridFontShadow)) {
			Color col = mTileGridFontShadow;
			mTileGridFontShadow = pcolTileGridFontShadow;
			firePropertyChange ("tileGridFontShadow", col, mTileGridFontShadow);
			repaint();
		}
	}


	/******************************************************************
	 * Public Methods
	 ******************************************************************/

	public final Dimension getMapSize () {
		int nTotalSize = getTotalSize();
		return new Dimension (nTotalSize, nTotalSize);
	}


	/** Returns the top left map position (drawing translation) from
	 * where the map is being drawn upon the view port.
	 * <p>Do not change the values of that {@link Point}, use {@link #setMapPosition(Point)} instead!
	 */
	public final Point getMapPosition () {
		// Returns a copy, so writing to it does not move the map. setMapPosition relies on the
		// field changing only through it.
		return new Point (mMapPosition.x, mMapPosition.y);
	}

	public final void setMapPosition (Point pMapPosition) {
		setMapPosition (pMapPosition.x, pMapPosition.y);
	}

	/**
	 * Keeps the map position in range and fires "mapPosition" with copies of the old and new
	 * point. Vertically, a map shorter than the viewport stays fully visible: with height 600 and
	 * total size 256, y lies in [-344, 0]. A taller map always fills the viewport: with total size
	 * 1024, y lies in [0, 424]. Horizontally the map repeats, so x is only folded into [-total,
	 * total]: with total size 1024, -2500 becomes -452 and 2100 becomes 52. The folding loops need
	 * a positive total size.
	 */
	public final void setMapPosition (int pnMapPositionX, int pnMapPositionY) {
		if ((mMapPosition.x != pnMapPositionX)
		||  (mMapPosition.y != pnMapPositionY)) {
			final int nHeight		= getHeight();
			final int nTotalSize	= getTotalSize();

			// y: map smaller than the view port keeps the map inside the view port
			if (nHeight > nTotalSize) {
				if (pnMapPositionY > 0) {
					pnMapPositionY = 0;
				} else if (pnMapPositionY < (nTotalSize - nHeight)) {
					pnMapPositionY = nTotalSize - nHeight;
				}
			// y: map larger than the view port keeps the view port inside the map
			} else {
				if (pnMapPositionY < 0) {
					pnMapPositionY = 0;
				} else if (pnMapPositionY > (nTotalSize - nHeight)) {
					pnMapPositionY = nTotalSize - nHeight;
				}
			}

			// x: modular horizontal-wrap arithmetic
			while (pnMapPositionX < -nTotalSize) {
				pnMapPositionX += nTotalSize;
			}
			while (pnMapPositionX > nTotalSize) {
				pnMapPositionX -= nTotalSize;
			}

			// Clamping can bring the request back to the current position; then no event or
			// repaint follows.
			if ((mMapPosition.x != pnMapPositionX)
			||  (mMapPosition.y != pnMapPositionY)) {
				Point p = getMapPosition();
				mMapPosition.x = pnMapPositionX;
				mMapPosition.y = pnMapPositionY;
				firePropertyChange ("mapPosition", p, getMapPosition());
				repaint();
			}
		}
	}

	public final void translateMapPosition (int pnDeltaX, int pnDeltaY) {
		setMapPosition (mMapPosition.x + pnDeltaX, mMapPosition.y + pnDeltaY);
	}

	/**
	 * Center in map pixels; the integer halves drop the odd pixel of an odd viewport size.
	 */
	public final Point getCenterPosition () {
		return new Point (mMapPosition.x + (getWidth() / 2), mMapPosition.y + (getHeight() / 2));
	}

	public final void setCenterPosition (Point pCenterPosition) {
		setMapPosition (pCenterPosition.x - (getWidth() / 2), pCenterPosition.y - (getHeight() / 2));
	}

	/**
	 * Uses the pointer location of the last move or drag event, in viewport pixels.
	 */
	public Point getCursorPosition () {
		return new Point (mMapPosition.x + mMouseCoords.x, mMapPosition.y + mMouseCoords.y);
	}

	/** Returns the lon/lat position of the given absolute map position in pixels in the current zoom level. */
	public Point2D.Double getLongitudeLatitude (Point pPosition) {
		return getLongitudeLatitude (pPosition.x, pPosition.y);
	}

	/** Returns the lon/lat position of the given absolute map position in pixels in the current zoom level. */
	public Point2D.Double getLongitudeLatitude (int pnPositionX, int pnPositionY) {
		// Requires a tile provider; with none set this throws NullPointerException. The arguments
		// are an absolute map position, not a viewport coordinate.
		return mTileProvider.pixelToCoords (pnPositionX, pnPositionY, mnZoom, mnScale);
	}

	/** Returns the absolute map position in pixels for the given lon/lat position in the current zoom level. */
	public final Point computePosition (Point2D.Double pLonLat) {
		return computePosition (pLonLat.x, pLonLat.y);
	}

	/** Returns the absolute map position in pixels for the given lon/lat position in the current zoom level. */
	public final Point computePosition (final double pnLongitude, final double pnLatitude) {
		return mTileProvider.coordsToPixel (pnLongitude, pnLatitude, mnZoom, mnScale);
	}

	/******************************************************************
	 * Overwritten Methods
	 ******************************************************************/

	@Override
	protected void paintComponent (Graphics pg) {
		super.paintComponent (pg);
		// Works on a copy of the graphics context so the font, hints and composite set below do
		// not leak into other painting. The copy is disposed in finally.
		final Graphics2D g = (Graphics2D) pg.create();

		try {
			final Point	mp		= getMapPosition();
			final int 	nVPWidth	= getWidth();
			final int 	nVPHeight	= getHeight();
			final int 	nTileSize	= getTileSize();
			final int 	nTileCount	= getTileCount();

			// find the actual region (in tiles) to draw
			final int nTileStartX	= (int) Math.floor (((double) mp.x / (double) nTileSize));
			final int nTileStartY	= (int) Math.floor (((double) mp.y / (double) nTileSize));
			final int nTileEndX		= (int) Math.ceil  (((double) mp.x + nVPWidth)  / (double) nTileSize);
			final int nTileEndY		= (int) Math.ceil  (((double) mp.y + nVPHeight) / (double) nTileSize);

			final String strCopyright = mTileProvider == null ? null : mTileProvider.getCopyright();
			final boolean bDrawCopyright = strCopyright != null;

			if (bDrawCopyright
			||  mbDrawTileGrid
			||  mbDrawScaleInfo) {
				// Antialiasing is switched on only when some text will be drawn.
				g.setRenderingHint (RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			}

			// lets start drawing tiles and draw the specified map region
			Font fontGrid;
			int nGridFontSize = 0;
			if (mbDrawTileGrid) {
				fontGrid = Font.decode (mTileGridFontName);
				nGridFontSize = fontGrid.getSize();
				g.setFont (fontGrid);
			}

			// Screen position of the first tile row; it is negative when that tile starts above
			// the viewport.
			int nY = (nTileStartY * nTileSize) - mp.y;
			for (int nTileY = nTileStartY; nTileY < nTileEndY; nTileY++) {
				int nX = (nTileStartX * nTileSize) - mp.x;
				for (int nTileX = nTileStartX; nTileX < nTileEndX; nTileX++) {
					// compute according tile indices
					int nMapTileX = (nTileX + nTileCount) % nTileCount;
					int nMapTileY = nTileY;
					boolean bDrawMapTile = (nMapTileX >= 0)
										&& (nMapTileX < nTileCount)
										&& (nMapTileY >= 0)
										&& (nMapTileY < nTileCount);

					// Without a provider no tiles are fetched, but the grid can still be drawn.
					bDrawMapTile = bDrawMapTile && (mTileProvider != null);

					// grab some tile from the map server or the cache dir
					if (bDrawMapTile) {
						boolean bDrawImage = false;
						final MapTileId mti = new MapTileId (mnScale, mnZoom, nMapTileX, nMapTileY);
						// A missing tile, or one without an image, leaves that cell unpainted.
						MapTile mt = mTileProvider.getMapTile (mti, mbAllowNetworkAccess, mbForceTileRefresh);
						BufferedImage bi = mt == null ? null : mt.getImage();
						if (bi != null) {
							g.drawImage (bi, nX, nY, this);
							bDrawImage = true;
						}
					}

					if (mbDrawTileGrid) {
						g.setColor (mTileGridColor);
						// Each tile draws its left and top edge a full viewport long; together
						// these form the grid.
						g.drawLine (nX, nY, nX, nY + nVPHeight);
						g.drawLine (nX, nY, nX + nVPWidth, nY);

						// The label is the wrapped column and the row. Its baseline sits one font
						// size below the tile's top, so the text lies inside the tile.
						drawOutlinedText (g, "" + nMapTileX + " / " + nMapTileY, nX + 10, nY + 10 + nGridFontSize, mTileGridFontColor, mTileGridFontShadow);
					}
					nX += nTileSize;
				}
				nY += nTileSize;
			}

			// Three scale markers, for the top, middle and bottom of the visible map band. When
			// the viewport is taller than the map, latitudes come from map y 0, half height and
			// full height, and the texts follow the map on screen. Example: viewport 600, map 256
			// and y = -172 put the texts at 197, 300 and 403. Otherwise latitudes come from the
			// viewport's top, middle and bottom rows. The texts then stay 25 px from the top, at
			// the middle, and 25 px from the bottom.
			// Without a provider there are no latitudes, so no markers are drawn.
			if (mbDrawScaleInfo && (mTileProvider != null)) {

				final int nViewPortPositionY = mMapPosition.y;
				final int nMapHeightScaled = nTileSize * nTileCount;
				final boolean bMapExceedsViewPort = nVPHeight > nMapHeightScaled;
				final int nViewPortHeight = Math.min (nVPHeight, nMapHeightScaled);

				final int nViewPortBasePositionY = 0;
				final int nViewPortLine1PositionY = nViewPortHeight / 2;
				final int nViewPortLine2PositionY = nViewPortHeight;

				int nY1 = bMapExceedsViewPort ? 0 : nViewPortPositionY;
				nY1 += nViewPortBasePositionY;

				int nY2 = bMapExceedsViewPort ? 0 : nViewPortPositionY;
				nY2 += nViewPortLine1PositionY;

				int nY3 = bMapExceedsViewPort ? 0 : nViewPortPositionY;
				nY3 += nViewPortLine2PositionY;

				int nYT1 = 0;
				if (bMapExceedsViewPort) {
					nYT1 = -nViewPortPositionY;
				}
				nYT1 += nViewPortBasePositionY + 25;
				int nYT2 = 0;
				if (bMapExceedsViewPort) {
					nYT2 = -nViewPortPositionY;
				}
				nYT2 += nViewPortLine1PositionY;
				int nYT3 = 0;
				if (bMapExceedsViewPort) {
					nYT3 = -nViewPortPositionY;
				}
				nYT3 += nViewPortLine2PositionY - 25;

				g.setFont (Font.decode (mScaleInfoFontName));
				drawScaleInfo (g, nY1, nYT1);
				drawScaleInfo (g, nY2, nYT2);
				drawScaleInfo (g, nY3, nYT3);
			}

			// draw copyright info
			if (strCopyright != null) {
				// Right-aligned 10 px from the bottom-right corner. The baseline is lifted by the
				// descent so descenders stay inside that margin. Drawn last, so it lies over tiles
				// and markers.
				final String strCopyrightText = "\u00A9 " + strCopyright;
				g.setFont (Font.decode ("Dialog-BOLD-12"));
				final FontMetrics fm = g.getFontMetrics();
				drawOutlinedText (g, strCopyrightText, nVPWidth - 10 - fm.stringWidth (strCopyrightText), nVPHeight - 10 - fm.getDescent(), Color.GRAY, Color.LIGHT_GRAY);
			}

		} finally {
			// Cleared even if painting throws, so a forced refresh never repeats on later paints.
			mbForceTileRefresh = false;
			g.dispose();
		}
	}

	/**
	 * Draws the shadow colour at four one-pixel offsets, then the text on top, giving an outline
	 * readable on any tile. Null colours fall back to light grey and black.
	 */
	private void drawOutlinedText (Graphics2D pG, String pstrText, int pnPositionX, int pnPositionY, Color pFontColor, Color pFontShadow) {
		pG.setColor (pFontShadow != null ? pFontShadow : Color.LIGHT_GRAY);
		pG.drawString (pstrText, pnPositionX - 1, pnPositionY + 0);
		pG.drawString (pstrText, pnPositionX + 1, pnPositionY + 0);
		pG.drawString (pstrText, pnPositionX + 0, pnPositionY - 1);
		pG.drawString (pstrText, pnPositionX + 0, pnPositionY + 1);
		pG.setColor (pFontColor != null ? pFontColor : Color.BLACK);
		pG.drawString (pstrText, pnPositionX, pnPositionY);
	}

	private void drawScaleInfo (Graphics2D pG, int pnPositionY, int pnPositionTextY) {
		// The latitude of the given map row, taken at column 0, sets the cosine correction.
		// Example: total size 256 at the equator gives 40,075,017 / 256 ≈ 156,543 m per pixel. At
		// 96 dpi (3,779.5 dots per metre) the ratio is about 591,658,000, shown as "1 : 592 M".
		double nLatitude = getLongitudeLatitude (0, pnPositionY).y;
		int nScreenResolution = getToolkit().getScreenResolution();
		double nResolutionM = 0.0254;
		double nResolutionDotsPerMeter = (double) nScreenResolution / nResolutionM;
		double nScaleMeterPerPixel = EARTH_CIRCUMFERENCE / ((double) getTileSize() * getTileCount());
		double nScaleAtLatitude = Math.cos (Math.toRadians (nLatitude)) * nScaleMeterPerPixel;
		double nScaleRatio = nScaleAtLatitude * nResolutionDotsPerMeter;

		double nScaleRatioKilo = nScaleRatio / 1000000;
		boolean bScaleKilo = nScaleRatioKilo >= 1;
		nScaleRatio = bScaleKilo ? nScaleRatioKilo : nScaleRatio;
		// Fewer decimals as the number grows: two below 10, one below 100, and none, with
		// grouping, from 100 up.
		String strScaleFormat = "1.2f";
		if (nScaleRatio >= 100) {
			strScaleFormat = ",1.0f";
		} else if (nScaleRatio >= 10) {
			strScaleFormat = "1.1f";
		}
		String strScaleRatio = String.format ("1 : %1$" + strScaleFormat + (bScaleKilo ? " M" : ""), nScaleRatio);

		// The reference bar is the ground distance covered by one inch of screen (dpi pixels),
		// rounded by niceStep and converted back to pixels. The bar is therefore close to an inch
		// long. Continuing the example, 96 × 156,543 ≈ 15,028,000 m rounds to 20,000,000 m,
		// labelled "20,000 km" and about 127 px long.
		double nRefLenMeter = (double) nScreenResolution * nScaleAtLatitude;
		nRefLenMeter = niceStep (nRefLenMeter);
		double nRefLenKM = nRefLenMeter / 1000;

		boolean bLenKm = nRefLenKM >= 1;
		double nLen = bLenKm ? nRefLenKM : nRefLenMeter;
		int nLen_px = (int) (nRefLenMeter / nScaleAtLatitude);
		String strLen = String.format (bLenKm ? "%1$,d km" : "%1$d m", (int) nLen);

		drawScaleMarker (pG, strScaleRatio, strLen, nLen_px, 15, pnPositionTextY);
	}

	/** Rounds the given value to the nearest step of the 1-2-5 series of its decade. */
	private static double niceStep (double pnValue) {

		final double nDelt = 0;
		final double nFrom = 1;
		final double nTo1 = 2;
		final double nTo2 = 5;
		final double nTo = 10;

		final double[] listSteps = { nFrom, nTo1, nTo2, nTo };
		final int nMaxIndex = listSteps.length - 1;

		double nValue = pnValue;
		// The step list is multiplied by 10 on each pass until the value fits inside a decade.
		// Within it the nearer bound wins and ties go up: 3.4 gives 2, 37 gives 50, and 15,028,131
		// gives 20,000,000. Values at or below 1 give 1.
		while (nValue > listSteps[0]) {

			int i;
			for (i = 1; i < nMaxIndex; i++) {
				if (nValue <= listSteps[i]) {
					break;
				}
			}

			if ((i < listSteps.length)
			&&  (nValue <= listSteps[i])) {
				final double nStepFrom = listSteps[i - 1];
				final double nStepTo = listSteps[i];
				if ((nValue - nStepFrom) < (nStepTo - nValue)) {
					return (nStepFrom + nDelt);
				}
				return (nStepTo + nDelt);
			}

			for (i = 0; i < listSteps.length; i++) {
				listSteps[i] *= DECIMAL_BASE;
			}
		}

		return (listSteps[0] + nDelt);
	}

	/**
	 * Draws a horizontal bar pnLength long with end ticks 10 px above and below pnPositionY, over
	 * a padded translucent background. The first text sits just above the bar, the second below
	 * it.
	 */
	private void drawScaleMarker (Graphics2D pG, String pstrText1, String pstrText2, int pnLength, int pnPositionX, int pnPositionY) {

		final int nOffset = 10;
		final int nLineHeight = 10;
		final int nLineWidth = pnLength;

		final int x1 = pnPositionX;
		final int x2 = x1 + nLineWidth;
		final int y1 = pnPositionY - nLineHeight;
		final int y2 = pnPositionY + nLineHeight;

		fillRoundBackground (pG, x1 - nOffset, y1 - nOffset, (x2 - x1) + (2 * nOffset), (y2 - y1) + (2 * nOffset));

		pG.setColor (mScaleInfoFontColor != null ? mScaleInfoFontColor : Color.BLACK);
		pG.drawLine (x1, y1, x1, y2);
		pG.drawLine (x1, pnPositionY, x2, pnPositionY);
		pG.drawLine (x2, y1, x2, y2);
		pG.drawString (pstrText1, x1 + 5, y1 + 5);
		pG.drawString (pstrText2, x1 + 5, y2 + 5);
	}

	private void fillRoundBackground (Graphics2D pG, int x, int y, int width, int height) {
		// Fills at 75% opacity; the previous composite is restored so only this background is
		// translucent.
		Composite c = pG.getComposite();
		pG.setComposite (AlphaComposite.getInstance (AlphaComposite.SRC_ATOP, 0.75f));
		pG.setColor (mScaleInfoBackground != null ? mScaleInfoBackground : Color.LIGHT_GRAY);
		pG.fillRoundRect (x, y, width, height, 4, 4);
		pG.setComposite (c);
	}

	/******************************************************************
	 * Private Methods
	 ******************************************************************/

	private int getTileCountNow () {
		return getTileCount();
	}

	private int getTileCountRefresh () {
		return getTileCount();
	}

	private int getTotalSizeNow () {
		return getTotalSize();
	}

	private int getTotalSizeRefresh () {
		return getTotalSize();
	}

	/**
	 * Cached until resetCachedSizes; -1 marks the value stale. Without a provider the fallback 1
	 * keeps the total size positive. The folding in setMapPosition and the divisions in
	 * paintComponent and drawScaleInfo need that.
	 */
	private int getTileCount () {
		if (mnTileCount < 0) {
			mnTileCount = mTileProvider != null ? mTileProvider.getTileCount (mnZoom) : 1;
		}
		return mnTileCount;
	}

	private int getTileSize () {
		if (mnTileSize < 0) {
			mnTileSize = mTileProvider != null ? mTileProvider.getTileSize (mnScale) : 1;
		}
		return mnTileSize;
	}

	private int getTotalSize () {
		if (mnTotalSize < 0) {
			mnTotalSize = getTileSize() * getTileCount();
		}
		return mnTotalSize;
	}

	/**
	 * Must follow every change of provider, scale or zoom, or the cached values describe the old
	 * map.
	 */
	private void resetCachedSizes () {
		mnTileCount	= -1;
		mnTileSize	= -1;
		mnTotalSize	= -1;
	}


	/******************************************************************
	 * Classes
	 ******************************************************************/

	private class MouseHandler extends MouseAdapter implements MouseMotionListener, MouseWheelListener {

		private Point	dragStart;
		private Point	dragOrigin;

		public MouseHandler () {
		}

		@Override
		public final void mouseClicked (MouseEvent e) {
			if ((e.getButton() == MouseEvent.BUTTON1)
			&&  (e.getClickCount() >= 2)) {
				zoomIn (new Point (mMouseCoords.x, mMouseCoords.y));
			} else
			if ((e.getButton() == MouseEvent.BUTTON3)
			&&  (e.getClickCount() >= 2)) {
				zoomOut (new Point (mMouseCoords.x, mMouseCoords.y));
			} else
			if (e.getButton() == MouseEvent.BUTTON2) {
				setCenterPosition (getCursorPosition());
			}
		}

		@Override
		public final void mousePressed (MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				// Only a left press starts a drag. The press point and the map position at that
				// moment are the reference for every later drag event.
				dragStart	= e.getPoint();
				dragOrigin	= getMapPosition();
			}
		}

		@Override
		public final void mouseReleased (MouseEvent e) {
			// The release applies the final offset, then ends the drag. Releases of other buttons
			// find no drag and only clear it.
			dragTo (e);
			dragStart	= null;
			dragOrigin	= null;
		}

		@Override
		public final void mouseMoved (MouseEvent e) {
			updateCursor (e);
		}

		@Override
		public final void mouseDragged (MouseEvent e) {
			updateCursor (e);
			dragTo (e);
		}

		private void updateCursor (MouseEvent e) {
			Point p = e.getPoint();
			mMouseCoords.x = p.x;
			mMouseCoords.y = p.y;
		}

		private void dragTo (MouseEvent e) {
			if (dragStart != null) {
				// Delta is start minus current, so moving the pointer right by 30 px lowers x by
				// 30 and the map follows the pointer. Measuring from the origin rather than the
				// previous event avoids drift.
				int	deltaX	= dragStart.x - e.getX();
				int	deltaY	= dragStart.y - e.getY();
				setMapPosition (dragOrigin.x + deltaX, dragOrigin.y + deltaY);
			}
		}

		@Override
		public final void mouseWheelMoved (MouseWheelEvent e) {
			// Negative rotation (wheel turned away from the user) zooms in. Each event is one
			// level, whatever the amount turned.
			if (e.getWheelRotation() < 0) {
				zoomIn (new Point (mMouseCoords.x, mMouseCoords.y));
			} else {
				zoomOut (new Point (mMouseCoords.x, mMouseCoords.y));
			}
		}
	}

	/******************************************************************
	 * Attributes
	 ******************************************************************/

	private static final long serialVersionUID = 5683906264500262323L;

	private static final Logger LOG = Logger.getLogger (MapPanel.class);

}
