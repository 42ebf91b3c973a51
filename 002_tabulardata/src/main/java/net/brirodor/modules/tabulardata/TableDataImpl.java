package net.brirodor.modules.tabulardata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.lang.Message;

/**
 * A data holder implementation that realizes a set of {@link TableSheet Sheets}.
 * <p>
 * The sheets are mapped by index and by name.
 * A sheet can be {@link #setSheetActive(int) set} to be the {@link #getActiveSheet active sheet}.
 *
 * @param <T>		The data type of the sheets.
 */
public class TableDataImpl<T> extends TableElementBase implements TableData<T> {

    private static final long serialVersionUID = 6411079200813531750L;

    /**
     * The list and the name map must always hold the same sheets, each keyed by its current name;
     * insert, rename and remove update both.
     */
    private final ShieldableArrayList<TableSheet<T>> mSheets = new ShieldableArrayList<TableSheet<T>>();
    private final Map<String, TableSheet<T>> mSheetsByName = new HashMap<String, TableSheet<T>>();

    /**
     * -1 means no active sheet. Inserting, moving or removing sheets leaves this number unchanged,
     * so getActiveSheet range-checks it before use.
     */
    private int mnActiveSheet = -1;


    // CONSTRUCTION

 	/**
	 * Creates an empty instance.
	 */
	public TableDataImpl() { }

 	/**
	 * Creates an empty instance.
     *
     * @param pStyle    Style to be used as the base style of this instance.
	 */
	public TableDataImpl(TableStyleInfo pStyle) {
    	super(pStyle);
	}

 	/**
	 * Creates an empty instance.
     *
     * @param pStyle    Style to be used as the base style of this instance.
	 */
	public TableDataImpl(TableStyle pStyle) {
    	super(pStyle);
	}

	/**
	 * Creates a non-empty instance and adds one sheet with the given size to it.
     *
     * @param pnColumnCount     The count of columns the default sheet gets.
     * @param pnRowCount        The count of rows the default sheet gets.
     * @param pDefaultValue     The value passed to each row added to the default sheet.
	 */
	public TableDataImpl(final int pnColumnCount, final int pnRowCount, final T pDefaultValue) {
	    // The sheet gets a generated default name because the name passed is null.
	    insertSheetAt(0, null, pnColumnCount, pnRowCount, pDefaultValue);
    }

	// =============================================================================
    // TableData REALIZATION

    @Override
    public void reset() { super.reset(); }

    @Override
    public void resetAll() {
        reset();
        for (Iterator<TableSheet<T>> aSheetIter = mSheets.iterator(); aSheetIter.hasNext();) {
            TableSheet<T> aSheet = aSheetIter.next();
            aSheet.reset();
            for (Iterator<? extends TableColumn> aColumnIter = aSheet.getColumns().iterator(); aColumnIter.hasNext();) {
                TableColumn aColumn = aColumnIter.next();
                aColumn.reset();
            }
            for (Iterator<? extends TableRow> aRowIter = aSheet.getRows().iterator(); aRowIter.hasNext();) {
                TableRow aRow = aRowIter.next();
                aRow.reset();
            }
            for (TableCell aCell : aSheet.getAllCellsByRowAndColumn()) {
                aCell.reset();
            }
        }
    }

    @Override
    public void adaptTo(TableElement pSource)  { adaptTo((TableData) pSource); }

	/**
	 * Only the base state is adapted; the sheets and the active index stay as they are.
	 */
	@SuppressWarnings({"unchecked"})
    public void adaptTo(TableData<T> pSource) {
        super.adaptTo(pSource);
    }

	// =============================================================================
    // TableData REALIZATION


    @Override
    public final int getSheetCount() { return mSheets.size(); }

    @Override
    public final ReadOnlyList<TableSheet<T>> getSheets() { return mSheets; }

    /**
     * An invalid index throws IllegalArgumentException from checkSheetIndex, not
     * IndexOutOfBoundsException.
     */
    @Override
    public final TableSheet<T> getSheet(int pIndex) { return mSheets.get( checkSheetIndex(pIndex) ); }

    /**
     * Returns null for an unknown name.
     */
    @Override
    public final TableSheet<T> getSheet(String pName) { return mSheetsByName.get(pName); }

    @Override
    public final boolean containsSheetWithName(final String pName) { return mSheetsByName.containsKey(pName); }

