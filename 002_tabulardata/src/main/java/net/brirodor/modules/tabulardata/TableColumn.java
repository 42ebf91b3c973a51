package net.brirodor.modules.tabulardata;

/**
 * A column of a sheet.
 */
public interface TableColumn extends TableElement {

	/**
	 * @return the width in pixels.
	 */
	int getWidth();

	/**
	 * @param pnWidth the width in pixels.
	 * @throws IllegalArgumentException if the width is out of the allowed range.
	 */
	void setWidth(int pnWidth);
}
