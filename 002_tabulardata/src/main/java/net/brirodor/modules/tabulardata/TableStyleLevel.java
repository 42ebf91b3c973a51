package net.brirodor.modules.tabulardata;

/**
 * Defines the level of the table styles in chained argument lists.
 */
public enum TableStyleLevel
{
	
	/** Default values */
	DEFAULT,
	
	/** Application wide, for core controller */
	APPLICATION,
	
	/** Document wide, defined by file */
	DOCUMENT,
	
	/** Sheet wide, defined by sheet */
	SHEET,
	
	/** Table column */
	COLUMN,
	
	/** Table row */
	ROW,
	
	/** Individual cell */
	CELL;


	/**
	 * Enums serialize by constant name, so this value does not affect the stream.
	 */
	private static final long serialVersionUID = -6496104779119519837L;
	
}
