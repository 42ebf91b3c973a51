package net.brirodor.modules.tabulardata;

/**
 * An enumeration of the horizontal alignment possibilities of data in a cell.
 *
 */
public enum HorizontalAlignment {

    /**
     * The declaration order fixes ordinal() and values(); reordering the constants changes both.
     */
    LEFT,
    CENTER,
    RIGHT;

    private static final long serialVersionUID = 3001658826146061309L;
}
