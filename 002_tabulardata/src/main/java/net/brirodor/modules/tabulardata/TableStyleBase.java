package net.brirodor.modules.tabulardata;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Shared base of the styles: equality in the pattern of {@link TableElementBase}, and the
 * operations that copy, inherit and merge the <em>own</em> values of styles, property by property.
 */
public abstract class TableStyleBase implements TableStyle {

	private static final long serialVersionUID = -2604617214366052871L;

	/**
	 * The number of typed properties; {@link #getOwn(TableStyleInfo, int)} and
	 * {@link #setOwn(int, Object)} know them by index.
	 */
	private static final int PROPERTY_COUNT = 18;

	protected TableStyleBase() {
	}

	/**
	 * A style that is no chain has no parent, so it acts as a root style.
	 */
	@Override
	public boolean isDefault() {
		return true;
	}

	@Override
	public TableCellFrame getBorderFrame() {
		int lMask = 0;
		lMask |= isPositive(getBorderWidthLeft()) ? TableCellFrame.LEFT_MASK : 0;
		lMask |= isPositive(getBorderWidthRight()) ? TableCellFrame.RIGHT_MASK : 0;
		lMask |= isPositive(getBorderWidthTop()) ? TableCellFrame.ABOVE_MASK : 0;
		lMask |= isPositive(getBorderWidthBottom()) ? TableCellFrame.BELOW_MASK : 0;
		return TableCellFrame.fromMask(lMask);
	}

	@Override
	public void adaptTo(TableStyleInfo pOther) {
		for (int i = 0; i < PROPERTY_COUNT; i++) {
			setOwnIfChanged(i, getOwn(pOther, i));
		}
		for (String lName : new ArrayList<String>(getOwnCustomPropertyNames())) {
			if (!pOther.hasOwnCustomProperty(lName)) {
				setCustomProperty(lName, null);
			}
		}
		for (String lName : new ArrayList<String>(pOther.getOwnCustomPropertyNames())) {
			setCustomProperty(lName, pOther.getCustomProperty(lName));
		}
	}

	@Override
	public void inheritFrom(TableStyleInfo pParent) {
		for (int i = 0; i < PROPERTY_COUNT; i++) {
			final Object lValue = getOwn(pParent, i);
			if (lValue != null && getOwn(this, i) == null) {
				setOwn(i, lValue);
			}
		}
		for (String lName : new ArrayList<String>(pParent.getOwnCustomPropertyNames())) {
			if (!hasOwnCustomProperty(lName)) {
				setCustomProperty(lName, pParent.getCustomProperty(lName));
			}
		}
	}

	@Override
	public void unifyForMultiSelection(TableStyleInfo pOther) {
		for (int i = 0; i < PROPERTY_COUNT; i++) {
			final Object lValue = getOwn(this, i);
			if (lValue != null && !lValue.equals(getOwn(pOther, i))) {
				setOwn(i, null);
			}
		}
		for (String lName : new ArrayList<String>(getOwnCustomPropertyNames())) {
			if (!EqualTool.equals(getCustomProperty(lName), getOwnCustomProperty(pOther, lName))) {
				setCustomProperty(lName, null);
			}
		}
	}

	@Override
	public void applyMultiSelectionEdit(TableStyleInfo pBefore, TableStyleInfo pAfter) {
		for (int i = 0; i < PROPERTY_COUNT; i++) {
			final Object lValue = getOwn(pAfter, i);
			if (!EqualTool.equals(getOwn(pBefore, i), lValue)) {
				setOwnIfChanged(i, lValue);
			}
		}
		final Set<String> lNames = new LinkedHashSet<String>(pBefore.getOwnCustomPropertyNames());
		lNames.addAll(pAfter.getOwnCustomPropertyNames());
		for (String lName : lNames) {
			final Object lValue = getOwnCustomProperty(pAfter, lName);
			if (!EqualTool.equals(getOwnCustomProperty(pBefore, lName), lValue)) {
				setCustomProperty(lName, lValue);
			}
		}
	}

	//
	// equality in the same pattern as TableElementBase: same class, then isEqual
	//

	@Override
	public final boolean equals(Object pOther) {
		if (pOther == this) {
			return true;
		}
		else if (pOther == null || getClass() != pOther.getClass()) {
			return false;
		}
		return isEqual(pOther);
	}

	/**
	 * This method is called only with an object of the exact class of <code>this</code>.
	 *
	 * @return whether <i>pOther</i> holds the same values; the base holds none
	 */
	protected boolean isEqual(Object pOther) {
		return true;
	}

