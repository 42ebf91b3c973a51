/*
 * Holds one set of table cell style settings in which every setting, from the markup flag and font
 * parts to alignment, colors and per-side border and padding widths, is a nullable field, and null
 * means not set. Most setters store their argument directly. Font name, font size and the widths
 * are first passed through ArgumentTool checks. Free-form custom properties live in a map that
 * exists only while it holds an entry. The shared DEFAULT instance is filled from the DEFAULT_
 * constants, RESET is left empty, and isReset compares against RESET. Equality and hashing extend
 * TableStyleBase's over the same field list, and createFont turns the font fields into a
 * java.awt.Font.
 */
package net.brirodor.modules.tabulardata;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ColorTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

public final class TableStyleImpl
	extends TableStyleBase
{
	
	/* ========================================================
	 * Constants
	 * ======================================================== */
	
	public static final boolean				DEFAULT_CONTENT_MARKUP			= false;
	
	/**
	 * The DEFAULT_ values are copied into an instance only by the constructor called with true,
	 * which is how DEFAULT gets them.
	 */
	public static final String				DEFAULT_FONT_NAME				= "Sans";
	public static final boolean				DEFAULT_FONT_BOLD				= false;
	public static final boolean				DEFAULT_FONT_ITALIC				= false;
	public static final int					DEFAULT_FONT_SIZE				= 12;
	/**
	 * Each MINIMUM_/MAXIMUM_ pair is handed by the matching setters to ArgumentTool.valueInRange
	 * through inRangeOrNull.
	 */
	public static final int					MINIMUM_FONT_SIZE				= 3;
	public static final int					MAXIMUM_FONT_SIZE				= 100;
	
	public static final HorizontalAlignment	DEFAULT_HORIZONTAL_ALIGNMENT	= HorizontalAlignment.LEFT;
	public static final VerticalAlignment	DEFAULT_VERTICAL_ALIGNMENT		= VerticalAlignment.MIDDLE;
	
	public static final Color				DEFAULT_FOREGROUND_COLOR		= Color.BLACK;
	public static final Color				DEFAULT_BACKGROUND_COLOR		= Color.WHITE;
	public static final Color				DEFAULT_BORDER_COLOR			= Color.BLACK;
	
	/**
	 * The default width of 0 equals the minimum, so DEFAULT sits at the low end of the border
	 * range. The padding constants follow the same pattern.
	 */
	public static final int					DEFAULT_BORDER_WIDTH			= 0;
	public static final int					MINIMUM_BORDER_WIDTH			= 0;
	public static final int					MAXIMUM_BORDER_WIDTH			= 100;
	
	public static final int					DEFAULT_PADDING_WIDTH			= 0;
	public static final int					MINIMUM_PADDING_WIDTH			= 0;
	public static final int					MAXIMUM_PADDING_WIDTH			= 100;
	
	private static final long				serialVersionUID				= -8719892344261249793L;
	
	
	
	/* ========================================================
	 * VARIABLES
	 * ======================================================== */
	
	/**
	 * User's custom properties.
	 * If there are custom properties, the map is instantiated (map is lazily instantiated), if
	 * there are no custom properties, the map is <code>null</code>
	 */
	private Map<String, Object>				mCustomProperties;
	
	/** Is contents markup */
	private Boolean							mContentMarkup;
	
	/** Font name */
	private String							mFontName;
	
	/** Bold */
	private Boolean							mFontBold;
	
	/** Italic */
	private Boolean							mFontItalic;
	
	/** Font size */
	private Integer							mFontSize;
	
	/** Horizontal alignment for cells and columns */
	private HorizontalAlignment				mHorizontalAlignment;
	
	/** Vertical alignment for cells and rows */
	private VerticalAlignment				mVerticalAlignment;
	
	/** Foreground color */
	private Color							mForegroundColor;
	
	/** Background color */
	private Color							mBackgroundColor;
	
	/** Border color */
	private Color							mBorderColor;
	
	/** Left border width */
	private Integer							mBorderWidthLeft;
	
	/** Right border width */
	private Integer							mBorderWidthRight;
	
	/** Top border width */
	private Integer							mBorderWidthTop;
	
	/** Bottom border width */
	private Integer							mBorderWidthBottom;
	
	/** Left padding width */
	private Integer							mPaddingWidthLeft;
	
	/** Right padding width */
	private Integer							mPaddingWidthRight;
	
	/** Top padding width */
	private Integer							mPaddingWidthTop;
	
	/** Bottom padding width */
	private Integer							mPaddingWidthBottom;
	
	
	
	/* ========================================================
	 * EXPORTED CONSTANTS
	 * ======================================================== */
	
	/** Table style info with reasonable default values */
	public static final TableStyleInfo		DEFAULT							= new TableStyleImpl( true );
	
	/** Table style info with no values */
	public static final TableStyleInfo		RESET							= new TableStyleImpl( false );
	
	
	
	/* ========================================================
	 * CONSTRUCTION
	 * ======================================================== */

	/**
	 * Constructs an empty instance.
	 */
	public
	TableStyleImpl()
	{
		// Delegating with false leaves every field null, including the custom property map, so the
		// new instance's own fields match RESET.
		this( false );
	}

	/**
	 * Constructs a new instance, with defaults or empty.
	 * @param pInitWithDefaults
	 *      initializes instance with defaults or empty
	 */
	public
	TableStyleImpl( boolean pInitWithDefaults )
	{
		// Even with defaults, the custom property map stays null. DEFAULT is built through this
		// branch, RESET through the other.
		if ( pInitWithDefaults )
		{
			mContentMarkup = DEFAULT_CONTENT_MARKUP;
			mFontName = DEFAULT_FONT_NAME;
			mFontBold = DEFAULT_FONT_BOLD;
			mFontItalic = DEFAULT_FONT_ITALIC;
			mFontSize = DEFAULT_FONT_SIZE;
			mHorizontalAlignment = DEFAULT_HORIZONTAL_ALIGNMENT;
			mVerticalAlignment = DEFAULT_VERTICAL_ALIGNMENT;
			mForegroundColor = DEFAULT_FOREGROUND_COLOR;
			mBackgroundColor = DEFAULT_BACKGROUND_COLOR;
			mBorderColor = DEFAULT_BORDER_COLOR;
			mBorderWidthLeft = DEFAULT_BORDER_WIDTH;
			mBorderWidthRight = DEFAULT_BORDER_WIDTH;
			mBorderWidthTop = DEFAULT_BORDER_WIDTH;
			mBorderWidthBottom = DEFAULT_BORDER_WIDTH;
			mPaddingWidthLeft = DEFAULT_PADDING_WIDTH;
			mPaddingWidthRight = DEFAULT_PADDING_WIDTH;
			mPaddingWidthTop = DEFAULT_PADDING_WIDTH;
			mPaddingWidthBottom = DEFAULT_PADDING_WIDTH;
		}
	}

	

	/* ========================================================
	 * METHODS
	 * ======================================================== */
	/**
	 * Returns whether this instance is the {@link #DEFAULT DEFAULT} instance.
	 * @see #DEFAULT
	 */
	public final boolean
	hasDefaults()
	{
		// This is an identity check, not equality: a separate instance built with
		// TableStyleImpl(true) holds the same values yet returns false here, and toString also
		// prints it differently.
		return this == DEFAULT;
	}
	

	

	/**
	 * Returns whether this instance is in <em>reset state</em>, that means equals the
	 * {@link #RESET RESET} instance.
	 */
	@Override
	public final boolean
	isReset()
	{
		// Goes through isEqual, so the result also depends on TableStyleBase's part of the
		// comparison. After reset() every field of this class matches RESET, whose fields are all
		// null.
		return this.isEqual( RESET );
	}
	


	/**
	 * Resets all values, including the user's custom properties.
	 */
	@Override
	public final void
	reset()
	{
		// Dropping the map rather than clearing it keeps the rule that a null map means no custom
		// properties.
		mCustomProperties = null;
		mContentMarkup = null;
		mFontName = null;
		mFontBold = null;
		mFontItalic = null;
		mFontSize = null;
		mHorizontalAlignment = null;
		mVerticalAlignment = null;
		mForegroundColor = null;
		mBackgroundColor = null;
		mBorderColor = null;
		mBorderWidthLeft = null;
		mBorderWidthRight = null;
		mBorderWidthTop = null;
		mBorderWidthBottom = null;
		mPaddingWidthLeft = null;
		mPaddingWidthRight = null;
		mPaddingWidthTop = null;
		mPaddingWidthBottom = null;
	}
	

	


	/* ========================================================
	 * Custom Properties
	 * ======================================================== */

	@Override
	public final Set<String>
	getOwnCustomPropertyNames()
	{
		// With a map, this returns its live key view, so additions show through until the last
		// removal drops the map. Without one, it returns the shared immutable empty set.
		return mCustomProperties != null ? mCustomProperties.keySet() : Collections.<String> emptySet();
	}

	/**
	 * True only for a name stored with a non-null value, because setCustomProperty removes the
	 * entry when given null.
	 */
	@Override
	public final boolean
	hasOwnCustomProperty( String pPropertyName )
	{
		return mCustomProperties != null && mCustomProperties.containsKey( pPropertyName );
	}

	/**
	 * Returns null both for an unknown name and when no map exists. Stored values are never null,
	 * so null here always means not set.
	 */
	@Override
	public final Object
	getCustomProperty( String pPropertyName )
	{
		return mCustomProperties != null ? mCustomProperties.get( pPropertyName ) : null;
	}

	/**
	 * The entry is stored under the name returned by ArgumentTool.nonEmptyWhenTrimmed. A non-null
	 * value creates the map on first use and adds or replaces the entry, while null removes it.
	 * Example: setting "a" to 1 and then "a" to null leaves mCustomProperties null again.
	 */
	@Override
	public final void
	setCustomProperty( String pPropertyName, Object pPropertyValue )
	{
		String propertyName = ArgumentTool.nonEmptyWhenTrimmed( pPropertyName, "pPropertyName" );
		
		if ( pPropertyValue != null )
		{
			if ( mCustomProperties == null )	{ mCustomProperties = new HashMap<String, Object>( 1 ); }
			mCustomProperties.put( propertyName, pPropertyValue );
		}
		else if ( mCustomProperties != null )
		{
			mCustomProperties.remove( propertyName );
			// Nulling the emptied map keeps an empty map from lingering, and equality and hashing
			// treat null and empty alike anyway.
			if ( mCustomProperties.size() == 0 )	{ mCustomProperties = null; }
		}
	}
	


	/* ========================================================
	 * Content markup
	 * ======================================================== */

	@Override
	public final boolean
	hasOwnContentIsMarkup()
	{
		// Like every hasOwn method here, this only reports whether the field is non-null. The
		// getter returns the raw value, null when unset, with no fallback to the DEFAULT
		// constants.
		return mContentMarkup != null;
	}

	@Override
	public final Boolean
	getContentIsMarkup()
	{
		return mContentMarkup;
	}

	/**
	 * The Boolean, alignment and color setters store their argument unchecked, and null clears the
	 * value.
	 */
	@Override
	public final void
	setContentIsMarkup( Boolean pContentMarkup )
	{
		mContentMarkup = pContentMarkup;
	}
	


	/* ========================================================
	 * Font name, bold, italic, size
	 * ======================================================== */
	
	@Override
	public final boolean
	hasOwnFontName()
	{
		return mFontName != null;
	}

	@Override
	public final String
	getFontName()
	{
		return mFontName;
	}

	/**
	 * The name passes through ArgumentTool.nonEmptyWhenTrimmedOrNull, and its return value is what
	 * hasOwnFontName, toString and createFont later see.
	 */
	@Override
	public final void
	setFontName( String pFontName )
	{
		mFontName = ArgumentTool.nonEmptyWhenTrimmedOrNull( pFontName );
	}

	@Override
	public final boolean
	hasOwnFontIsBold()
	{
		return mFontBold != null;
	}

	@Override
	public final Boolean
	getFontIsBold()
	{
		return mFontBold;
	}

	@Override
	public final void
	setFontIsBold( Boolean pFontBold )
	{
		mFontBold = pFontBold;
	}

	@Override
	public final boolean
	hasOwnFontIsItalic()
	{
		return mFontItalic != null;
	}

	@Override
	public final Boolean
	getFontIsItalic()
	{
		return mFontItalic;
	}

	@Override
	public final void
	setFontIsItalic( Boolean pFontItalic )
	{
		mFontItalic = pFontItalic;
	}

	@Override
	public final boolean
	hasOwnFontSize()
	{
		return mFontSize != null;
	}

	@Override
	public final Integer
	getFontSize()
	{
		return mFontSize;
	}

	/**
	 * Null clears the size. Any other value is checked against 3 and 100 by inRangeOrNull, and
	 * that check's result is stored.
	 */
	@Override
	public final void
	setFontSize( Integer pFontSize )
	{
		mFontSize = inRangeOrNull( pFontSize, MINIMUM_FONT_SIZE, MAXIMUM_FONT_SIZE );
	}
	

	
	/**
	 * Uses the same test as createFont, so true means createFont returns a Font rather than null.
	 * Bold and italic are not needed.
	 */
	@Override
	public final boolean
	canCreateFont()
	{
		return mFontName != null && mFontSize != null;
	}
	
	@Override
	public final Font
	createFont()
	{
		// Stays null unless both name and size are set.
		Font font = null;
		
		if ( mFontName != null && mFontSize != null )
		{
			// An unset bold or italic counts as false.
			boolean bold = mFontBold != null ? mFontBold : false;
			boolean italic = mFontItalic != null ? mFontItalic : false;
			
			// Font.PLAIN is 0, so OR-ing it in changes nothing. The bits combine as BOLD 1 and
			// ITALIC 2: bold true with italic unset gives 1, and both true gives 3.
			boolean usePlain = !bold && !italic;
			
			int style = 0;
			if ( usePlain )	{ style |= Font.PLAIN; }
			if ( bold )	{ style |= Font.BOLD; }
			if ( italic )	{ style |= Font.ITALIC; }
			
			// The size is unboxed here. It came either from setFontSize's range check or from
			// DEFAULT_FONT_SIZE.
			font = new java.awt.Font( mFontName, style, mFontSize );
		}
		
		return font;
	}
	



	/* ========================================================
	 * Alignment
	 * ======================================================== */
	
	@Override
	public final boolean
	hasOwnHorizontalAlignment()
	{
		return mHorizontalAlignment != null;
	}

	@Override
	public final HorizontalAlignment
	getHorizontalAlignment()
	{
		return mHorizontalAlignment;
	}

	/**
	 * Null clears the alignment, and hasOwnHorizontalAlignment then turns false. The vertical
	 * setter behaves alike.
	 */
	@Override
	public final void
	setHorizontalAlignment( HorizontalAlignment pHorizontalAlignment )
	{
		mHorizontalAlignment = pHorizontalAlignment;
	}

	@Override
	public final boolean
	hasOwnVerticalAlignment()
	{
		return mVerticalAlignment != null;
	}

	@Override
	public final VerticalAlignment
	getVerticalAlignment()
	{
		return mVerticalAlignment;
	}

	@Override
	public final void
	setVerticalAlignment( VerticalAlignment pVerticalAlignment )
	{
		mVerticalAlignment = pVerticalAlignment;
	}

	


	/* ========================================================
	 * Foreground, background and border color
	 * ======================================================== */
	
	@Override
	public final boolean
	hasOwnForegroundColor()
	{
		return mForegroundColor != null;
	}

	@Override
	public final Color
	getForegroundColor()
	{
		return mForegroundColor;
	}

	/**
	 * The Color reference is kept as passed, and the background and border setters do the same.
	 */
	@Override
	public final void
	setForegroundColor( Color pForegroundColor )
	{
		mForegroundColor = pForegroundColor;
	}

	@Override
	public final boolean
	hasOwnBackgroundColor()
	{
		return mBackgroundColor != null;
	}

	@Override
	public final Color
	getBackgroundColor()
	{
		return mBackgroundColor;
	}

	@Override
	public final void
	setBackgroundColor( Color pBackgroundColor )
	{
		mBackgroundColor = pBackgroundColor;
	}

	@Override
	public final boolean
	hasOwnBorderColor()
	{
		return mBorderColor != null;
	}

	@Override
	public final Color
	getBorderColor()
	{
		return mBorderColor;
	}

	@Override
	public final void
	setBorderColor( Color pBorderColor )
	{
		mBorderColor = pBorderColor;
	}
	
	

	


	/* ========================================================
	 * Border widths
	 * ======================================================== */
	
	@Override
	public final boolean
	hasOwnBorderWidthLeft()
	{
		return mBorderWidthLeft != null;
	}

	@Override
	public final Integer
	getBorderWidthLeft()
	{
		return mBorderWidthLeft;
	}

	/**
	 * Null clears the width; other values go through inRangeOrNull with 0 and 100. The other three
	 * border setters and the four padding setters work the same way with their own bounds.
	 */
	@Override
	public final void
	setBorderWidthLeft( Integer pBorderWidthLeft )
	{
		mBorderWidthLeft = inRangeOrNull( pBorderWidthLeft, MINIMUM_BORDER_WIDTH, MAXIMUM_BORDER_WIDTH );
	}

	@Override
	public final boolean
	hasOwnBorderWidthRight()
	{
		return mBorderWidthRight != null;
	}

	@Override
	public final Integer
	getBorderWidthRight()
	{
		return mBorderWidthRight;
	}

	@Override
	public final void
	setBorderWidthRight( Integer pBorderWidthRight )
	{
		mBorderWidthRight = inRangeOrNull( pBorderWidthRight, MINIMUM_BORDER_WIDTH, MAXIMUM_BORDER_WIDTH );
	}

	@Override
	public final boolean
	hasOwnBorderWidthTop()
	{
		return mBorderWidthTop != null;
	}

	@Override
	public final Integer
	getBorderWidthTop()
	{
		return mBorderWidthTop;
	}

	@Override
	public final void
	setBorderWidthTop( Integer pBorderWidthTop )
	{
		mBorderWidthTop = inRangeOrNull( pBorderWidthTop, MINIMUM_BORDER_WIDTH, MAXIMUM_BORDER_WIDTH );
	}

	@Override
	public final boolean
	hasOwnBorderWidthBottom()
	{
		return mBorderWidthBottom != null;
	}

	@Override
	public final Integer
	getBorderWidthBottom()
	{
		return mBorderWidthBottom;
	}

	@Override
	public final void
	setBorderWidthBottom( Integer pBorderWidthBottom )
	{
		mBorderWidthBottom = inRangeOrNull( pBorderWidthBottom, MINIMUM_BORDER_WIDTH, MAXIMUM_BORDER_WIDTH );
	}
	

	


	/* ========================================================
	 * Padding width
	 * ======================================================== */
	
	@Override
	public final boolean
	hasOwnPaddingWidthLeft()
	{
		return mPaddingWidthLeft != null;
	}

	@Override
	public final Integer
	getPaddingWidthLeft()
	{
		return mPaddingWidthLeft;
	}

	/**
	 * Padding uses the same 0 to 100 bounds as borders but its own constants, so the two ranges
	 * can be changed independently.
	 */
	@Override
	public final void
	setPaddingWidthLeft( Integer pPaddingWidthLeft )
	{
		mPaddingWidthLeft = inRangeOrNull( pPaddingWidthLeft, MINIMUM_PADDING_WIDTH, MAXIMUM_PADDING_WIDTH  );
	}

	@Override
	public final boolean
	hasOwnPaddingWidthRight()
	{
		return mPaddingWidthRight != null;
	}

	@Override
	public final Integer
	getPaddingWidthRight()
	{
		return mPaddingWidthRight;
	}

	@Override
	public final void
	setPaddingWidthRight( Integer pPaddingWidthRight )
	{
		mPaddingWidthRight = inRangeOrNull( pPaddingWidthRight, MINIMUM_PADDING_WIDTH, MAXIMUM_PADDING_WIDTH  );
	}

	@Override
	public final boolean
	hasOwnPaddingWidthTop()
	{
		return mPaddingWidthTop != null;
	}

	@Override
	public final Integer
	getPaddingWidthTop()
	{
		return mPaddingWidthTop;
	}

	@Override
	public final void
	setPaddingWidthTop( Integer pPaddingWidthTop )
	{
		mPaddingWidthTop = inRangeOrNull( pPaddingWidthTop, MINIMUM_PADDING_WIDTH, MAXIMUM_PADDING_WIDTH  );
	}

	@Override
	public final boolean
	hasOwnPaddingWidthBottom()
	{
		return mPaddingWidthBottom != null;
	}

	@Override
	public final Integer
	getPaddingWidthBottom()
	{
		return mPaddingWidthBottom;
	}

	@Override
	public final void
	setPaddingWidthBottom( Integer pPaddingWidthBottom )
	{
		mPaddingWidthBottom = inRangeOrNull( pPaddingWidthBottom, MINIMUM_PADDING_WIDTH, MAXIMUM_PADDING_WIDTH  );
	}


	
	
	/* ========================================================
	 * Equality
	 * ======================================================== */
	
	@Override
	protected boolean
	isEqual( Object pOther )
	{
		// pOther must be a TableStyleImpl, or the cast throws ClassCastException. The base part is
		// compared first, then custom properties, then each field. computeHashCode covers the same
		// fields, so a new field must be added to both.
		TableStyleImpl other = (TableStyleImpl) pOther;
		return super.isEqual( other ) && customPropertiesEqual( mCustomProperties, other.mCustomProperties )
			&& EqualTool.equals( mContentMarkup, other.mContentMarkup )
			&& EqualTool.equals( mFontName, other.mFontName )
			&& EqualTool.equals( mFontBold, other.mFontBold )
			&& EqualTool.equals( mFontItalic, other.mFontItalic )
			&& EqualTool.equals( mFontSize, other.mFontSize )
			&& EqualTool.equals( mHorizontalAlignment, other.mHorizontalAlignment )
			&& EqualTool.equals( mVerticalAlignment, other.mVerticalAlignment )
			&& EqualTool.equals( mForegroundColor, other.mForegroundColor )
			&& EqualTool.equals( mBackgroundColor, other.mBackgroundColor )
			&& EqualTool.equals( mBorderColor, other.mBorderColor )
			&& EqualTool.equals( mBorderWidthLeft, other.mBorderWidthLeft )
			&& EqualTool.equals( mBorderWidthRight, other.mBorderWidthRight )
			&& EqualTool.equals( mBorderWidthTop, other.mBorderWidthTop )
			&& EqualTool.equals( mBorderWidthBottom, other.mBorderWidthBottom )
			&& EqualTool.equals( mPaddingWidthLeft, other.mPaddingWidthLeft )
			&& EqualTool.equals( mPaddingWidthRight, other.mPaddingWidthRight )
			&& EqualTool.equals( mPaddingWidthTop, other.mPaddingWidthTop )
			&& EqualTool.equals( mPaddingWidthBottom, other.mPaddingWidthBottom );
	}

	/**
	 * Null and empty maps count as equal, since both give a count of 0. With equal sizes and
	 * unique keys, checking each entry of the first map against the second is enough. A key
	 * missing from the second map yields null from get, which is compared with the non-null stored
	 * value.
	 */
	private static boolean
	customPropertiesEqual( Map<String, Object> pProperties, Map<String, Object> pOther )
	{
		int countThis = pProperties == null ? 0 : pProperties.size();
		int countThat = pOther == null ? 0 : pOther.size();
		
		if ( countThis != countThat )	{ return false; }
		
		// Skipping the loop when the count is 0 also avoids iterating a null map.
		if ( countThis > 0 )
		{
			for ( Map.Entry<String, Object> entry : pProperties.entrySet() )
			{
				if ( !EqualTool.equals( entry.getValue(), pOther.get( entry.getKey() ) ) )	{ return false; }
			}
		}
		
		return true;
	}



	/* ========================================================
	 * Hash Code
	 * ======================================================== */
	
	@Override
	protected int
	computeHashCode()
	{
		// Combines the base hash, the custom property hash and one hash per field, over the same
		// fields isEqual compares, so equal styles hash alike.
		return HashTool.combine
		(
			new int[] {
				super.computeHashCode(),
				customPropertiesHash( mCustomProperties ),
				HashTool.compute( mContentMarkup ),
				HashTool.compute( mFontName ),
				HashTool.compute( mFontBold ),
				HashTool.compute( mFontItalic ),
				HashTool.compute( mFontSize ),
				HashTool.compute( mHorizontalAlignment ),
				HashTool.compute( mVerticalAlignment ),
				HashTool.compute( mForegroundColor ),
				HashTool.compute( mBackgroundColor ),
				HashTool.compute( mBorderColor ),
				HashTool.compute( mBorderWidthLeft ),
				HashTool.compute( mBorderWidthRight ),
				HashTool.compute( mBorderWidthTop ),
				HashTool.compute( mBorderWidthBottom ),
				HashTool.compute( mPaddingWidthLeft ),
				HashTool.compute( mPaddingWidthRight ),
				HashTool.compute( mPaddingWidthTop ),
				HashTool.compute( mPaddingWidthBottom )
			}
		);
	}

	/**
	 * Starts at 37 and returns it unchanged for a null or empty map, which keeps hashes consistent
	 * with customPropertiesEqual treating both alike.
	 */
	private static int
	customPropertiesHash( Map<String, Object> pProperties )
	{
		int hash = 37;
		int count = pProperties == null ? 0 : pProperties.size();
		
		if ( count > 0 )
		{
			// Passing an array of exactly the right size lets toArray fill it in place.
			Object[] entries = pProperties.entrySet().toArray( new Object[count] );
			
			// Sort entry objects for constant order
			Arrays.sort
			(
				entries,
				new Comparator<Object>()
				{
					@Override
					public int compare( Object pEntry1, Object pEntry2 )
					{
						@SuppressWarnings("unchecked") Map.Entry<String, Object> entry1 = (Map.Entry<String, Object>) pEntry1;
						@SuppressWarnings("unchecked") Map.Entry<String, Object> entry2 = (Map.Entry<String, Object>) pEntry2;
						// Map keys are unique and String.compareTo returns 0 only for equal
						// strings, so the sorted order is fully determined. HashMap iteration
						// order alone could differ between two maps with equal contents.
						return entry1.getKey().compareTo( entry2.getKey() );
					}
				}
			);
			
			// The sorted array is hashed as a whole and mixed into the seed, so two maps with the
			// same entries give the same value.
			hash = HashTool.combine( hash, HashTool.compute( entries ) );
		}
		
		return hash;
	}
	
	

	/* ========================================================
	 * String Conversion
	 * ======================================================== */
	
	@Override
	public String
	toString()
	{
		// DEFAULT prints only its name. Any other instance prints an 8-digit hex identity hash
		// followed by just the fields that are set; custom properties are not printed.
		if ( this == DEFAULT )	{ return "DEFAULT"; }
		
		StringBuilder sb = new StringBuilder( "{ Inst:" );
		StringTool.toHexString( sb, System.identityHashCode( this ), 8, false );
		
		if ( mContentMarkup != null )	{ sb.append( ", Markup:" + mContentMarkup ); }
		if ( mFontName != null )		{ sb.append( ", Font:" + mFontName ); }
		if ( mFontBold != null )		{ sb.append( ", Bold:" + mFontBold ); }
		if ( mFontItalic != null )		{ sb.append( ", Italic:" + mFontItalic ); }
		if ( mFontSize != null )		{ sb.append( ", Size:" + mFontSize ); }
		
		if ( mHorizontalAlignment != null )	{ sb.append( ", Horizontal:" + mHorizontalAlignment ); }
		if ( mVerticalAlignment != null )	{ sb.append( ", Vertical:" + mVerticalAlignment ); }
		
		if ( mForegroundColor != null )	{ sb.append( ", Foreground:" + ColorTool.formatColorUsingNames( mForegroundColor ) ); }
		if ( mBackgroundColor != null )	{ sb.append( ", Background:" + ColorTool.formatColorUsingNames( mBackgroundColor ) ); }
		if ( mBorderColor != null )		{ sb.append( ", BorderColor:" + ColorTool.formatColorUsingNames( mBorderColor ) ); }
		
		// Border widths (in one line)
		if ( mBorderWidthLeft != null || mBorderWidthRight != null || mBorderWidthTop != null || mBorderWidthBottom != null )
		{
			// Printed once any side is set, with unset sides left empty. For example, only a left
			// width of 2 gives ", Border:L=2/R=/T=/B=".
			sb.append( ", Border:" );
			sb
				.append( "L=" + ( mBorderWidthLeft != null ? mBorderWidthLeft : "" ) )
				.append( "/R=" + ( mBorderWidthRight != null ? mBorderWidthRight : "" ) )
				.append( "/T=" + ( mBorderWidthTop != null ? mBorderWidthTop : "" ) )
				.append( "/B=" + ( mBorderWidthBottom != null ? mBorderWidthBottom : "" ) );
		}
		
		// Padding widths (in one line)
		if ( mPaddingWidthLeft != null || mPaddingWidthRight != null || mPaddingWidthTop != null || mPaddingWidthBottom != null )
		{
			// Follows the same layout as the border part.
			sb.append( ", Padding:" );
			sb
				.append( "L=" + ( mPaddingWidthLeft != null ? mPaddingWidthLeft : "" ) )
				.append( "/R=" + ( mPaddingWidthRight != null ? mPaddingWidthRight : "" ) )
				.append( "/T=" + ( mPaddingWidthTop != null ? mPaddingWidthTop : "" ) )
				.append( "/B=" + ( mPaddingWidthBottom != null ? mPaddingWidthBottom : "" ) );
		}
		
		sb.append( " }" );
		return sb.toString();
	}
	
	
	
	
	/* ========================================================
	 * INTERNAL UTILITIES
	 * ======================================================== */
	
	private Integer
	inRangeOrNull( Integer pValue, int pMinimum, int pMaximum )
	{
		// Null passes through so that a setter call with null clears the field. Any other value
		// goes to ArgumentTool.valueInRange with the given bounds, and its return value is what
		// the setter stores.
		return pValue == null ? null : ArgumentTool.valueInRange( pValue, pMinimum, pMaximum );
	}
	
}
