package net.brirodor.modules.tabulardata;

import java.awt.Color;
import java.awt.Font;
import java.util.Set;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * This {@link TableStyle} implementation ties together two different and
 * independent styles to one "chained" style. Access to all properties just
 * consult the primary style. If no, or undefined property value is found, the
 * parent style is consulted for the requested property value. If no parent
 * style is present the style acts like an default style.
 *
 */
public final class TableStyleChain extends TableStyleBase {

    // -- member constants -----------------------------------------------
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -8177639503289132107L;

    // -- member variables
    /**
     * The primary table style to read from.
     */
    private final TableStyle mPrimary;

    /**
     * The parent table style to read from.
     */
    private final TableStyleInfo mParent;

    // -- construction -----------------------------------------------------
    /**
     * Create a new {@link TableStyle} implementation chaining together the
     * properties of two given styles.
     *
     * @param pPrimary {@link TableStyle} to read from first.
     * @param pParent {@link TableStyleInfo} to read from second.
     * @throws IllegalArgumentException Thrown in case a <code>null</code>
     * reference was passed for the primary {@link TableStyle}.
     */
    public TableStyleChain(TableStyle pPrimary, TableStyleInfo pParent) {
        // The primary is required and checked below. Every getter, setter and reset goes to it
        // first without a null check.
        super();

        // precondition
        ArgumentTool.nonNullArgument(pPrimary, "pPrimary");

        // initialize new instance
        mPrimary = pPrimary;
        // May be null, and a null parent makes this chain a root (default) style. Both fields are
        // final, so whether an instance is a root never changes, and the null checks on mParent
        // hold for its whole lifetime.
        mParent = pParent;
    }

    // -- TableStyleBase ---------------------------------------------------
    /**
     * Get whether any of the used style implementations has default values
     * set.
     *
     * @return Pass <code>true</code> in case any of the two implementations has
     * any property set to a default value, otherwise <code>false</code> is
     * returned.
     */
    @Override
    public final boolean hasDefaults() {
        // && binds tighter than ||, so the parent is asked only when it is present, and never when
        // the primary already reports defaults.
        return mPrimary.hasDefaults() || mParent != null && mParent.hasDefaults();
    }

    /**
     * Get whether this style acts like a default/root style because its parent
     * style is not present.
     *
     * @return Pass <code>true</code> in case this style behaves like a
     * default/root style, otherwise <code>false</code> is returned.
     */
    @Override
    public final boolean isDefault() {
        // Depends only on the parent being absent, not on which values the primary holds.
        return mParent == null;
    }

    /**
     * Get whether the primary style is in uninitialized state.
     *
     * @return Pass <code>true</code> in case the primary style is in
     * uninitialized state, otherwise <code>false</code> is returned.
     */
    @Override
    public final boolean isReset() {
        // The parent is not considered. A reset primary can still resolve values through the
        // parent.
        return mPrimary.isReset();
    }

    // -- TableStyle -------------------------------------------------------
    /**
     * Reset the primary style implementation.
     */
    @Override
    public final void reset() {
        // Only the primary is reset, and the parent is never changed through this chain. Getters
        // afterwards fall back to the parent wherever the primary no longer holds a value.
        mPrimary.reset();
    }

    /**
     * Get the primary {@link TableStyle} used within this chain.
     *
     * @return Primary {@link TableStyle}.
     */
    public final TableStyleInfo getPrimary() {
        // The primary is returned under the declared type TableStyleInfo. This compiles because
        // TableStyle is a subtype of TableStyleInfo.
        return mPrimary;
    }

    /**
     * Get the parent {@link TableStyle} used within this chain.
     *
     * @return Parent {@link TableStyle}.
     */
    public final TableStyleInfo getParent() {
        // Null for a root style.
        return mParent;
    }