	@Override
	public final int hashCode() {
		return HashTool.combine(getClass().hashCode(), computeHashCode());
	}

	/**
	 * @return the hash code of the values compared by {@link #isEqual(Object)}
	 */
	protected int computeHashCode() {
		return 0;
	}

	//
	// property access by index
	//

	private static boolean isPositive(Integer pValue) {
		return pValue != null && pValue > 0;
	}

	private static Object getOwnCustomProperty(TableStyleInfo pStyle, String pName) {
		return pStyle.hasOwnCustomProperty(pName) ? pStyle.getCustomProperty(pName) : null;
	}

	/**
	 * Leaves a value that is already there alone, so a root style is never asked to drop a value
	 * it does not have.
	 */
	private void setOwnIfChanged(int pIndex, Object pValue) {
		if (!EqualTool.equals(getOwn(this, pIndex), pValue)) {
			setOwn(pIndex, pValue);
		}
	}

	/**
	 * @return the own value of the property, <code>null</code> if the style only inherits it
	 */
	private static Object getOwn(TableStyleInfo pStyle, int pIndex) {
		switch (pIndex) {
			case 0: return pStyle.hasOwnContentIsMarkup() ? pStyle.getContentIsMarkup() : null;
			case 1: return pStyle.hasOwnFontName() ? pStyle.getFontName() : null;
			case 2: return pStyle.hasOwnFontIsBold() ? pStyle.getFontIsBold() : null;
			case 3: return pStyle.hasOwnFontIsItalic() ? pStyle.getFontIsItalic() : null;
			case 4: return pStyle.hasOwnFontSize() ? pStyle.getFontSize() : null;
			case 5: return pStyle.hasOwnHorizontalAlignment() ? pStyle.getHorizontalAlignment() : null;
			case 6: return pStyle.hasOwnVerticalAlignment() ? pStyle.getVerticalAlignment() : null;
			case 7: return pStyle.hasOwnForegroundColor() ? pStyle.getForegroundColor() : null;
			case 8: return pStyle.hasOwnBackgroundColor() ? pStyle.getBackgroundColor() : null;
			case 9: return pStyle.hasOwnBorderColor() ? pStyle.getBorderColor() : null;
			case 10: return pStyle.hasOwnBorderWidthLeft() ? pStyle.getBorderWidthLeft() : null;
			case 11: return pStyle.hasOwnBorderWidthRight() ? pStyle.getBorderWidthRight() : null;
			case 12: return pStyle.hasOwnBorderWidthTop() ? pStyle.getBorderWidthTop() : null;
			case 13: return pStyle.hasOwnBorderWidthBottom() ? pStyle.getBorderWidthBottom() : null;
			case 14: return pStyle.hasOwnPaddingWidthLeft() ? pStyle.getPaddingWidthLeft() : null;
			case 15: return pStyle.hasOwnPaddingWidthRight() ? pStyle.getPaddingWidthRight() : null;
			case 16: return pStyle.hasOwnPaddingWidthTop() ? pStyle.getPaddingWidthTop() : null;
			case 17: return pStyle.hasOwnPaddingWidthBottom() ? pStyle.getPaddingWidthBottom() : null;
			default: throw new IllegalStateException("unsupported property: " + pIndex);
		}
	}

	private void setOwn(int pIndex, Object pValue) {
		switch (pIndex) {
			case 0: setContentIsMarkup((Boolean) pValue); break;
			case 1: setFontName((String) pValue); break;
			case 2: setFontIsBold((Boolean) pValue); break;
			case 3: setFontIsItalic((Boolean) pValue); break;
			case 4: setFontSize((Integer) pValue); break;
			case 5: setHorizontalAlignment((HorizontalAlignment) pValue); break;
			case 6: setVerticalAlignment((VerticalAlignment) pValue); break;
			case 7: setForegroundColor((Color) pValue); break;
			case 8: setBackgroundColor((Color) pValue); break;
			case 9: setBorderColor((Color) pValue); break;
			case 10: setBorderWidthLeft((Integer) pValue); break;
			case 11: setBorderWidthRight((Integer) pValue); break;
			case 12: setBorderWidthTop((Integer) pValue); break;
			case 13: setBorderWidthBottom((Integer) pValue); break;
			case 14: setPaddingWidthLeft((Integer) pValue); break;
			case 15: setPaddingWidthRight((Integer) pValue); break;
			case 16: setPaddingWidthTop((Integer) pValue); break;
			case 17: setPaddingWidthBottom((Integer) pValue); break;
			default: throw new IllegalStateException("unsupported property: " + pIndex);
		}
	}
}
