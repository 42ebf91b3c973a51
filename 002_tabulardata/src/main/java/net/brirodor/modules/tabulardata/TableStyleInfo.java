package net.brirodor.modules.tabulardata;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.Set;

/**
 * Read access to a style. Every property may be unset (<code>null</code>); hasOwnX tells whether
 * the style holds a value of its own, getX gives the value, inherited ones included.
 */
public interface TableStyleInfo extends Serializable {

	/**
	 * @return whether the style is or ends in the {@link TableStyleImpl#DEFAULT default style}.
	 */
	boolean hasDefaults();

	/**
	 * @return whether the style has nothing to inherit from.
	 */
	boolean isDefault();

	/**
	 * @return whether the style holds no value of its own.
	 */
	boolean isReset();

	/**
	 * @return the names of the custom properties the style holds itself.
	 */
	Set<String> getOwnCustomPropertyNames();

	/**
	 * @return whether the style holds the custom property itself
	 */
	boolean hasOwnCustomProperty(String pPropertyName);

	/**
	 * @return the value of the custom property, or <code>null</code>.
	 */
	Object getCustomProperty(String pPropertyName);

	/**
	 * @return whether the style holds whether the content is markup (HTML) itself.
	 */
	boolean hasOwnContentIsMarkup();

	/**
	 * @return whether the content is markup (HTML), or <code>null</code>.
	 */
	Boolean getContentIsMarkup();

	/**
	 * @return whether the style holds the font name itself.
	 */
	boolean hasOwnFontName();

	/**
	 * @return the font name, or <code>null</code>.
	 */
	String getFontName();

	/**
	 * @return whether the style holds whether the font is bold itself.
	 */
	boolean hasOwnFontIsBold();

	/**
	 * @return whether the font is bold, or <code>null</code>.
	 */
	Boolean getFontIsBold();

	/**
	 * @return whether the style holds whether the font is italic itself.
	 */
	boolean hasOwnFontIsItalic();

	/**
	 * @return whether the font is italic, or <code>null</code>.
	 */
	Boolean getFontIsItalic();

	/**
	 * @return whether the style holds the font size itself.
	 */
	boolean hasOwnFontSize();

	/**
	 * @return the font size, or <code>null</code>.
	 */
	Integer getFontSize();

	/**
	 * @return whether the style holds the horizontal alignment itself.
	 */
	boolean hasOwnHorizontalAlignment();

	/**
	 * @return the horizontal alignment, or <code>null</code>.
	 */
	HorizontalAlignment getHorizontalAlignment();

	/**
	 * @return whether the style holds the vertical alignment itself.
	 */
	boolean hasOwnVerticalAlignment();

	/**
	 * @return the vertical alignment, or <code>null</code>.
	 */
	VerticalAlignment getVerticalAlignment();

	/**
	 * @return whether the style holds the text colour itself.
	 */
	boolean hasOwnForegroundColor();

	/**
	 * @return the text colour, or <code>null</code>.
	 */
	Color getForegroundColor();

	/**
	 * @return whether the style holds the background colour itself.
	 */
	boolean hasOwnBackgroundColor();

	/**
	 * @return the background colour, or <code>null</code>.
	 */
	Color getBackgroundColor();

	/**
	 * @return whether the style holds the border colour itself.
	 */
	boolean hasOwnBorderColor();

	/**
	 * @return the border colour, or <code>null</code>.
	 */
	Color getBorderColor();

	/**
	 * @return whether the style holds the left border width itself.
	 */
	boolean hasOwnBorderWidthLeft();

	/**
	 * @return the left border width, or <code>null</code>.
	 */
	Integer getBorderWidthLeft();

	/**
	 * @return whether the style holds the right border width itself.
	 */
	boolean hasOwnBorderWidthRight();

	/**
	 * @return the right border width, or <code>null</code>.
	 */
	Integer getBorderWidthRight();

	/**
	 * @return whether the style holds the top border width itself.
	 */
	boolean hasOwnBorderWidthTop();

	/**
	 * @return the top border width, or <code>null</code>.
	 */
	Integer getBorderWidthTop();

	/**
	 * @return whether the style holds the bottom border width itself.
	 */
	boolean hasOwnBorderWidthBottom();

	/**
	 * @return the bottom border width, or <code>null</code>.
	 */
	Integer getBorderWidthBottom();

	/**
	 * @return whether the style holds the left padding width itself.
	 */
	boolean hasOwnPaddingWidthLeft();

	/**
	 * @return the left padding width, or <code>null</code>.
	 */
	Integer getPaddingWidthLeft();

	/**
	 * @return whether the style holds the right padding width itself.
	 */
	boolean hasOwnPaddingWidthRight();

	/**
	 * @return the right padding width, or <code>null</code>.
	 */
	Integer getPaddingWidthRight();

	/**
	 * @return whether the style holds the top padding width itself.
	 */
	boolean hasOwnPaddingWidthTop();

	/**
	 * @return the top padding width, or <code>null</code>.
	 */
	Integer getPaddingWidthTop();

	/**
	 * @return whether the style holds the bottom padding width itself.
	 */
	boolean hasOwnPaddingWidthBottom();

	/**
	 * @return the bottom padding width, or <code>null</code>.
	 */
	Integer getPaddingWidthBottom();

	/**
	 * @return whether name and size of the font are known.
	 */
	boolean canCreateFont();

	/**
	 * @return the font, or <code>null</code> unless {@link #canCreateFont()}.
	 */
	Font createFont();

	/**
	 * @return the sides whose border width is above 0.
	 */
	TableCellFrame getBorderFrame();
}
