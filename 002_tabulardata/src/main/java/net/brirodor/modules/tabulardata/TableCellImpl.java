package net.brirodor.modules.tabulardata;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Default implementation of the TableCell interface
 *
 * @param <T>   The type of data elements to be stored in the cells of the model
 */
public class TableCellImpl <T> extends TableElementBase implements TableCell<T> {

    private static final long serialVersionUID = 7949945472928736299L;

    private T mValue;


    /** Creates an instance of TableCellImpl with implicite null value.
     */
    public TableCellImpl() { }

    /**
     * Creates an instance of TableCellImpl with the given value.
     *
     * @param pValue the desired value to be set, e.g. null
     */
    public TableCellImpl(T pValue) {
        mValue = pValue;
    }

    /**
     * Creates an instance of TableCellImpl with the given style.
     *
     * @param pStyle the style to be set
     */
    public TableCellImpl(final TableStyleInfo pStyle) {
        super(pStyle);
    }

    /**
     * Creates an instance of TableCellImpl with the given style.
     *
     * @param pStyle the style to be set
     */
    public TableCellImpl(final TableStyle pStyle) {
        super(pStyle);
    }

    /*
     * Creates an instance of TableCellImpl with the given value and style.
     *
     * @param pValue the desired value to be set, e.g. null
     * @param pStyle the style to be set
     */
    public TableCellImpl(T pValue, TableStyleInfo pStyle) {
        super(pStyle);
        mValue = pValue;
    }

    /**
     * Creates an instance of TableCellImpl with the given value and style.
     *
     * @param pValue the desired value to be set, e.g. null
     * @param pStyle the style to be set
     */
    public TableCellImpl(T pValue, TableStyle pStyle) {
        super(pStyle);
        mValue = pValue;
    }

    // REALIZE TableCell

    @Override
    public final T getValue() { return mValue; }

    /**
     * No check is made here, and null is an allowed value.
     */
    @Override
    public final void setValue(final T value) { mValue = value; }

    /**
     * String concatenation turns a null value into the text "null"; toString relies on this.
     */
    protected String getValueAsString() {
        return ""+getValue();
    }

    // OVERRIDE TableElementBase
    @Override
    protected boolean isEqual(Object pComparand) {
        // The comparand must be a TableCellImpl; any other object makes this cast throw
        // ClassCastException.
        TableCellImpl<T> aComparand = (TableCellImpl<T>) pComparand;
        return (super.isEqual(pComparand) && EqualTool.equals(mValue, aComparand.mValue));
    }

    @Override
    protected int computeHashCode() {
        // Combines the same fields that isEqual compares, so equal cells get equal hash codes;
        // keep both in step when adding state.
        return HashTool.combine(super.computeHashCode(), HashTool.compute(mValue));
    }

    /**
     * equivalent to <code>getValueAsString</code>
     *
     * @return String representation of the value of this table cell
     */
    @Override
    public String toString() { return getValueAsString(); }
}
