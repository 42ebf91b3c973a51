package net.brirodor.modules.tabulardata;

import java.awt.Color;

/**
 * A writable style. Setting <code>null</code> removes the style's own value, so the inherited one
 * applies again.
 */
public interface TableStyle extends TableStyleInfo {

	/**
	 * Removes all own values, custom properties included.
	 */
	void reset();

	/**
	 * @param pPropertyValue the value, <code>null</code> to remove the property.
	 */
	void setCustomProperty(String pPropertyName, Object pPropertyValue);

	/**
	 * @param pValue whether the content is markup (HTML), or <code>null</code>.
	 */
	void setContentIsMarkup(Boolean pValue);

	/**
	 * @param pValue the font name, or <code>null</code>.
	 */
	void setFontName(String pValue);

	/**
	 * @param pValue whether the font is bold, or <code>null</code>.
	 */
	void setFontIsBold(Boolean pValue);

	/**
	 * @param pValue whether the font is italic, or <code>null</code>.
	 */
	void setFontIsItalic(Boolean pValue);

	/**
	 * @param pValue the font size, or <code>null</code>.
	 */
	void setFontSize(Integer pValue);

	/**
	 * @param pValue the horizontal alignment, or <code>null</code>.
	 */
	void setHorizontalAlignment(HorizontalAlignment pValue);

	/**
	 * @param pValue the vertical alignment, or <code>null</code>.
	 */
	void setVerticalAlignment(VerticalAlignment pValue);

	/**
	 * @param pValue the text colour, or <code>null</code>.
	 */
	void setForegroundColor(Color pValue);

	/**
	 * @param pValue the background colour, or <code>null</code>.
	 */
	void setBackgroundColor(Color pValue);

	/**
	 * @param pValue the border colour, or <code>null</code>.
	 */
	void setBorderColor(Color pValue);

	/**
	 * @param pValue the left border width, or <code>null</code>.
	 */
	void setBorderWidthLeft(Integer pValue);

	/**
	 * @param pValue the right border width, or <code>null</code>.
	 */
	void setBorderWidthRight(Integer pValue);

	/**
	 * @param pValue the top border width, or <code>null</code>.
	 */
	void setBorderWidthTop(Integer pValue);

	/**
	 * @param pValue the bottom border width, or <code>null</code>.
	 */
	void setBorderWidthBottom(Integer pValue);

	/**
	 * @param pValue the left padding width, or <code>null</code>.
	 */
	void setPaddingWidthLeft(Integer pValue);

	/**
	 * @param pValue the right padding width, or <code>null</code>.
	 */
	void setPaddingWidthRight(Integer pValue);

	/**
	 * @param pValue the top padding width, or <code>null</code>.
	 */
	void setPaddingWidthTop(Integer pValue);

	/**
	 * @param pValue the bottom padding width, or <code>null</code>.
	 */
	void setPaddingWidthBottom(Integer pValue);

	/**
	 * Makes the own values of this style equal to the own values of another one.
	 *
	 * @param pOther the other style.
	 */
	void adaptTo(TableStyleInfo pOther);

	/**
	 * Takes the own values of a parent style for the properties this style has no own value of.
	 *
	 * @param pParent the parent style.
	 */
	void inheritFrom(TableStyleInfo pParent);

	/**
	 * Removes the own values that differ from the own values of another style, so what is left is
	 * what both share.
	 *
	 * @param pOther the other style of the selection.
	 */
	void unifyForMultiSelection(TableStyleInfo pOther);

	/**
	 * Takes the own values that an edit changed: each property whose own value differs between
	 * <i>pBefore</i> and <i>pAfter</i> gets the value of <i>pAfter</i>; the others stay.
	 *
	 * @param pBefore the style before the edit.
	 * @param pAfter the style after the edit.
	 */
	void applyMultiSelectionEdit(TableStyleInfo pBefore, TableStyleInfo pAfter);
}
