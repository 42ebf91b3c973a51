package net.brirodor.modules.tabulardata;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Holds the style of a table element. equals and hashCode are final here; subclasses add their
 * fields through isEqual and computeHashCode.
 */
public abstract class TableElementBase implements TableElement {

	private static final long serialVersionUID = 319094832523952220L;

	/**
	 * create new empty style chain with {@link TableStyleImpl#DEFAULT default
	 * style}
	 * 
	 * @see #TableElementBase(TableStyle)
	 */
	protected TableElementBase() {
		this(TableStyleImpl.DEFAULT);
	}

	/**
	 * create new empty style chain with <i>pStyle</i> as second element, plus
	 * {@link TableStyleImpl#DEFAULT default style}
	 * 
	 * @see #TableElementBase(TableStyle)
	 */
	protected TableElementBase(TableStyleInfo pStyle) {
		// Builds the chain: a fresh writable record first, then pStyle if it has defaults,
		// otherwise a chain of a fresh record, pStyle and DEFAULT. When pStyle is null, only
		// DEFAULT backs the writable record.
		this(new TableStyleChain(//
				new TableStyleImpl(), //
				(pStyle != null
						//
						? (pStyle.hasDefaults()
								//
								? pStyle : new TableStyleChain(
										new TableStyleChain(
												new TableStyleImpl(), pStyle),
										TableStyleImpl.DEFAULT))
								//
								: TableStyleImpl.DEFAULT)));
	}

	/**
	 * use a {@link TableStyleImpl#DEFAULT default style} instance as additional
	 * fallback style except if <i>pStyle</i> already has defaults
	 * 
	 * @param pStyle
	 *            specifies the top priority and writable style record
	 *            
	 * @see TableStyle#hasDefaults()
	 */
	protected TableElementBase(TableStyle pStyle) {
		// A style with defaults is used as given. Otherwise DEFAULT is appended as the last
		// fallback, and null gets a fresh writable record over DEFAULT.
		mStyle = (pStyle != null
				//
				? (pStyle.hasDefaults() 
						//
						? pStyle						
						//
						: new TableStyleChain(pStyle, TableStyleImpl.DEFAULT))
						//
						: new TableStyleChain(
								new TableStyleImpl(), TableStyleImpl.DEFAULT));
	}

	/**
     * specifies additional style information for this element
     * 
     * @see #getStyle()
     */
    private final TableStyle mStyle;

    /**
     * @see net.brirodor.modules.tabulardata.TableElement#getStyle()
     */
    public final TableStyle getStyle() {
        return mStyle;
    }

    /**
     * @see net.brirodor.modules.tabulardata.TableElement#reset()
     */
    public void reset() {
        mStyle.reset();
    }

    /**
     * @see net.brirodor.modules.tabulardata.TableElement#adaptTo(TableElement)
     */
    public void adaptTo(TableElement pOther) {
        mStyle.adaptTo(pOther.getStyle());
    }

    //
    // equality without any fancy and highly unnecessary class visibility trick:
    // all members changing the state are part of this interface
    //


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
	 * this method is guaranteed to be called with
	 * <ul>
	 * <li>pOther != <code>null</code></li>
	 * <li>same exact class type of <code>this</code> object</li>
	 * </ul>
	 * 
	 * @return whether <i>pOther</i> contains the same set of fields
	 */
	protected boolean isEqual(Object pOther) {
		TableElementBase other = (TableElementBase) pOther;
		return EqualTool.equals(mStyle, other.mStyle);
	}

	public final int hashCode() {
		// Mixing in the class hash gives different element types with equal fields different hash
		// codes in most cases.
		return HashTool.combine(getClass().hashCode(), computeHashCode());
	}

	protected int computeHashCode() {
		return HashTool.combine(new int[] { HashTool.compute(mStyle) });
	}

}