    @Override
    public final int getSheetPos(final String pName) {
        // Linear search by list position; returns -1 when no sheet has the name.
        int aPos = 0;
        for (Iterator<TableSheet<T>> aSheetIter = mSheets.iterator(); aSheetIter.hasNext();) {
            TableSheet<T> aSheet = aSheetIter.next();
            if (aSheet.getName().equals(pName)) {
                return aPos;
            }
            aPos++;
        }
        return -1;
    }

    /**
     * Returns the active sheet.
     *
     * @return  The sheet at the active index, or <code>null</code> when the active index is not a valid sheet index.
     */
    @Override
    public final TableSheet<T> getActiveSheet() {
        return (
                (mnActiveSheet >= 0 && mnActiveSheet < mSheets.size())?
                mSheets.get(mnActiveSheet)
                : null );
    }

    @Override
    public final void setSheetActive(final int pIndex) { mnActiveSheet = checkSheetIndex(pIndex); }

    @Override
    public final void setSheetActive(final String pName) {
        TableSheet<T> aSheet = mSheetsByName.get(pName);
        // An unknown name clears the active sheet to -1, whereas the index overload throws on an
        // invalid index.
        if (aSheet != null)   mnActiveSheet = mSheets.indexOf(aSheet);
        else                mnActiveSheet = -1;
    }

    @Override
    public final TableSheet<T> addSheet() { return insertSheetAt( mSheets.size() ); }

    @Override
    public final TableSheet<T> addSheet(String pSheetName) { return insertSheetAt( mSheets.size(), pSheetName, 0, 0, null); }

    @Override
    public final TableSheet<T> insertSheetAt(final int pIndex) { return insertSheetAt(pIndex, null, 0, 0, null); }

    /**
     * Returns a localized resource strings that constitute the default name of new sheets.
     *
     * @return The default name.
     */
    public static String getDefaultSheetName() { return (new Message(TableDataImpl.class, "default_sheet_name")).format(); }

    @Override
    public final TableSheet<T> insertSheetAt(final int pIndex, String pSheetName, final int pColumnCount, final int pRowCount, final T pDefaultValue) {
        final int aSheetCount = mSheets.size();
        // pIndex may equal the sheet count, which appends.
        if (pIndex < 0 || pIndex > aSheetCount) {
            throw new IllegalArgumentException("invalid insert pos: " + pIndex);
        }
        // When this yields null, a default name is generated below.
        pSheetName = ArgumentTool.nonEmptyWhenTrimmedOrNull(pSheetName);
        if (pSheetName == null) {
            // Tries the default name D, then D 1, D 2 and so on; with D and D 1 taken, the sheet
            // becomes D 2. Generated names therefore never collide.
            int aSheetNr = 1;
            String aDefaultName = pSheetName = getDefaultSheetName();
            while (mSheetsByName.containsKey(pSheetName)) {
                pSheetName = aDefaultName + " " + (aSheetNr++);
            }
        } else if (mSheetsByName.containsKey(pSheetName)) {
            // An explicitly given name must be unique.
            throw new IllegalArgumentException("a sheet with name '" + pSheetName + "' is already present in this instance");
        }

        // create the sheet
        TableSheet<T> aSheet = createSheet(pSheetName);

        // Fill in columns
        for (int i = 0; i < pColumnCount; i++) {
            // Columns and rows are added before the sheet enters the list and map, so an exception
            // while filling leaves this instance unchanged.
            aSheet.addColumn();
        }

        // Fill in rows
        for (int i = 0; i < pRowCount; i++) {
            aSheet.addRow(pDefaultValue);
        }

        // add it to the inserted sheets
        mSheets.add(pIndex, aSheet);
        mSheetsByName.put(pSheetName, aSheet);
        return aSheet;
    }

    @Override
    public final void moveSheet(final int pIndex, final int pnOffset)
    {
        // Both the old and the new index must be valid; an offset of 0 returns after checking only
        // the old one.
        final int aIndex = checkSheetIndex(pIndex);
        if (pnOffset == 0) return;
        final int aNewIndex = checkSheetIndex(pIndex + pnOffset);
        @SuppressWarnings("unchecked")
		final TableSheet<T>[] aTmpArray = new TableSheet[mSheets.size()];
        {
            final Iterator<TableSheet<T>> aIter = mSheets.iterator();
            for (int i = 0; aIter.hasNext(); i++) aTmpArray[i] = aIter.next();
        }
        final TableSheet<T> aMovingSheet = aTmpArray[aIndex];
        // With sheets A B C D, moving index 1 by +2 shifts C and D left and gives A C D B; moving
        // index 3 by -2 shifts B and C right and gives A D B C.
        if (pnOffset > 0) {
            System.arraycopy(aTmpArray, aIndex + 1, aTmpArray, aIndex, pnOffset);
        } else {
            System.arraycopy(aTmpArray, aNewIndex, aTmpArray, aNewIndex+1, -pnOffset);
        }
        aTmpArray[aNewIndex] = aMovingSheet;
        // Rebuilding the list keeps the name map valid, since no name changes.
        mSheets.clear();
        for (TableSheet<T> aTmpElement: aTmpArray) mSheets.add(aTmpElement);
    }