    /**
     * Get the names of the custom properties set so far for the primary style,
     * which is responsible for these settings.
     * @see TableStyleInfo#getOwnCustomPropertyNames()
     */
    @Override
    public final Set<String> getOwnCustomPropertyNames() {
        // Names set only on the parent are not included here, although getCustomProperty still
        // resolves them.
        return mPrimary.getOwnCustomPropertyNames();
    }

    /**
     *
     * @see TableStyleInfo#hasOwnCustomProperty(String)
     */
    @Override
    public final boolean hasOwnCustomProperty(String pName) {
        // Answers for the primary only. It returns false even when getCustomProperty would return
        // a value inherited from the parent.
        return mPrimary.hasOwnCustomProperty(pName);
    }

    /**
     *
     * @see TableStyleInfo#getCustomProperty(String)
     */
    @Override
    public final Object getCustomProperty(String pName) {
        // Only a null result consults the parent. If the parent is itself a TableStyleChain, the
        // lookup continues up its chain until a value is found or a style without a parent is
        // reached.
        Object result = mPrimary.getCustomProperty(pName);

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            // With no parent the null is returned as is. A style that is a root, or the end of a
            // chain of parents, is where unresolved values end up as null.
            result = mParent == null ? null : mParent.getCustomProperty(pName);
        }

