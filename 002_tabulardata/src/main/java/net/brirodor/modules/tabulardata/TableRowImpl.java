package net.brirodor.modules.tabulardata;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.HashTool;

/**
 * A row adds a height to the base style. Setters keep it inside MINIMUM_HEIGHT..MAXIMUM_HEIGHT,
 * and the initial 16 is in range.
 */
public class TableRowImpl extends TableElementBase implements TableRow {

    /**
     * default height for a row
     */
    public static final int DEFAULT_HEIGHT = 16;


    /**
     * minimum allowed height for a row
     * 
     * @see #MAXIMUM_HEIGHT
     */
    public static final int MINIMUM_HEIGHT = 10;

    /**
     * maximum allowed height for a row
     * 
     * @see #MINIMUM_HEIGHT
     */
    public static final int MAXIMUM_HEIGHT = 2000;

    private static final long serialVersionUID = 3788422476180514777L;


	/**
	 * @see #getHeight()
	 * @see #setHeight(int)
	 */
	private int mnHeight = DEFAULT_HEIGHT;


	public TableRowImpl() {
		super();
	}

	/**
	 * @see TableElementBase#TableElementBase(TableStyleInfo)
	 */
	public TableRowImpl(TableStyleInfo pStyle) {
		super(pStyle);
	}

	/**
	 * @see TableElementBase#TableElementBase(TableStyle)
	 */
	public TableRowImpl(TableStyle pStyle) {
		super(pStyle);
	}

	public final int getHeight() {
		return mnHeight;
	}

    /**
     * @see net.brirodor.modules.tabulardata.TableRow#setHeight(int)
     * @throws IllegalArgumentException
     *             if given <i>pnHeight</i> is outside the interval
     *             [{@link #MINIMUM_HEIGHT},{@link #MAXIMUM_HEIGHT}]
     */
	public final void setHeight(int pnHeight) {
        mnHeight = validHeight(pnHeight);
	}

	/**
	 * @throws IllegalArgumentException
	 *             if given <i>pHeight</i> is outside the interval
	 *             [{@link #MINIMUM_HEIGHT},{@link #MAXIMUM_HEIGHT}]
	 */
    public static int validHeight(int pHeight) {
        // TableSheetImpl.setDefaultRowHeight also uses this check, so sheet defaults obey the same
        // range as individual rows.
        return ArgumentTool.valueInRange(pHeight, MINIMUM_HEIGHT, MAXIMUM_HEIGHT, "pnHeight");
    }


	public void reset() {
		super.reset();
        // The style is reset first, then the height goes back to 16.
        mnHeight = DEFAULT_HEIGHT;
	}


	public void adaptTo(TableElement pOther) {
		// The cast makes adapting to an element that is not a row throw ClassCastException.
		adaptTo((TableRow) pOther);
	}

	public void adaptTo(TableRow pOther) {
		super.adaptTo(pOther);
		// The other row's height is copied directly, without going through validHeight.
		mnHeight = pOther.getHeight();
	}


	// equality without any fancy and highly unnecessary class visibility trick:
	// all members changing the state are part of this interface


	protected boolean isEqual(Object pOther) {
		TableRowImpl other = (TableRowImpl) pOther;
		return super.isEqual(other)
				//
				&& mnHeight == other.mnHeight;
	}

	protected int computeHashCode() {
		return HashTool.combine(super.computeHashCode(), mnHeight);
	}

}
