package net.brirodor.modules.tabulardata;

/**
 * A row of a sheet.
 */
public interface TableRow extends TableElement {

	/**
	 * @return the height in pixels.
	 */
	int getHeight();

	/**
	 * @param pnHeight the height in pixels.
	 * @throws IllegalArgumentException if the height is out of the allowed range.
	 */
	void setHeight(int pnHeight);
}