        return result;
    }

    /**
     *
     * @see TableStyle#setCustomProperty(String, Object)
     */
    @Override
    public final void setCustomProperty(String pName, Object pValue) {
        // Unlike the typed setters, this passes null straight to the primary even on a root style,
        // so custom properties are never forced to be defined.
        mPrimary.setCustomProperty(pName, pValue);
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnContentIsMarkup()
     */
    @Override
    public final boolean hasOwnContentIsMarkup() {
        // Reports the primary only, so a value inherited from the parent yields false here.
        return mPrimary.hasOwnContentIsMarkup();
    }

    /**
     * Get whether style content is handled as some kind of markup. <br>
     * Pass <code>true</code> in case style content is handled as some kind of
     * markup, pass <code>false</code> if content is handled as plain text.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final Boolean getContentIsMarkup() {
        // Only null falls through to the parent. Boolean.FALSE set on the primary overrides a TRUE
        // in the parent.
        Boolean result = mPrimary.getContentIsMarkup();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getContentIsMarkup();
        }

        return result;
    }

    /**
     * Set whether style content is handled as some kind of markup. <br>
     * Pass <code>true</code> in case style content is handled as some kind of
     * markup, pass <code>false</code> if content is handled as plain text.
     *
     * @param pMarkup <code>Boolean.TRUE</code> if style content is handled as
     * some kind of markup, pass <code>Boolean.FALSE</code> and content is
     * handled as plain, <code>null</code> value deletes a present value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setContentIsMarkup(Boolean pMarkup) {
        // On a root style a null argument throws IllegalArgumentException before the primary is
        // touched. Otherwise null deletes the primary's value, and getContentIsMarkup then reports
        // the parent's value.
        mPrimary.setContentIsMarkup(requireNonNullIfDefault(pMarkup, "pMarkup"));
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnFontName()
     */
    @Override
    public final boolean hasOwnFontName() {
        return mPrimary.hasOwnFontName();
    }

    /**
     * Get the name of the primary or parent {@link Font} to be used for the
     * style content. <br>
     * The {@link Font} will be created using given name, size, boldness,
     * italic and {@link Font#PLAIN} flags.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final String getFontName() {
        String result = mPrimary.getFontName();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getFontName();
        }

        return result;
    }

    /**
     * Set the name of the {@link Font} to be used for the style content. <br>
     * The {@link Font} will be created using given name, size, boldness,
     * italic and {@link Font#PLAIN} flags.
     *
     * @param pName Name of the {@link Font}, passing a name is mandatory in
     * case this is a default/root style, <code>null</code> value deletes a
     * present value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setFontName(String pName) {
        // Same rule as the other setters: null is rejected on a root style. Elsewhere it deletes
        // the primary's font name, letting the parent's name show through.
        mPrimary.setFontName(requireNonNullIfDefault(pName, "pName"));
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnFontIsBold()
     */
    @Override
    public final boolean hasOwnFontIsBold() {
        return mPrimary.hasOwnFontIsBold();
    }

    /**
     * Get whether the {@link Font} to be used for the style content should be
     * created bold. <br>
     * The {@link Font} will be created using given name, size and boldness
     * flag. In case both boldness and {@link TableStyleInfo#getFontIsItalic()}
     * are retrieved as <code>false</code> the {@link Font#PLAIN} flag will
     * be used when the {@link Font} is created.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final Boolean getFontIsBold() {
        Boolean result = mPrimary.getFontIsBold();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getFontIsBold();
        }

        return result;
    }

    /**
     * Set whether the {@link Font} to be used for the style content should be
     * created bold. <br>
     * The {@link Font} will be created using given name, size and boldness
     * flag. In case both boldness and {@link TableStyleInfo#getFontIsItalic()}
     * are retrieved as <code>false</code> the {@link Font#PLAIN} flag will
     * be used when the {@link Font} is created.
     *
     * @param pBold Boldness for the {@link Font}, passing a flag is mandatory
     * if this is a default/root style, <code>null</code> value deletes a
     * present value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setFontIsBold(Boolean pBold) {
        mPrimary.setFontIsBold(requireNonNullIfDefault(pBold, "pBold"));
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnFontIsItalic()
     */
    @Override
    public final boolean hasOwnFontIsItalic() {
        return mPrimary.hasOwnFontIsItalic();
    }

    /**
     * Get whether the {@link Font} to be used for the style content should be
     * created italic. <br>
     * The {@link Font} will be created using given name, size and italic flag.
     * In case both italic and {@link TableStyleInfo#getFontIsBold()} are
     * retrieved as <code>false</code> the {@link Font#PLAIN} flag will be used
     * when the {@link Font} is created.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final Boolean getFontIsItalic() {
        Boolean result = mPrimary.getFontIsItalic();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getFontIsItalic();
        }

        return result;
    }

    /**
     * Set whether the {@link Font} to be used for the style content should be
     * created italic. <br>
     * The {@link Font} will be created using given name, size and italic flag.
     * In case both italic and {@link TableStyleInfo#getFontIsBold()} are
     * retrieved as <code>false</code> the {@link Font#PLAIN} flag will be used
     * when the {@link Font} is created.
     *
     * @param pItalic Italic flag for the {@link Font}, passing a flag is
     * mandatory if this is a default/root style, <code>null</code> value
     * deletes a present value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setFontIsItalic(Boolean pItalic) {
        mPrimary.setFontIsItalic(requireNonNullIfDefault(pItalic, "pItalic"));
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnFontSize()
     */
    @Override
    public final boolean hasOwnFontSize() {
        return mPrimary.hasOwnFontSize();
    }

    /**
     * Get the size of the {@link Font} to be used for the style content. <br>
     * The {@link Font} will be created using given name, size, boldness,
     * italic and {@link Font#PLAIN} flags.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final Integer getFontSize() {
        Integer result = mPrimary.getFontSize();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getFontSize();
        }

        return result;
    }

    /**
     * Set the size of the {@link Font} to be used for the style content. <br>
     * The {@link Font} will be created using given name, size, boldness,
     * italic and {@link Font#PLAIN} flags.
     *
     * @param pSize Size for the {@link Font}, passing a size is mandatory if
     * this is a default/root style, <code>null</code> value deletes a present
     * value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setFontSize(Integer pSize) {
        // A null size throws on a root style. Below the root it removes the primary's size, and
        // createFont then uses the parent's size, or returns null if no size resolves.
        mPrimary.setFontSize(requireNonNullIfDefault(pSize, "pSize"));
    }

    /**
     * @see TableStyleInfo#canCreateFont()
     */
    @Override
    public final boolean canCreateFont() {
        // Must stay in step with the check in createFont: true here means createFont returns a
        // non-null Font. Bold and italic are not required.
        return getFontName() != null && getFontSize() != null;
    }

    /**
     * @see TableStyleInfo#createFont()
     */
    @Override
    public final Font createFont() {
        // Stays null when the name or the size cannot be resolved, so callers must handle a null
        // font. canCreateFont answers this in advance.
        Font result = null;

        // get font name and size
        String fontName = getFontName();
        // Each property resolves on its own, so the font may mix sources. For example, a parent
        // name "Serif" with a primary size of 12 gives a 12 point Serif font.
        Integer fontSize = getFontSize();

        // Both name and size must resolve, the same condition canCreateFont checks. The check also
        // guards the auto-unboxing of fontSize in the Font constructor, which would throw
        // NullPointerException on a null size.
        if (fontName != null && fontSize != null) {
            // Font.PLAIN is 0, so the style starts with no flags set and bold and italic are OR-ed
            // in below. With bold TRUE and italic null the result is Font.BOLD. With both TRUE it
            // is Font.BOLD | Font.ITALIC, which is 3. When neither flag is true the block is
            // skipped and the style stays Font.PLAIN.
            int style = Font.PLAIN;

            // apply bold style if necessary
            Boolean bold = getFontIsBold();
            Boolean italic = getFontIsItalic();

            // A flag that neither the primary nor the parent defines counts as false, so an
            // unresolved bold or italic flag never stops a font from being created.
            boolean isBold = bold == null ? false : bold.booleanValue();
            boolean isItalic = italic == null ? false : italic.booleanValue();

            if (isBold == true || isItalic == true) {
                style = Font.PLAIN;
                if (isBold == true) {
                    style |= Font.BOLD;
                }
                if (isItalic == true) {
                    style |= Font.ITALIC;
                }
            }

            // create and return
            result = new Font(fontName, style, fontSize);
        }

        return result;
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnHorizontalAlignment()
     */
    @Override
    public final boolean hasOwnHorizontalAlignment() {
        return mPrimary.hasOwnHorizontalAlignment();
    }

    /**
     * Get the horizontal alignment to be used for the style content.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final HorizontalAlignment getHorizontalAlignment() {
        // Like every getter here, a non-null primary value hides the parent entirely. The parent
        // is only consulted for properties the primary leaves unset.
        HorizontalAlignment result = mPrimary.getHorizontalAlignment();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getHorizontalAlignment();
        }

        return result;
    }

    /**
     * Set the horizontal alignment to be used for the style content.
     *
     * @param pAlignment Horizontal alignment, passing an
     * {@link HorizontalAlignment} instance is mandatory in case this is a
     * default/root style, <code>null</code> value deletes a present value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setHorizontalAlignment(HorizontalAlignment pAlignment) {
        mPrimary.setHorizontalAlignment(requireNonNullIfDefault(pAlignment, "pAlignment"));
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnVerticalAlignment()
     */
    @Override
    public final boolean hasOwnVerticalAlignment() {
        return mPrimary.hasOwnVerticalAlignment();
    }

    /**
     * Get the vertical alignment to be used for the style content.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final VerticalAlignment getVerticalAlignment() {
        VerticalAlignment result = mPrimary.getVerticalAlignment();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getVerticalAlignment();
        }

        return result;
    }

    /**
     * Set the vertical alignment to be used for the style content.
     *
     * @param pAlignment Vertical alignment, passing an
     * {@link VerticalAlignment} instance is mandatory in case this is a
     * default/root style, <code>null</code> value deletes a present value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setVerticalAlignment(VerticalAlignment pAlignment) {
        mPrimary.setVerticalAlignment(requireNonNullIfDefault(pAlignment, "pAlignment"));
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnForegroundColor()
     */
    @Override
    public final boolean hasOwnForegroundColor() {
        return mPrimary.hasOwnForegroundColor();
    }

    /**
     * Get the foreground color to be used for the style content.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final Color getForegroundColor() {
        // Colors resolve one by one, so foreground, background and border colors may each come
        // from a different style in the chain.
        Color result = mPrimary.getForegroundColor();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getForegroundColor();
        }

        return result;
    }

    /**
     * Set the foreground color to be used for the style content.
     *
     * @param pColor Foreground color, passing a {@link Color} instance is
     * mandatory in case this is a default/root style, <code>null</code> value
     * deletes a present value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setForegroundColor(Color pColor) {
        mPrimary.setForegroundColor(requireNonNullIfDefault(pColor, "pColor"));
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnBackgroundColor()
     */
    @Override
    public final boolean hasOwnBackgroundColor() {
        return mPrimary.hasOwnBackgroundColor();
    }

    /**
     * Get the background color to be used for the style content.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final Color getBackgroundColor() {
        Color result = mPrimary.getBackgroundColor();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getBackgroundColor();
        }

        return result;
    }

    /**
     * Set the background color to be used for the style content.
     *
     * @param pColor Background color, passing a {@link Color} instance is
     * mandatory in case this is a default/root style, <code>null</code> value
     * deletes a present value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setBackgroundColor(Color pColor) {
        mPrimary.setBackgroundColor(requireNonNullIfDefault(pColor, "pColor"));
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnBorderColor()
     */
    @Override
    public final boolean hasOwnBorderColor() {
        return mPrimary.hasOwnBorderColor();
    }

    /**
     * Get the border color to be used for the style content.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final Color getBorderColor() {
        Color result = mPrimary.getBorderColor();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getBorderColor();
        }

        return result;
    }

    /**
     * Set the border color to be used for the style content.
     *
     * @param pColor Border color, passing a {@link Color} instance is
     * mandatory in case this is a default/root style, <code>null</code> value
     * deletes a present value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setBorderColor(Color pColor) {
        mPrimary.setBorderColor(requireNonNullIfDefault(pColor, "pColor"));
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnBorderWidthLeft()
     */
    @Override
    public final boolean hasOwnBorderWidthLeft() {
        return mPrimary.hasOwnBorderWidthLeft();
    }

    /**
     * Get the left border width to be used for the style content.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final Integer getBorderWidthLeft() {
        // Null means unset here, not zero width. A primary width of 0 is non-null and overrides a
        // parent width of 5.
        Integer result = mPrimary.getBorderWidthLeft();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getBorderWidthLeft();
        }

        return result;
    }

    /**
     * Set the left border width to be used for the style content.
     *
     * @param pWidth Left border width, passing a width is mandatory in case
     * this is a default/root style, <code>null</code> value deletes a present
     * value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setBorderWidthLeft(Integer pWidth) {
        mPrimary.setBorderWidthLeft(requireNonNullIfDefault(pWidth, "pWidth"));
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnBorderWidthRight()
     */
    @Override
    public final boolean hasOwnBorderWidthRight() {
        return mPrimary.hasOwnBorderWidthRight();
    }

    /**
     * Get the right border width to be used for the style content.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final Integer getBorderWidthRight() {
        Integer result = mPrimary.getBorderWidthRight();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getBorderWidthRight();
        }

        return result;
    }

    /**
     * Set the right border width to be used for the style content.
     *
     * @param pWidth Right border width, passing a width is mandatory in case
     * this is a default/root style, <code>null</code> value deletes a present
     * value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setBorderWidthRight(Integer pWidth) {
        mPrimary.setBorderWidthRight(requireNonNullIfDefault(pWidth, "pWidth"));
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnBorderWidthTop()
     */
    @Override
    public final boolean hasOwnBorderWidthTop() {
        return mPrimary.hasOwnBorderWidthTop();
    }

    /**
     * Get the top border width to be used for the style content.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final Integer getBorderWidthTop() {
        Integer result = mPrimary.getBorderWidthTop();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getBorderWidthTop();
        }

        return result;
    }

    /**
     * Set the top border width to be used for the style content.
     *
     * @param pWidth Top border width, passing a width is mandatory in case
     * this is a default/root style, <code>null</code> value deletes a present
     * value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setBorderWidthTop(Integer pWidth) {
        mPrimary.setBorderWidthTop(requireNonNullIfDefault(pWidth, "pWidth"));
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnBorderWidthBottom()
     */
    @Override
    public final boolean hasOwnBorderWidthBottom() {
        return mPrimary.hasOwnBorderWidthBottom();
    }

    /**
     * Get the bottom border width to be used for the style content.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final Integer getBorderWidthBottom() {
        Integer result = mPrimary.getBorderWidthBottom();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getBorderWidthBottom();
        }

        return result;
    }

    /**
     * Set the bottom border width to be used for the style content.
     *
     * @param pWidth Bottom border width, passing a width is mandatory in case
     * this is a default/root style, <code>null</code> value deletes a present
     * value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setBorderWidthBottom(Integer pWidth) {
        mPrimary.setBorderWidthBottom(requireNonNullIfDefault(pWidth, "pWidth"));
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnPaddingWidthLeft()
     */
    @Override
    public final boolean hasOwnPaddingWidthLeft() {
        return mPrimary.hasOwnPaddingWidthLeft();
    }

    /**
     * Get the left padding width to be used for the style content.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final Integer getPaddingWidthLeft() {
        // Padding follows the same rule as the border widths: a primary value of 0 overrides the
        // parent, and only null inherits.
        Integer result = mPrimary.getPaddingWidthLeft();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getPaddingWidthLeft();
        }

        return result;
    }

    /**
     * Set the left padding width to be used for the style content.
     *
     * @param pWidth Left padding width, passing a width is mandatory in case
     * this is a default/root style, <code>null</code> value deletes a present
     * value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setPaddingWidthLeft(Integer pWidth) {
        mPrimary.setPaddingWidthLeft(requireNonNullIfDefault(pWidth, "pWidth"));
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnPaddingWidthRight()
     */
    @Override
    public final boolean hasOwnPaddingWidthRight() {
        return mPrimary.hasOwnPaddingWidthRight();
    }

    /**
     * Get the right padding width to be used for the style content.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final Integer getPaddingWidthRight() {
        Integer result = mPrimary.getPaddingWidthRight();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getPaddingWidthRight();
        }

        return result;
    }

    /**
     * Set the right padding width to be used for the style content.
     *
     * @param pWidth Right padding width, passing a width is mandatory in case
     * this is a default/root style, <code>null</code> value deletes a present
     * value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setPaddingWidthRight(Integer pWidth) {
        mPrimary.setPaddingWidthRight(requireNonNullIfDefault(pWidth, "pWidth"));
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnPaddingWidthTop()
     */
    @Override
    public final boolean hasOwnPaddingWidthTop() {
        return mPrimary.hasOwnPaddingWidthTop();
    }

    /**
     * Get the top padding width to be used for the style content.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final Integer getPaddingWidthTop() {
        Integer result = mPrimary.getPaddingWidthTop();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getPaddingWidthTop();
        }

        return result;
    }

    /**
     * Set the top padding width to be used for the style content.
     *
     * @param pWidth Top padding width, passing a width is mandatory in case
     * this is a default/root style, <code>null</code> value deletes a present
     * value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setPaddingWidthTop(Integer pWidth) {
        mPrimary.setPaddingWidthTop(requireNonNullIfDefault(pWidth, "pWidth"));
    }

    /**
     * Pass <code>true</code> a value for the primary style was set at location
     * of this node.
     * @see TableStyleInfo#hasOwnPaddingWidthBottom()
     */
    @Override
    public final boolean hasOwnPaddingWidthBottom() {
        return mPrimary.hasOwnPaddingWidthBottom();
    }

    /**
     * Get the bottom padding width to be used for the style content.
     *
     * @return Value first found in primary or parent style, otherwise
     * <code>null</code> is returned.
     */
    @Override
    public final Integer getPaddingWidthBottom() {
        Integer result = mPrimary.getPaddingWidthBottom();

        // if no primary value present and parent exists, try to get one from
        // there
        if (result == null) {
            result = mParent == null ? null : mParent.getPaddingWidthBottom();
        }

        return result;
    }

    /**
     * Set the bottom padding width to be used for the style content.
     *
     * @param pWidth Bottom padding width, passing a width is mandatory in case
     * this is a default/root style, <code>null</code> value deletes a present
     * value.
     * @throw IllegalArgumentException Thrown in case a <code>null</code>
     * value is passed while this is a default/root style.
     */
    @Override
    public final void setPaddingWidthBottom(Integer pWidth) {
        mPrimary.setPaddingWidthBottom(requireNonNullIfDefault(pWidth, "pWidth"));
    }

    // -- Object -----------------------------------------------------------
    /**
     * Compute whether the given object is equal to this instance.
     *
     * @param pOther Object to check for equality.
     * @return Pass <code>true</code> in case given object is a
     * {@link TableStyleChain} instance carrying exactly the same two
     * {@link TableStyle} instances, otherwise <code>false</code> is returned.
     */
    @Override
    protected boolean isEqual(Object pOther) {
        // The cast throws ClassCastException for any other type, so pOther must already be known
        // to be a TableStyleChain when this is called. Equality compares the two component styles,
        // not the values they resolve to. Two chains that answer every getter alike but are built
        // from different styles are not equal.
        TableStyleChain otherStyle = (TableStyleChain) pOther;

        // compare style instances
        return super.isEqual(otherStyle) && EqualTool.equals(mPrimary, otherStyle.mPrimary)
                && EqualTool.equals(mParent, otherStyle.mParent);
    }

    /**
     * Compute the hash code for the underlying style instance.
     *
     * @return Hashcode for the underlying style instance.
     */
    @Override
    protected int computeHashCode() {
        // Hashes the same three parts that isEqual compares, so equal chains give equal hash
        // codes. Keep both methods in step when adding fields. mParent is null for a root style.
        return HashTool.combine(new int[]{super.computeHashCode(), HashTool.compute(mPrimary),
                HashTool.compute(mParent)});
    }

    /**
     * Get a {@link String} describing the chained instances.
     *
     * @return String describing the chained styles.
     */
    @Override
    public String toString() {
        // Produces "[ primary => parent ]", or "[ primary ]" for a root style. A parent that is
        // itself a chain nests its own brackets, for example "[ A => [ B => C ] ]".
        final StringBuilder result = new StringBuilder();
        result.append("[ ");
        // mPrimary is never null after construction, so unlike the parent it needs no check here.
        result.append(mPrimary.toString());
        if (mParent != null) {
            result.append(" => ");
            result.append(mParent.toString());
        }
        result.append(" ]");
        return result.toString();
    }

    // -- internal -----------------------------------------------------------
    /**
     * Throw an {@link IllegalArgumentException} in case given value is
     * <code>null</code> and this style has no parent.
     *
     * @param pValue Value to check for being <code>null</code>.
     * @param pName Name of the value to be used when descriping the error and
     * throwing the exception.
     * @return Value for the given check is returned.
     * @throws IllegalArgumentException Thrown in case given value is
     * <code>null</code> and this style has no parent.
     */
    private <T> T requireNonNullIfDefault(T pValue, String pName) throws IllegalArgumentException {
        // Only a style without a parent must keep every typed property defined, because it has
        // nothing to fall back to. Below the root, null passes through and deletes the primary's
        // value, so the getter then reports the parent's value.
        if (pValue == null && mParent == null) {
            throw new IllegalArgumentException("'" + pName + "' may not be null on a root (default) style");
        }

        // The value is returned unchanged so the setters can wrap their argument in this check
        // inline.
        return pValue;
    }

}
