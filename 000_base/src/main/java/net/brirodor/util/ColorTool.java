package net.brirodor.util;

import java.awt.Color;

/**
 * Colour texts: the names of the {@link Color} constants (such as "lightGray"), "#RRGGBB" for an
 * opaque colour, "#RRGGBBAA" for a translucent one, and "none" for no colour.
 */
public final class ColorTool {
	/**
	 * The text of no colour.
	 */
	public static final String NONE = "none";

	private static final String[] NAMES = { "black", "blue", "cyan", "darkGray", "gray", "green", "lightGray", "magenta", "orange", "pink", "red", "white", "yellow" };

	private static final Color[] COLORS = { Color.BLACK, Color.BLUE, Color.CYAN, Color.DARK_GRAY, Color.GRAY, Color.GREEN, Color.LIGHT_GRAY, Color.MAGENTA, Color.ORANGE, Color.PINK, Color.RED, Color.WHITE, Color.YELLOW };

	private ColorTool() {
	}

	/**
	 * @param pText a colour name (any case), "#RRGGBB", "#RRGGBBAA", a number as {@link Color#decode(String)} reads it,
	 *  "none", or <code>null</code>.
	 * @param pDefault the colour for <code>null</code> or a text that is no colour.
	 * @return the colour, <code>null</code> for "none".
	 */
	public static Color parseColor(String pText, Color pDefault) {
		if (pText == null) {
			return pDefault;
		}
		final String lText = pText.trim();
		if (NONE.equalsIgnoreCase(lText)) {
			return null;
		}
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(lText)) {
				return COLORS[i];
			}
		}
		try {
			if (lText.length() == 9 && lText.charAt(0) == '#') {
				final long lValue = Long.parseLong(lText.substring(1), 16);
				return new Color((int)(lValue >> 24) & 0xFF, (int)(lValue >> 16) & 0xFF, (int)(lValue >> 8) & 0xFF, (int)lValue & 0xFF);
			}
			return Color.decode(lText);
		}
		catch (NumberFormatException e) {
			return pDefault;
		}
	}

	/**
	 * @param pColor the colour, or <code>null</code>.
	 * @return "#RRGGBB" for an opaque colour, "#RRGGBBAA" for a translucent one, "none" for <code>null</code>.
	 */
	public static String encodeColor(Color pColor) {
		if (pColor == null) {
			return NONE;
		}
		final String lText = String.format("#%06X", pColor.getRGB() & 0xFFFFFF);
		return pColor.getAlpha() == 255 ? lText : lText + String.format("%02X", pColor.getAlpha());
	}

	/**
	 * @param pColor the colour, or <code>null</code>.
	 * @return the name of the equal {@link Color} constant if there is one, otherwise as {@link #encodeColor(Color)}.
	 */
	public static String formatColorUsingNames(Color pColor) {
		for (int i = 0; i < COLORS.length; i++) {
			if (COLORS[i].equals(pColor)) {
				return NAMES[i];
			}
		}
		return encodeColor(pColor);
	}
}
