package net.brirodor.modules.tabulardata;

import java.io.Serializable;

/**
 * An element of tabular data (document, sheet, column, row or cell) with its own style.
 */
public interface TableElement extends Serializable {

	/**
	 * @return the writable style of this element, chained to the styles it inherits from.
	 */
	TableStyle getStyle();

	/**
	 * Resets the style and the other settings of this element, not its content.
	 */
	void reset();

	/**
	 * Makes the style and the settings of this element equal to those of another one of the same
	 * kind; the content stays.
	 *
	 * @param pOther the element to adapt to.
	 */
	void adaptTo(TableElement pOther);
}