    @Override
    public final void renameSheet(final int pIndex, final String pNewName) {
        final int aIndex = checkSheetIndex(pIndex);
        final TableSheet<T> aSrc = mSheets.get(aIndex);
        final String aSrcName = aSrc.getName();
        // Renaming to the current name does nothing.
        if (aSrcName.equals(pNewName)) return;
        else if (mSheetsByName.containsKey(pNewName)) {
            throw new IllegalArgumentException("another sheet with name '" + pNewName + "' is already present in this instance");
        } else if (aSrc instanceof TableSheetImpl) {
            ((TableSheetImpl<T>)aSrc).setName(pNewName);
            // The map entry is re-keyed under the name the sheet reports after setName.
            mSheetsByName.remove(aSrcName);
            mSheetsByName.put(aSrc.getName(), aSrc);
        } else {
            // Only TableSheetImpl supports renaming; other sheet types throw here.
            throw new IllegalArgumentException("the sheet with name '" + aSrcName + "' at position " + aIndex + " does not support being renamed");
        }
    }

    @Override
    public final void removeSheet(final int pIndex) {
        // getSheet throws IllegalArgumentException for an invalid index.
        final TableSheet<T> aRemoveSheet = getSheet(pIndex);
        mSheets.remove(aRemoveSheet);
        mSheetsByName.remove(aRemoveSheet.getName());
    }

    @Override
    public final void removeSheet(final String pName) {
        // An unknown name is ignored, unlike the index overload, which throws.
        final TableSheet<T> aRemoveSheet = getSheet(pName);
        if (aRemoveSheet != null) {
            mSheets.remove(aRemoveSheet);
            mSheetsByName.remove(pName);
        }
    }


    // =============================================================================
    // TableElementBase OVERRIDDEN METHODS

    @Override
    protected boolean isEqual(Object pComparand) {
        TableDataImpl<T> aComparand = (TableDataImpl<T>) pComparand;

        // Sheet order and the active index take part in equality; the name map is not compared
        // because it follows from the list.
        return (
                super.isEqual(pComparand)
                && EqualTool.equals(mSheets, aComparand.mSheets)
                && mnActiveSheet == aComparand.mnActiveSheet);
    }


    @Override
    protected int computeHashCode() {
        // Hashes the same fields that isEqual compares.
        return HashTool.combine(
                super.computeHashCode(),
                HashTool.compute(mSheets),
                HashTool.compute(mnActiveSheet));
    }


    // =============================================================================
    // UTILITIES

    /**
     * Returns a new sheet with the given name, styled with a new style chained to the style of this instance.
     *
     * @param pSheetName   The Name for the new sheet to be inserted.
     * @return              a new sheet instance.
     */
    protected TableSheet<T> createSheet(String pSheetName) {
        // Each new sheet gets its own fresh TableStyleImpl chained with the style of this
        // instance.
        return createSheet(pSheetName, new TableStyleChain(new TableStyleImpl(), getStyle()));
    }

    /**
     * Returns a new sheet with the given name and the given style.
     * <p>
     * Returns a new {@link TableSheetImpl}; subclasses may override this to choose another implementation.
     *
     * @param pSheetName   The Name for the new sheet to be inserted.
     * @param pStyle        The style for the new sheet to be inserted.
     * @return              a new sheet instance.
     */
    protected TableSheet<T> createSheet(String pSheetName, TableStyle pStyle) {
        return new TableSheetImpl<T>(pSheetName, pStyle);
    }


    /**
     * Checks a sheet index for being non-negative and smaller than {@link #getSheetCount the size}.
     *
     * @param pIndex        The index to check.
     * @return              the argument, i.e. a sheet index.
     * @throws IllegalArgumentException         When the argument is out of range.
     */
    private int checkSheetIndex(final int pIndex) {
        // On an instance without sheets every index fails.
        if (pIndex < 0 || pIndex >= getSheetCount()) throw new IllegalArgumentException("invalid sheet: " + pIndex);
        else return pIndex;
    }
}
