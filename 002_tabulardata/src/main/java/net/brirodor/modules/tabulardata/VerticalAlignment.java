/*
 * The three vertical positions a cell's content can take, used by table styles.
 */
package net.brirodor.modules.tabulardata;

public enum VerticalAlignment 
{

	TOP,
	MIDDLE,
	BOTTOM;
			
	private static final long serialVersionUID = 1428745638068950821L;

}
