package net.brirodor.modules.tabulardata;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.HashTool;

/**
 * Default implementation of the TableColumn interface.
 * <p>
 * In addition to the style information, a column holds its width.
 *
 */
public class TableColumnImpl extends TableElementBase implements TableColumn {

    /** DEFAULT_WIDTH = 80; */
    public static final int DEFAULT_WIDTH = 80;

    /** MINIMUM_WIDTH = 10; */
    public static final int MINIMUM_WIDTH = 10;

    /** MAXIMUM_WIDTH = 2000; */
    public static final int MAXIMUM_WIDTH = 2000;

    private static final long serialVersionUID = -5523029382296776212L;

    /**
     * Starts at 80, inside the 10 to 2000 range; the constructors do not call validWidth.
     */
    private int mnWidth = DEFAULT_WIDTH;


    // **************************************************************
    // CONSTRUCTION

    /** Creates a new empty column without style. */
    public TableColumnImpl() { }

    /**
     * Creates a new empty column with style.
     *
     * @param pStyleInfo        Style information for the new column. May be null.
     */
    public TableColumnImpl(TableStyleInfo pStyleInfo) {
        super(pStyleInfo);
    }

    /**
     * Creates a new empty column with style.
     *
     * @param pStyle        Style information for the new column. May be null.
     */
    public TableColumnImpl(TableStyle pStyle) {
        super(pStyle);
    }


    // **************************************************************
    // REALIZE PARTIAL Table... interface

    @Override
    public final int getWidth() { return mnWidth; }

    /**
     * Every width set here goes through validWidth against MINIMUM_WIDTH and MAXIMUM_WIDTH.
     */
    @Override
    public final void setWidth(final int pnWidth) { mnWidth = validWidth(pnWidth); }


    // **************************************************************
    // DIVERSE

    /**
     * Validates the given width value against the allowed range.
     *
     * @param pnWidth       the width to validate.
     * @return              the validated width.
     */
    public static int validWidth(final int pnWidth) {
        return ArgumentTool.valueInRange(pnWidth, MINIMUM_WIDTH, MAXIMUM_WIDTH, "pnWidth");
    }

    @Override
    public void reset() {
        super.reset();
        // Restores the width to DEFAULT_WIDTH after the base state is reset.
        mnWidth = DEFAULT_WIDTH;
    }

    /**
     * A source that is not a TableColumn makes this cast throw ClassCastException.
     */
    @Override
    public void adaptTo(TableElement pSource)  { adaptTo((TableColumn) pSource); }

    /**
     * Adapts the state of this instance to another one.
     * All non-model data is adapted and equal to the argument instance after this method exits.
     *
     * @param pSource   The instance to adapt to. Must not be null.
     */
    public void adaptTo(TableColumn pSource) {
        super.adaptTo(pSource);
        // The width is copied as the source reports it.
        mnWidth = pSource.getWidth();
    }


    // **************************************************************
    // TableElementBase OVERRIDDEN METHODS

    @Override
    protected boolean isEqual(Object pComparand) {
        TableColumnImpl aComparand = (TableColumnImpl) pComparand;

        return (
                super.isEqual(pComparand)
                && mnWidth == aComparand.mnWidth);
    }

    @Override
    protected int computeHashCode() {
        // Uses the same width that isEqual compares, so equal columns hash alike.
        return HashTool.combine(super.computeHashCode(), mnWidth);
    }
}
