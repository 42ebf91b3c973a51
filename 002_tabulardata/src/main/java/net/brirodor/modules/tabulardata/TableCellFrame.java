package net.brirodor.modules.tabulardata;

import net.brirodor.util.FlagTool;

/**
 * An enumeration of frame states for a table cell.
 *
 */
public enum TableCellFrame {

    // COMPONENTS
    /**
     * Component: frame line above the cell.
     */
    ABOVE (16),

    /**
     * Component: frame line below the cell.
     */
    BELOW (32),

    /**
     * Component: frame line to the left of the cell.
     */
    LEFT (1),

    /**
     * Component: frame line to the right of the cell.
     */
    RIGHT (2),


    // COMBINATIONS
    /**
     * No part is set.
     */
    NONE (0),

    /**
     * All parts are set.
     */
    BOXED (51),

    /**
     * The parts above and below are set.
     */
    LINED (48),

    /**
     * The parts to the left and to the right are set.
     */
    SIDED (3),

    /**
     * All parts except ABOVE are set.
     */
    NOT_ABOVE (35),

    /**
     * All parts except BELOW are set.
     */
    NOT_BELOW (19),

    /**
     * All parts except LEFT are set.
     */
    NOT_LEFT (50),

    /**
     * All parts except RIGHT are set.
     */
    NOT_RIGHT (49),

    /**
     * Corners combine one vertical and one horizontal bit: UPPER_LEFT 17 = ABOVE 16 + LEFT 1,
     * LOWER_RIGHT 34 = BELOW 32 + RIGHT 2.
     */
    UPPER_LEFT (17),

    UPPER_RIGHT (18),

    LOWER_LEFT (33),

    LOWER_RIGHT (34),
    /**
     * The sixteen masks are all distinct and cover every combination of the four component bits,
     * so each mask within ALL_MASK names exactly one enumerator.
     */
    ;

    /**
     * Bit mask of the left component.
     */
    public static final int LEFT_MASK = 1;

    /**
     * Bit mask of the right component.
     */
    public static final int RIGHT_MASK = 2;

    /**
     * Bit mask of the above component.
     */
    public static final int ABOVE_MASK = 16;

    /**
     * Bit mask of the below component.
     */
    public static final int BELOW_MASK = 32;

    /**
     * Bit mask of all of the left, right, above, and below components.
     */
    public static final int ALL_MASK = 51;

    private static final long serialVersionUID = 1454338440176477974L;


    private final int mnMask;

    TableCellFrame(final int pMask) {
        mnMask = pMask;
    }

    /**
     * Returns the frame state for the given mask.
     * <p>
     * If the mask consists only of the bits of {@link #LEFT}, {@link #RIGHT}, {@link #ABOVE}, and {@link #BELOW}
     * and equals the mask of one of the enumerators, this one is returned.
     * Otherwise, {@link #NONE} is returned.
     *
     * @param pMask        The mask this method returns a frame state for.
     * @return             The frame enumerator whose mask equals the given mask, or {@link #NONE}. Never null.
     */
    public static TableCellFrame fromMask(final int pMask) {
        TableCellFrame aRetval = NONE;
        // Zero, or any mask with a bit outside ALL_MASK such as 4 or 64, yields NONE.
        if ((pMask != 0) && (pMask == (pMask & ALL_MASK))) {
            // At this point pMask holds only component bits, so this loop always finds a match.
            for (TableCellFrame aItem : values()) {
                if (aItem.mnMask == (pMask & ALL_MASK)) {
                    aRetval = aItem;
                    break;
                }
            }
        }
        return aRetval;
    }

    public boolean isAbove() { return FlagTool.isSet(mnMask, ABOVE_MASK); }
    public boolean isBelow() { return FlagTool.isSet(mnMask, BELOW_MASK); }
    public boolean isLeft() { return FlagTool.isSet(mnMask, LEFT_MASK); }
    public boolean isRight() { return FlagTool.isSet(mnMask, RIGHT_MASK); }

}
