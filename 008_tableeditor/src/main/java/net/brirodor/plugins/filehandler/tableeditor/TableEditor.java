/*
 * Provides a Swing editor for table documents loaded from files, either as comma or tab separated
 * text or as the XML table format, with one tab per sheet. setFile reads the file into mData
 * through the shared CSV builders or the XML helper, builds one TableSheetPanel per sheet and
 * selects one; the tab listener then keeps mActiveSheet and the data's active sheet in step.
 * Toolbar actions and key bindings call the public methods, most of which forward to mActiveSheet,
 * and updateButtonState recomputes what is enabled from the current selection and the modified
 * flag kept in TableEditorHelper. saveTo builds the whole file in memory before writing it,
 * copyToClipboard publishes the selection in several formats, and pasteFromClipboard tries them in
 * a fixed preference order.
 */
package net.brirodor.plugins.filehandler.tableeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.brirodor.gui.DesktopAction;
import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.util.MultiFlavorTransferable;
import net.brirodor.gui.widget.CloseParentOnEscapeKeyAdapter;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.FileEditorActionReload;
import net.brirodor.gui.widget.FileEditorActionSave;
import net.brirodor.gui.widget.JButtonScrollPanel;
import net.brirodor.gui.widget.TableSelectionInfo;
import net.brirodor.modules.tabulardata.TableCell;
import net.brirodor.modules.tabulardata.TableCellImpl;
import net.brirodor.modules.tabulardata.TableColumnImpl;
import net.brirodor.modules.tabulardata.TableData;
import net.brirodor.modules.tabulardata.TableDataImpl;
import net.brirodor.modules.tabulardata.TableDataXmlHelperString;
import net.brirodor.modules.tabulardata.TableRowImpl;
import net.brirodor.modules.tabulardata.TableSheet;
import net.brirodor.modules.tabulardata.TableStyle;
import net.brirodor.modules.tabulardata.TableStyleChain;
import net.brirodor.modules.tabulardata.TableStyleImpl;
import net.brirodor.modules.tabulardata.TableStyleInfo;
import net.brirodor.modules.tabulardata.TableStyleLevel;
import net.brirodor.modules.tabulardata.gui.TableCellSizeDialog;
import net.brirodor.modules.tabulardata.gui.TableSheetTableModel;
import net.brirodor.modules.tabulardata.gui.TableStyleDialog;
import net.brirodor.text.csv.CSVParser;
import net.brirodor.text.csv.CSVParserBuilder;
import net.brirodor.text.csv.CSVReader;
import net.brirodor.text.csv.CSVReaderBuilder;
import net.brirodor.text.csv.CSVWriter;
import net.brirodor.text.csv.CSVWriterBuilder;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EOL;
import net.brirodor.util.FileTool;
import net.brirodor.util.JavaTool;
import net.brirodor.util.Logger;
import net.brirodor.util.NestedIOException;
import net.brirodor.util.StreamTool;
import net.brirodor.util.filter.Filter;

import org.xml.sax.SAXException;

/**
 * Holds one document at a time in mData; mbIsCSV decides which reader, writer and settings apply
 * to it.
 */
public class TableEditor extends JPanel {

	static final Logger logger = Logger.getLogger(TableEditor.class);

	private static final long serialVersionUID = 375875956970474763L;

	/**
	 * Appended to every custom MIME type so that each flavor declares UTF-8, which matches
	 * serializeXml and serializeCsv always encoding clipboard bytes as UTF-8.
	 */
	private final static String charsetSuffix = ";charset=UTF-8";
	
	/**
	 * A private MIME type for the full XML including styles; paste tries it first, and it is the
	 * only format whose formats and styles are applied to the target cells.
	 */
	private final static DataFlavor tableDataXmlFlavor = new DataFlavor("text/x-brirodor-tabulardata" + charsetSuffix, "BriroDor Tabular Data XML");
	private final static DataFlavor xmlFlavor = new DataFlavor("text/xml" + charsetSuffix, "XML");
	private final static DataFlavor htmlFlavor = new DataFlavor("text/html" + charsetSuffix, "HTML");
	/**
	 * The same tab separated bytes are also offered as text/plain during copy.
	 */
	private final static DataFlavor tabFlavor = new DataFlavor("text/tab-separated-values" + charsetSuffix, "Tab delimited values");
	private final static DataFlavor csvFlavor = new DataFlavor("text/csv" + charsetSuffix, "Comma separated values");
	private final static DataFlavor textFlavor = new DataFlavor("text/plain" + charsetSuffix, "Plain text");
	/**
	 * The generic string flavor is the last text source that paste considers.
	 */
	private final static DataFlavor stringFlavor = DataFlavor.stringFlavor; 

	/**
	 * Application-level default cell size; it is changed in place by loadSettings and by the
	 * APPLICATION case of setupCellSizes, applied to sheets created by addSheet and readCsvRows,
	 * and written back by saveSettings.
	 */
	private final Dimension mDefaultCellSize = new Dimension(TableColumnImpl.DEFAULT_WIDTH, TableRowImpl.DEFAULT_HEIGHT);

	private final TableEditorHelper mHelper;
	/**
	 * Grid default applied only on the first load of a CSV or tab file; XML documents keep their
	 * own grid setting.
	 */
	private boolean mbDefaultShowCSVGrid;

	/**
	 * Built from a plain JTable's look and feel; it is the base style for the XML helper and for
	 * CSV data, and the fallback when the document-level style is edited.
	 */
	private final TableStyleInfo mDefaultTableStyle;

	/**
	 * Null until the first setFile; most methods dereference it without a check.
	 */
	TableData<String> mData;
	/**
	 * True for both .csv and .tab files. It disables the sheet manager and keeps view-only changes
	 * (grid, auto fit, sheet default sizes) from marking the document modified, since such a file
	 * cannot store them.
	 */
	boolean mbIsCSV;

	final JTabbedPane mSheetTabs;
	/**
	 * Set by the tab change listener and by setFile; it is null while there is no tab or the
	 * selected tab is not a TableSheetPanel.
	 */
	TableSheetPanel mActiveSheet;

	private final CloseParentOnEscapeKeyAdapter mCloseOnESC = new CloseParentOnEscapeKeyAdapter();

	private String mDetectedEncoding;
	/**
	 * A user choice overrides the detected encoding in getActiveEncoding; saveTo may fold it into
	 * mDetectedEncoding.
	 */
	private String mUserEncoding;

	private final TableDataXmlHelperString mXmlHelper;

	/**
	 * The three CSV builders are shared by file load, file save, copy and paste; copy and paste
	 * work on copies whenever they need another separator.
	 */
	private final CSVParserBuilder mCSVParserBuilder = new CSVParserBuilder();
	private final CSVReaderBuilder mCSVReaderBuilder = new CSVReaderBuilder();
	/**
	 * Starts without quoting all values, but loadSettings in the constructor replaces this with
	 * the stored setting.
	 */
	private final CSVWriterBuilder mCSVWriterBuilder = new CSVWriterBuilder().withQuoteAllValuesByDefault(false);

	private final JButton mReloadBtn;
	private final FileEditorActionSave mSaveAction;
	private final FileEditorActionReload mReloadAction;
	private final Action mSetupEncodingAction;
	private final Action mSetupCSVAction;
	private final Action mSetupSizeAction;
	private final Action mAutoFitAction;
	private final Action mSetupStyleAction;

	private final DesktopAction mDeleteAction;
	private final DesktopAction mClipboardCopyAction;
	private final DesktopAction mClipboardCutAction;
	private final DesktopAction mClipboardPasteAction;
	
	private final Action mSheetManagerAction;
	private final Action mRowAddAction;
	private final Action mRowRemoveAction;
	private final Action mColumnAddAction;
	private final Action mColumnRemoveAction;
	private final Action mRowMoveDownAction;
	private final Action mRowMoveUpAction;
	private final Action mColumnMoveLeftAction;
	private final Action mColumnMoveRightAction;
	private final Action mColumnSortAscendingAction;
	private final Action mColumnSortDescendingAction;
	private final Action mTransposeAction;

	
	public TableEditor(final DialogPropertyRegistry pSettings) {
		super();
		this.setLayout(new BorderLayout());	
		// The helper must exist before the save and reload actions that receive it, and its state
		// starts editable and unmodified.
		mHelper = new TableEditorHelper(this);
		mHelper.getWriteableState().setEditable(true);
		mHelper.getWriteableState().setModified(false);
		// The default style has to be built before the XML helper, which takes it as its base
		// style.
		mDefaultTableStyle = createDefaultTableStyle();
		mXmlHelper = new TableDataXmlHelperString(mDefaultTableStyle);
		// These flags govern how empty and whitespace cell values are loaded and saved;
		// copyToClipboard copies the three load flags from here but switches empty-tag saving off
		// for its own output.
		mXmlHelper.setLoadEmptyTagsAsNullString(false); 
		mXmlHelper.setTrimLoadedCellValues(false); 
		mXmlHelper.setTreatCellValueAsXmlSubTree(false); 
		mXmlHelper.setSaveEmptyValueAsEmptyTag(true);
		mSheetTabs = new JTabbedPane(JTabbedPane.BOTTOM, JTabbedPane.SCROLL_TAB_LAYOUT);
		// The listener only fires once tabs exist, which happens after setFile has assigned mData,
		// so its use of mData is covered.
		mSheetTabs.addChangeListener(createTabChangeListener());
		add(mSheetTabs, BorderLayout.CENTER);
		final JToolBar lToolBar = new JToolBar();
		lToolBar.setFloatable(false);
		lToolBar.setRollover(true);
		mSaveAction = new FileEditorActionSave(mHelper);
		mReloadAction = new FileEditorActionReload(mHelper);
		// Save and reload are not EditorActions, so their icons are looked up by class name
		// instead of through EditorAction's constructor.
		loadActionIcon(mSaveAction);
		loadActionIcon(mReloadAction);

		// Every action must be created before updateButtonState runs, because that method enables
		// or disables each one without null checks.
		mSetupEncodingAction = createSetupEncodingAction();
		mSetupCSVAction = createSetupCSVAction();
		mSetupSizeAction = createSetupSizeAction();
		mSetupStyleAction = createSetupStyleAction();

		mDeleteAction = createDeleteAction();
		mClipboardCopyAction = createClipboardCopyAction();
		mClipboardCutAction = createClipboardCutAction();
		mClipboardPasteAction = createClipboardPasteAction();
		mSheetManagerAction = createManageSheetsAction();
		mRowAddAction = createRowAddAction();
		mRowRemoveAction = createRowRemoveAction();
		mColumnAddAction = createColumnAddAction();
		mColumnRemoveAction = createColumnRemoveAction();
		mRowMoveDownAction = createRowMoveDownAction();
		mRowMoveUpAction = createRowMoveUpAction();
		mColumnMoveLeftAction = createColumnMoveLeftAction();
		mColumnMoveRightAction = createColumnMoveRightAction();
		mColumnSortAscendingAction = createColumnSortAscendingAction();
		mColumnSortDescendingAction = createColumnSortDescendingAction();
		mTransposeAction = createTransposeAction();

		mAutoFitAction = createAutoFitAction();

		// The grid toggle is not kept in a field; its button reads the grid state through the
		// custom model in createToggleButton.
		EditorAction lGridToggle = createToggleShowGridAction();

		// The reload button is kept so that updateButtonState can show "*" on it while there are
		// unsaved changes.
		mReloadBtn = createToolButton(mReloadAction);
		lToolBar.add(createToolButton(mSaveAction));		 
		lToolBar.add(mReloadBtn);		
		lToolBar.add(createToolButton(mSetupEncodingAction));
		lToolBar.add(createToolButton(mSetupCSVAction));
		lToolBar.add(createToolButton(mSetupSizeAction));
		lToolBar.add(createToolButton(mSetupStyleAction));

		lToolBar.addSeparator();
		lToolBar.add(createToolButton(mDeleteAction));
		lToolBar.add(createToolButton(mClipboardCopyAction));
		lToolBar.add(createToolButton(mClipboardCutAction));
		lToolBar.add(createToolButton(mClipboardPasteAction));

		lToolBar.addSeparator();
		lToolBar.add(createToolButton(mSheetManagerAction));

		lToolBar.addSeparator();
		lToolBar.add(createToolButton(mRowAddAction));
		lToolBar.add(createToolButton(mRowRemoveAction));

		lToolBar.addSeparator();
		lToolBar.add(createToolButton(mColumnAddAction));
		lToolBar.add(createToolButton(mColumnRemoveAction));

		lToolBar.addSeparator();
		lToolBar.add(createToolButton(mRowMoveDownAction));
		lToolBar.add(createToolButton(mRowMoveUpAction));
		lToolBar.add(createToolButton(mColumnMoveLeftAction));
		lToolBar.add(createToolButton(mColumnMoveRightAction));

		lToolBar.addSeparator();
		lToolBar.add(createToolButton(mColumnSortAscendingAction));
		lToolBar.add(createToolButton(mColumnSortDescendingAction));

		lToolBar.add(createToolButton(mTransposeAction));

		lToolBar.addSeparator();
		lToolBar.add(createToolButton(mAutoFitAction));
		lToolBar.add(createToggleButton(lGridToggle));

		DesktopApplication.getDesktopInstance().displayHelpTextInStatusbarForActionItemsOf(lToolBar);

		// Settings are loaded before the first updateButtonState so that the CSV builders and
		// default size are in place before any file is opened.
		loadSettings(pSettings);

		updateButtonState();
		add(new JButtonScrollPanel(lToolBar), BorderLayout.NORTH);    	
	}

	/**
	 * Reads font, foreground and background from a throwaway JTable so the default style matches
	 * the current look and feel, uses the foreground as border colour, and chains onto
	 * TableStyleImpl.DEFAULT for any property left unset.
	 */
	private TableStyleInfo createDefaultTableStyle() {
		final JTable lTmpTab = new JTable();
		final Font lDefaultFont = lTmpTab.getFont();
		final TableStyle lStyle = new TableStyleImpl();
		lStyle.setFontName(lDefaultFont.getName());
		lStyle.setFontIsBold(lDefaultFont.isBold());
		lStyle.setFontIsItalic(lDefaultFont.isItalic());
		lStyle.setFontSize(lDefaultFont.getSize());
		lStyle.setForegroundColor(lTmpTab.getForeground());
		lStyle.setBackgroundColor(lTmpTab.getBackground());
		lStyle.setBorderColor(lTmpTab.getForeground());
		return new TableStyleChain(lStyle, TableStyleImpl.DEFAULT);
	}	

	/**
	 * Removes the text so the toolbar shows only the action's icon.
	 */
	private JButton createToolButton(final Action pAction) {
		final JButton lBtn = new JButton(pAction);
		lBtn.setText(null);
		return lBtn;
	}

	/**
	 * The model's isSelected asks isShowGrid each time, so the button reflects the grid of
	 * whichever sheet is active, including after a tab switch, instead of its own stored state.
	 */
	private JToggleButton createToggleButton(final Action pAction) {
		final JToggleButton lBtn = new JToggleButton(pAction);
		lBtn.setModel(new JToggleButton.ToggleButtonModel() {

			@Override
			public boolean isSelected() {
				return isShowGrid();
			}});
			lBtn.setText(null);
			return lBtn;
	}



	/**
	 * Reads all values under TableEditor's class key with defaults, clamps the default cell size
	 * and pushes one separator, quote and escape char into both the parser and the writer builder;
	 * the reader builder is left as it is.
	 */
	public void loadSettings(final DialogPropertyRegistry pSettings) {
		final Class<?> lRef = TableEditor.class;

		// Only the exact string "true" turns the CSV grid on; any other stored value turns it off.
		mbDefaultShowCSVGrid = "true".equals(pSettings.getProperty("ShowGrid", lRef, "true"));

		final Dimension lDefaultCellSize = pSettings.getSize(lRef, "DefaultCellSize", mDefaultCellSize);
		// Clamps each stored dimension into the column and row limits, so a stored width above
		// TableColumnImpl.MAXIMUM_WIDTH becomes that maximum and one below MINIMUM_WIDTH becomes
		// the minimum.
		mDefaultCellSize.width = Math.max(TableColumnImpl.MINIMUM_WIDTH, Math.min(TableColumnImpl.MAXIMUM_WIDTH, lDefaultCellSize.width));
		mDefaultCellSize.height = Math.max(TableRowImpl.MINIMUM_HEIGHT, Math.min(TableRowImpl.MAXIMUM_HEIGHT, lDefaultCellSize.height));

		// The separator is stored between single quotes, as saveSettings writes it; only a value
		// of exactly three characters is used, so "';'" yields ';' and anything else falls back to
		// a comma.
		final String lSeparatorChar = pSettings.getProperty("CSV.Separator", lRef, "','");
		final String lQuoteChar = pSettings.getProperty("CSV.QuoteChar", lRef, "\"");
		final String lEscapeChar = pSettings.getProperty("CSV.EscapeChar", lRef, "\\");
		final String lQuoteAll = pSettings.getProperty("CSV.QuoteAll", lRef, "true");
		final EOL lLineEnd = EOL.fromName(pSettings.getProperty("CSV.LineEnd", lRef, "CRLF"));

		final char lSeparator = lSeparatorChar.length() == 3 ? lSeparatorChar.charAt(1) : ',';
		// An empty stored quote char becomes char 0, the same value saveSettings turns into an
		// empty string, so the two round-trip.
		final char lQuote = lQuoteChar.length() > 0 ? lQuoteChar.charAt(0) : 0;
		final char lEscape = lEscapeChar.length() > 0 ? lEscapeChar.charAt(0) : '\\';
		final boolean lQuoteAllValues = "true".equals(lQuoteAll);
		// Only CRLF and LF are taken from the stored line end; any other name gives "\r\n".
		final String lEOL = lLineEnd == EOL.CRLF || lLineEnd == EOL.LF ? lLineEnd.getDelimiter() : "\r\n";	


		mCSVParserBuilder.setSeparator(lSeparator);
		mCSVParserBuilder.setQuoteChar(lQuote);
		mCSVParserBuilder.setEscapeChar(lEscape);
		mCSVWriterBuilder.setSeparator(lSeparator);
		mCSVWriterBuilder.setQuoteChar(lQuote);
		mCSVWriterBuilder.setEscapeChar(lEscape);
		mCSVWriterBuilder.setQuoteAllValuesByDefault(lQuoteAllValues);
		mCSVWriterBuilder.setLineEnding(lEOL);
	}

	/**
	 * Writes the grid default and cell size, then the CSV format from the parser builder
	 * (separator, quote, escape) and from the writer builder (quote-all flag, line ending).
	 */
	public void saveSettings(final DialogPropertyRegistry pSettings) {
		final Class<?> lRef = TableEditor.class;

		// The grid value is only saved while a CSV or tab file is open, because
		// mbDefaultShowCSVGrid only applies to such files.
		if (mbIsCSV) {
			pSettings.setProperty("ShowGrid", lRef, isShowGrid() ? "true" : "false");
		}

		pSettings.setSize(lRef, "DefaultCellSize", mDefaultCellSize);

		// The tab separator that setFile sets for a .tab file is not the user's CSV format.
		if (mbIsCSV && "tab".equals(FileTool.getExtension(getSourceFile()))) {
			return;
		}

		final char lQuoteChar = mCSVParserBuilder.getQuoteChar(); 
		// Char 0 is stored as an empty string so that loadSettings maps it back to 0 instead of
		// storing a control character.
		final String lQuoteStr = lQuoteChar == 0 ? "" : "" + lQuoteChar + "";

		// Wrapped in single quotes to form the three-character value that loadSettings requires.
		pSettings.setProperty("CSV.Separator", lRef, "'" + mCSVParserBuilder.getSeparator() + "'");
		pSettings.setProperty("CSV.QuoteChar", lRef, lQuoteStr);
		pSettings.setProperty("CSV.EscapeChar", lRef, mCSVParserBuilder.getEscapeChar() + "");
		pSettings.setProperty("CSV.QuoteAll", lRef, mCSVWriterBuilder.isQuoteAllValuesByDefault() ? "true" : "false");
		// Stores the line ending by its EOL name, which loadSettings turns back into a delimiter
		// with EOL.fromName.
		pSettings.setProperty("CSV.LineEnd", lRef, EOL.fromDelimiter(mCSVWriterBuilder.getLineEnding()).toString());
	}


	/// === public access to internals

	/**
	 * Returns the table data.
	 * 
	 * @return the table data
	 */
	public final TableData<String> getData() {
		return mData;
	}

	/**
	 * Returns the active table sheet.
	 * 
	 * @return the active sheet
	 */
	public final TableSheet<String> getActiveSheet() {
		return mActiveSheet != null ? mActiveSheet.getSheet() : null;
	}

	/**
	 * Returns whether grid lines are rendered in the active sheet.
	 * 
	 * @return {@code true} if grid lines are rendered
	 */
	public final boolean isShowGrid() {
		return mActiveSheet == null ? false : mActiveSheet.isShowGrid();
	}

	/**
	 * Updates whether grid lines are rendered in the active sheet.
	 * 
	 * @param pShowGrid {@code true} if grid lines are rendered
	 */
	public final void setShowGrid(final boolean pShowGrid) {
		// No-op when nothing changes; grid changes mark only XML documents modified, since a CSV
		// file has no place to keep them.
		if (mActiveSheet != null && mActiveSheet.isShowGrid() != pShowGrid) {
			mActiveSheet.setShowGrid(pShowGrid);
			if (!mbIsCSV) {
				setModified(true);
			}
		}
	}

	/**
	 * Returns whether editor is editable.
	 * 
	 * @return {@code true} when editable
	 */
	public final boolean isEditable() {
		return mHelper.getState().isEditable();
	}

	/**
	 * Updates whether editor is editable.
	 * 
	 * @param pEditable {@code true} when editable
	 */
	public final void setEditable(final boolean pEditable) {
		// Button states are recomputed only on an actual change.
		if (isEditable() != pEditable) {
			mHelper.getWriteableState().setEditable(pEditable);
			updateButtonState();
		}
	}

	/**
	 * Returns whether editor contains modified data.
	 * 
	 * @return {@code true} when modified
	 */
	public final boolean isModified() {
		return mHelper.getState().isModified();
	}

	/**
	 * Updates whether editor contains modified data.
	 * 
	 * @param pModified {@code true} when modified
	 */
	final void setModified(final boolean pModified) {
		// Like setEditable, only a real change touches the helper state and the buttons.
		if (isModified() != pModified) {
			mHelper.getWriteableState().setModified(pModified);
			updateButtonState();
		}
	}

	/**
	 * Recomputes every action's enabled state from the modified flag and the active table's
	 * selection; it has to run after any change of selection, sheet, file or modified flag.
	 */
	final void updateButtonState() {
		// Saving is possible only when the document is both editable and modified.
		mSaveAction.setEnabled(isEditable() && isModified());
		mReloadBtn.setText(isModified() ? "*" : null);

		final TableSelectionInfo lSelection = new TableSelectionInfo(
				mActiveSheet == null ? null : mActiveSheet.getTable());

		final boolean lHasData = lSelection.hasData();
		final boolean lHasSelection = lSelection.hasSelection();

		// Size setup is enabled for whole columns, whole rows or no selection, which are the
		// COLUMN, ROW, SHEET and APPLICATION cases that setupCellSizes handles; a partial cell
		// selection disables it.
		mSetupSizeAction.setEnabled(
				lSelection.isFullColumnSelection() ||
				lSelection.isFullColumnSelection() || 
				lSelection.isFullRowSelection() || !lHasSelection);
		mAutoFitAction.setEnabled(lHasData);
		mDeleteAction.setEnabled(lHasSelection);
		mClipboardCopyAction.setEnabled(lHasSelection);
		mClipboardCutAction.setEnabled(lHasSelection);
		mClipboardPasteAction.setEnabled(lSelection.isSingleCellSelection());
		mSheetManagerAction.setEnabled(!mbIsCSV);

		// Adding rows or columns requires data and at most one selected row or column
		// respectively.
		mRowAddAction.setEnabled(lHasData && lSelection.getSelectedRows() <= 1);
		mRowRemoveAction.setEnabled(lSelection.isFullRowSelection());
		mColumnAddAction.setEnabled(lHasData && lSelection.getSelectedColumns() <= 1);
		mColumnRemoveAction.setEnabled(lSelection.isFullColumnSelection());
		// Moving down requires a single full row that is not the last: with 5 rows, selecting row
		// 4 gives 4 < 4, so the action stays disabled.
		mRowMoveDownAction.setEnabled(lSelection.isSingleFullRowSelection() && lSelection.getSelectedRow() < lSelection.getRowCount() - 1);
		mRowMoveUpAction.setEnabled(lSelection.isSingleFullRowSelection() && lSelection.getSelectedRow() > 0);
		mColumnMoveLeftAction.setEnabled(lSelection.isSingleFullColumnSelection() && lSelection.getSelectedColumn() > 0);
		mColumnMoveRightAction.setEnabled(lSelection.isSingleFullColumnSelection() && lSelection.getSelectedColumn() < lSelection.getColumnCount() - 1);
		mColumnSortAscendingAction.setEnabled(lSelection.isSingleFullColumnSelection());
		mColumnSortDescendingAction.setEnabled(lSelection.isSingleFullColumnSelection());
		// Transpose is allowed for exactly the two cases that transposeTable handles: the whole
		// table or a square block.
		mTransposeAction.setEnabled(lSelection.isFullTableSelected() || lSelection.isSelectionSquare());
	}

	public final String getUserEncoding() {
		return mUserEncoding;
	}

	/**
	 * Blank or whitespace-only input is stored as null, so getActiveEncoding falls back to the
	 * detected encoding; the document is marked modified in every case so that Save becomes
	 * available to write it again.
	 */
	public final void setUserEncoding(final String pUserEncoding) {
		mUserEncoding = ArgumentTool.nonEmptyWhenTrimmedOrNull(pUserEncoding);
		setModified(true);
	}

	public final String getDetectedEncoding() {
		return mDetectedEncoding;
	}

	/**
	 * Used both for decoding in setFile and for encoding in saveTo and writeXml.
	 */
	public final String getActiveEncoding() {
		return mUserEncoding != null ? mUserEncoding : mDetectedEncoding;
	}

	/**
	 * Hands the shared writer, reader and parser builders to the dialog and copies its values back
	 * into them only when the dialog reports valid input; it neither reloads the file nor marks
	 * the document modified.
	 */
	public final void setupCSVFormat() {
		final CSVFormatSettingsDialog lDlg = new CSVFormatSettingsDialog(this);
		lDlg.setWriterSettings(mCSVWriterBuilder);
		lDlg.setReaderSettings(mCSVReaderBuilder);
		lDlg.setParserSettings(mCSVParserBuilder);
		lDlg.setVisible(true);

		if (lDlg.isValid()) {
			lDlg.getParserSettings(mCSVParserBuilder);	
			lDlg.getReaderSettings(mCSVReaderBuilder);	
			lDlg.getWriterSettings(mCSVWriterBuilder);	
		}
	}

	@SuppressWarnings("unchecked")
	public final void editStyle() {
		final TableSheet<String> lSheet = mActiveSheet == null ? null : mActiveSheet.getSheet();
		final JTable lTable = mActiveSheet == null ? null : mActiveSheet.getTable();
		final TableSelectionInfo lInfo = new TableSelectionInfo(lTable);
		final int lRowCount = lInfo.getRowCount();
		final int lColCount = lInfo.getColumnCount();
		final TableStyleLevel lStyleLevel;
		final TableStyleInfo lDefaultStyle;
		final ArrayList<TableStyle> lStyles = new ArrayList<TableStyle>();
		if (lInfo.isFullTableSelected()) {
			lStyleLevel = TableStyleLevel.SHEET;
			lStyles.add(lSheet.getStyle());
			// we do not know what the sheet is using and thus do not chain
			lDefaultStyle = mData.getStyle();
		} else if (lInfo.isFullColumnSelection()) {
			lStyleLevel = TableStyleLevel.COLUMN;

			// A single column is taken directly; otherwise every column is scanned and each
			// selected one contributes its style.
			if (lInfo.getSelectedColumns() == 1) {
				lStyles.add(lSheet.getColumn(lInfo.getSelectedColumn()).getStyle());
			} else {			
				for (int lColIdx = 0; lColIdx < lColCount; ++lColIdx) {
					if (lTable.isColumnSelected(lColIdx)) {
						lStyles.add(lSheet.getColumn(lColIdx).getStyle());
					}
				}			
			}

			// current style is chained to the document style
			lDefaultStyle = mData.getStyle();
		} else if (lInfo.isFullRowSelection()) {
			lStyleLevel = TableStyleLevel.ROW;

			if (lInfo.getSelectedRows() == 1) {
				lStyles.add(lSheet.getRow(lInfo.getSelectedRow()).getStyle());
			} else {		
				for (int lRowIdx = 0; lRowIdx < lRowCount; ++lRowIdx) {
					if (lTable.isRowSelected(lRowIdx)) {
						lStyles.add(lSheet.getRow(lRowIdx).getStyle());
					}
				}			
			}

			// current style is chained to the document style
			lDefaultStyle = mData.getStyle();
		} else if (lInfo.hasSelection()) {
			lStyleLevel = TableStyleLevel.CELL;

			// Only for a single cell does the dialog start from the cell's own style as default;
			// multi-cell selections fall back to the document style.
			if (lInfo.getSelectedRows() == 1 && lInfo.getSelectedColumns() == 1) {
				// for single cell selection we will start with the cells own style!
				final TableStyle lCellStyle = lSheet.getCell(lInfo.getSelectedRow(), lInfo.getSelectedColumn()).getStyle();
				lStyles.add(lCellStyle);
				// current style is same as the cell style
				lDefaultStyle = lCellStyle;
			} else {
				for (int lRowIdx = 0; lRowIdx < lRowCount; ++lRowIdx) {
					for (int lColIdx = 0; lColIdx < lColCount; ++lColIdx) {
						if (lTable.isCellSelected(lRowIdx, lColIdx)) {
							lStyles.add(lSheet.getCell(lRowIdx, lColIdx).getStyle());
						}
					}	
				}
				// current style is chained to the document style
				lDefaultStyle = mData.getStyle();
			}
		} else {
			lStyleLevel = TableStyleLevel.DOCUMENT;
			lStyles.add(mData.getStyle());
			// this style does not consider/use any other style (we do not know how document content was styled!)
			lDefaultStyle = mDefaultTableStyle;
		}

		// chain only the current level - as rows and columns link from the sheet and not from each other
		final TableStyle lCurrentStyle = new TableStyleChain(new TableStyleImpl(), lDefaultStyle);

		// determine the current style for multi selections from style definitions
		boolean lLookForEquality = true;
		// The first collected style is copied in with adaptTo and each further one is merged with
		// unifyForMultiSelection, so the dialog starts from a combination of all selected styles.
		for (TableStyle lStyle : lStyles) {
			if (lLookForEquality) {
				lLookForEquality = false;
				lCurrentStyle.adaptTo(lStyle);
			} else {
				lCurrentStyle.unifyForMultiSelection(lStyle);
			}
		}

		final TableStyleDialog lDlg = new TableStyleDialog(this, lStyleLevel);
		lDlg.setStyle(lCurrentStyle);
		lDlg.setVisible(true);

		if (lDlg.isValid()) {
			final TableStyle lNewStyle = lDlg.getStyle();

			if (lNewStyle != null) {
				final int lStyleCount = lStyles.size();
				// A single target simply takes the edited style; with several targets each
				// receives both the combined starting style and the edited one through
				// applyMultiSelectionEdit.
				if (lStyleCount == 1) {
					final TableStyle lOldStyle = lStyles.get(0); 
					lOldStyle.adaptTo(lNewStyle);
				} else if (lStyleCount > 0){
					for (TableStyle lOldStyle : lStyles) {
						lOldStyle.applyMultiSelectionEdit(lCurrentStyle, lNewStyle);
					}			
				}

				// update view due to style changes
				final TableSheetTableModel lModel = mActiveSheet == null ? null : mActiveSheet.getModel();
				// the document level affects all cells, otherwise only the selected cells are updated
				final boolean lFullUpdate = lStyleLevel == TableStyleLevel.DOCUMENT;
				// Walks every cell of the active table but fires an update only for selected
				// cells, or for all of them at document level.
				for (int lRowIdx = 0; lRowIdx < lRowCount; ++lRowIdx) {
					for (int lColIdx = 0; lColIdx < lColCount; ++lColIdx) {
						if (lFullUpdate || lTable.isCellSelected(lRowIdx, lColIdx)) {
							lModel.fireTableCellUpdated(lRowIdx, lColIdx);
						}
					}			
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	public final void setupCellSizes() {
		final TableSheet<String> lSheet = mActiveSheet == null ? null : mActiveSheet.getSheet();
		final JTable lTable = mActiveSheet == null ? null : mActiveSheet.getTable();
		final TableSelectionInfo lInfo = new TableSelectionInfo(lTable);

		final int lRowCount = lInfo.getRowCount();
		final int lColCount = lInfo.getColumnCount();
		final TableStyleLevel lStyleLevel;
		final Integer lColumnWidth; 
		final Integer lRowHeight; 

		if (lInfo.isFullTableSelected()) {
			// table
			lStyleLevel = TableStyleLevel.SHEET;
			lColumnWidth = lSheet.getDefaultColumnWidth();
			lRowHeight = lSheet.getDefaultRowHeight();
		} else if (lInfo.isFullColumnSelection()) {
			// columns
			lStyleLevel = TableStyleLevel.COLUMN;
			lRowHeight = null;

			if (!lInfo.isSingleFullColumnSelection()) {
				// -1 marks both "no selected column seen yet" and "widths differ": selected widths
				// 80, 80, 120 end at -1, so the dialog gets null and shows no preset, while 80,
				// 80, 80 presets 80.
				int lTmpWidth = -1;
				for (int lColIdx = 0; lColIdx < lColCount; ++lColIdx) {
					if (lTable.isColumnSelected(lColIdx)) {
						final int lCurrentWidth = lSheet.getColumn(lColIdx).getWidth();
						if (lTmpWidth < 0) {
							// check for very first width
							lTmpWidth = lCurrentWidth;
						} else {
							// compare new width with these before
							if (lTmpWidth != lCurrentWidth) {
								// there is more than one column width and thus no valid width can be preset
								// so finalize the temporary value with a negative
								lTmpWidth = -1;
								break;
							}
						}
					}
				}
				lColumnWidth = lTmpWidth < 0 ? null : lTmpWidth;
			} else {			
				// a single column is selected - we will use this value for the dialog
				lColumnWidth = lSheet.getColumn(lInfo.getSelectedColumn()).getWidth(); 
			}
		} else if (lInfo.isFullRowSelection()) {
			// rows
			lStyleLevel = TableStyleLevel.ROW;
			lColumnWidth = null;

			if (!lInfo.isSingleFullRowSelection()) {
				// Same scheme as for columns: -1 until the first selected row and again as soon as
				// two selected heights differ.
				int lTmpHeight = -1;
				for (int lRowIdx = 0; lRowIdx < lRowCount; ++lRowIdx) {
					if (lTable.isRowSelected(lRowIdx)) {
						final int lCurrentHeight = lSheet.getRow(lRowIdx).getHeight();
						if (lTmpHeight < 0) {
							// check for very first row height
							lTmpHeight = lCurrentHeight;
						} else {
							// compare new row height with these before
							if (lTmpHeight != lCurrentHeight) {
								// there is more than one row height and thus no valid height can be preset
								// so finalize the temporary value with a negative
								lTmpHeight = -1;
								break;
							}
						}
					}			
				}			
				lRowHeight = lTmpHeight < 0 ? null : lTmpHeight;
			} else {
				// a single row is selected - we will use this value for the dialog
				lRowHeight = lSheet.getRow(lInfo.getSelectedRow()).getHeight();
			}
		} else {
			// no table selection
			lStyleLevel = TableStyleLevel.APPLICATION;
			// With no selection the dialog edits mDefaultCellSize, which only affects sheets
			// created later and the stored settings.
			lColumnWidth = mDefaultCellSize.width;
			lRowHeight = mDefaultCellSize.height;
		}


		// present a dialog for cell size management
		final TableCellSizeDialog lDlg = new TableCellSizeDialog(this, lStyleLevel);
		lDlg.setCellSize(lColumnWidth, lRowHeight);
		lDlg.setVisible(true);

		// process results from dialog
		if (lDlg.isValid()) {
			final Integer lNewWidth = lDlg.getColumnWidth();
			final Integer lNewHeight = lDlg.getRowHeight();
			// Each level ignores the dimension the dialog left null, so a column edit never
			// changes row heights and vice versa.
			switch (lStyleLevel) {
			case SHEET: {
				if (lNewWidth != null) {
					lSheet.setDefaultColumnWidth(lNewWidth);
				}
				if (lNewHeight != null) {
					lSheet.setDefaultRowHeight(lNewHeight);
				}
				// no update for table as sheet declares values but does not set something
				// but a document that keeps sheet sizes (not CSV) is modified
				if (!mbIsCSV) {
					setModified(true);
				}
				break;
			}

			case COLUMN: {
				if (lNewWidth != null) {
					final int lWidth = lNewWidth;
					for (int lColIdx = 0; lColIdx < lColCount; ++lColIdx) {
						if (lTable.isColumnSelected(lColIdx)) {
							lSheet.getColumn(lColIdx).setWidth(lWidth);
						}
					}			
					// Sheet data is updated first and then pushed to the JTable, because setWidth
					// on the sheet columns does not resize the view on its own.
					mActiveSheet.applyColumnWidthsToUI();
				}
				break;
			}

			case ROW: {
				if (lNewHeight != null) {
					final int lHeight = lNewHeight;
					for (int lRowIdx = 0; lRowIdx < lRowCount; ++lRowIdx) {
						if (lTable.isRowSelected(lRowIdx)) {
							lSheet.getRow(lRowIdx).setHeight(lHeight);
						}
					}			
					mActiveSheet.applyRowHeightsToUI();
				}
				break;
			}

			case APPLICATION: {
				if (lNewWidth != null) {
					// Values are stored without the clamping that loadSettings applies; that only
					// happens on the next load of the settings.
					mDefaultCellSize.width = lNewWidth;
				}
				if (lNewHeight != null) {
					mDefaultCellSize.height = lNewHeight;
				}
				// no update for application as application declares values but does not set something
				break;
			}

			// Only the four levels assigned above can reach this switch, so any other value stops
			// with an exception.
			default: {
				throw new IllegalStateException("unsupported case: " + lStyleLevel);
			}
			}
		}
	}

	public final void manageSheets() {
		// The dialog receives this editor and starts with the active sheet preselected, or with
		// none when there is no active sheet.
		final SheetManagerDialog lSheetMgr = new SheetManagerDialog(this);
		lSheetMgr.setSelectedSheet(mActiveSheet != null ? mActiveSheet.getSheet() : null);
		lSheetMgr.setVisible(true);
	}

	public final void activateSheetTab(final int pIndex) {
		mSheetTabs.setSelectedIndex(pIndex);
	}

	/**
	 * With pAdaptExisting and an existing sheet at pIndex, inserts a copy of that sheet's size,
	 * formats and values right after it; otherwise inserts an empty sheet at pIndex. With 3
	 * sheets, addSheet(1, name, true) puts the copy at index 2, while addSheet(3, name, true) has
	 * no source and inserts an empty sheet at 3.
	 */
	public final TableSheet<String> addSheet(final int pIndex, final String pName, final boolean pAdaptExisting) {
		final boolean lHaveTemplateSource = pIndex < mData.getSheetCount();
		final boolean lDoAdapt = pAdaptExisting && lHaveTemplateSource;
		final TableSheet<String> lSrcSheet = lDoAdapt ? mData.getSheet(pIndex) : null;

		// create the new sheet with the size of the source sheet
		final int lInitialColumns = lDoAdapt ? lSrcSheet.getColumnCount() : 0;
		final int lInitialRows = lDoAdapt ? lSrcSheet.getRowCount() : 0;
		final int lNewSheetIndex = lDoAdapt ? pIndex + 1 : pIndex;
		final  TableSheet<String> lDstSheet = mData.insertSheetAt(lNewSheetIndex, pName, lInitialColumns, lInitialRows, null);

		// apply default formats
		lDstSheet.setDefaultColumnWidth(mDefaultCellSize.width);
		lDstSheet.setDefaultRowHeight(mDefaultCellSize.height);

		final TableSheetPanel lPanel = createSheetPanel(lDstSheet);

		if (lDoAdapt) {
			// now adapt this newly registered sheet to the source
			lDstSheet.adaptTo(lSrcSheet);			
			for (int lColIdx = 0; lColIdx < lInitialColumns; ++lColIdx) {
				lDstSheet.getColumn(lColIdx).adaptTo(lSrcSheet.getColumn(lColIdx));
			}
			for (int lRowIdx = 0; lRowIdx < lInitialRows; ++lRowIdx) {
				lDstSheet.getRow(lRowIdx).adaptTo(lSrcSheet.getRow(lRowIdx));
				for (int lColIdx = 0; lColIdx < lInitialColumns; ++lColIdx) {
					final TableCell<String> lSrcCell = lSrcSheet.getCell(lRowIdx, lColIdx); 
					final TableCell<String> lDstCell = lDstSheet.getCell(lRowIdx, lColIdx);
					lDstCell.adaptTo(lSrcCell);
					lDstCell.setValue(lSrcCell.getValue());
				}
			}
		}

		// we now have to add new tab projected to our position
		mSheetTabs.insertTab(lDstSheet.getName(), null, lPanel, null, lNewSheetIndex);
		mSheetTabs.setSelectedIndex(lNewSheetIndex);
		setModified(true);

		return lDstSheet;
	}

	public final void renameSheet(final int pIndex, final String pName) {
		// Data and tab are both addressed by index, so both must still be in the same order.
		mData.renameSheet(pIndex, pName);
		mSheetTabs.setTitleAt(pIndex, pName);
		setModified(true);
	}

	public final void removeSheet(final int pIndex) {
		// The data is removed before the tab, because removing the tab can change the selected tab
		// and make the listener read mData.
		mData.removeSheet(pIndex);
		mSheetTabs.removeTabAt(pIndex);
		setModified(true);
	}

	/**
	 * Moves the active sheet's panel, so pIndex must be the index of the active tab; with pIndex 2
	 * and pDelta -1 the panel is reinserted at 1 and selected. A zero delta returns without
	 * marking the document modified.
	 */
	public final void moveSheet(final int pIndex, final int pDelta) {
		if (pDelta == 0) {
			return;
		}
		// preserve current panel
		final TableSheetPanel lPanel = mActiveSheet;
		mData.moveSheet(pIndex, pDelta);
		mSheetTabs.removeTabAt(pIndex);
		final int lNewIndex = pIndex + pDelta;
		mSheetTabs.insertTab(lPanel.getSheet().getName(), null, lPanel, null, lNewIndex);
		mSheetTabs.setSelectedIndex(lNewIndex);
		setModified(true);
	}

	public final void copy() {
		copyToClipboard(false);		
	}

	public final void cut() {
		copyToClipboard(true);
	}

	public final void paste() {
		pasteFromClipboard();		
	}

	/**
	 * Builds a fresh one-sheet document holding only cells whose row and column are both selected,
	 * packed to consecutive indices, serializes it as comma separated, tab separated, XML with
	 * styles and HTML, and puts every format that succeeded on the system clipboard. Requires an
	 * active sheet. Selected rows 1 and 3 with selected columns 0 and 2 give a 2 by 2 sheet.
	 */
	public final void copyToClipboard(final boolean pCutSelection) {
		final TableSheet<String> lSheet = mActiveSheet.getSheet();
		final JTable lTable = mActiveSheet.getTable();

		final int lRowCount = lSheet.getRowCount();
		final int lColCount = lSheet.getColumnCount();
		
		// create new table holding the selection data incl. styles and formats
		final TableData<String> lSelectionData = new TableDataImpl();
		
		// copy base data to selection data including selection specific formats and styles
		lSelectionData.adaptTo(mData);
		
		// add empty sheet to hold selection data with the settings from active sheet
		final TableSheet<String> lSelectionSheet = lSelectionData.addSheet(lSheet.getName());
		lSelectionSheet.adaptTo(lSheet);

		// adapt sheet data to the columns and rows found in the selection
		for (int lColIdx = 0; lColIdx < lColCount; ++lColIdx) {
			if (lTable.isColumnSelected(lColIdx)) {
				lSelectionSheet.addColumn().adaptTo(lSheet.getColumn(lColIdx));
			}			
		}
		// Destination indices advance only for selected rows and columns, which closes the gaps of
		// a scattered selection.
		int lRowIdx = 0;
		for (int lSrcRowIdx = 0; lSrcRowIdx < lRowCount; ++lSrcRowIdx) {
			if (lTable.isRowSelected(lSrcRowIdx)) {
				lSelectionSheet.addRow().adaptTo(lSheet.getRow(lSrcRowIdx));
				int lColIdx = 0;
				for (int lSrcColIdx = 0; lSrcColIdx < lColCount; ++lSrcColIdx) {					
					if (lTable.isColumnSelected(lSrcColIdx)) {
						final TableCell<String> lSrcCell = lSheet.getCell(lSrcRowIdx, lSrcColIdx);
						final TableCell<String> lDstCell = lSelectionSheet.getCell(lRowIdx, lColIdx);
						lDstCell.adaptTo(lSrcCell);
						lDstCell.setValue(lSrcCell.getValue());
						++lColIdx;
					}
				}
				++lRowIdx;
			}
		}
		
		byte[] lBufXml = null;
		byte[] lBufHtml = null;
		byte[] lBufTab = null;
		byte[] lBufCsv = null;

		// A copy so the shared writer settings are not changed; the comma separated bytes are
		// produced before the copy gets the tab separator.
		final CSVWriterBuilder lWriterSettings = new CSVWriterBuilder(mCSVWriterBuilder);
		
		// prepare text formats in clipboard - plain, CSV and tabs
		try {
			lBufCsv = serializeCsv(lSelectionData, lWriterSettings);
		} catch (IOException e) {
			logger.warn("error formatting to comma separated", e);
		}
		try {
			lBufTab = serializeCsv(lSelectionData, lWriterSettings.withSeparator('\t'));
		} catch (IOException e) {
			logger.warn("error formatting to tab delimited", e);
		}

		// prepare HTML and XML
		final TableDataXmlHelperString lHelper = new TableDataXmlHelperString();
		lHelper.setLoadEmptyTagsAsNullString(mXmlHelper.isLoadEmptyTagsAsNullString());
		lHelper.setTrimLoadedCellValues(mXmlHelper.isTrimLoadedCellValues());
		lHelper.setTreatCellValueAsXmlSubTree(mXmlHelper.isTreatCellValueAsXmlSubTree());
		lHelper.setSaveEmptyValueAsEmptyTag(false);
		lHelper.getSerializer().setIndent(1);
		lHelper.getSerializer().setEncoding("UTF-8");

		// prepare XML including the styles
		// XML is only needed for exchange between BZT instances!
		try {
			// XML is serialized with its declaration and before resetAll, because resetAll strips
			// the formats and styles from lSelectionData for the HTML output.
			lHelper.getSerializer().setOmitXMLDeclaration(false);
			lBufXml = serializeXml(lSelectionData, lHelper);
		} catch (IOException e) {
			logger.warn("error formatting to TableData XML", e);
		}

		// HTML output - formats and styles are reset before
		try {
			lSelectionData.resetAll();
			lHelper.getSerializer().setOmitXMLDeclaration(true);
			lBufHtml = serializeXml(lSelectionData, lHelper);
		} catch (IOException e) {
			logger.warn("error formatting to plain HTML", e);
		}

		// now we have all formats and are able to put them to clipboard
		final ArrayList<MultiFlavorTransferable.ClipboardEntry> lFormats = 
				new ArrayList<MultiFlavorTransferable.ClipboardEntry>();
		
		// The same XML bytes are offered under both the private type and text/xml.
		if (lBufXml != null) {
			lFormats.add(new MultiFlavorTransferable.ClipboardEntry(tableDataXmlFlavor, lBufXml));
			lFormats.add(new MultiFlavorTransferable.ClipboardEntry(xmlFlavor, lBufXml));
		}
		if (lBufHtml != null) {
			lFormats.add(new MultiFlavorTransferable.ClipboardEntry(htmlFlavor, lBufHtml));
		}
		// The tab separated bytes also serve as plain text.
		if (lBufTab != null) {
			lFormats.add(new MultiFlavorTransferable.ClipboardEntry(tabFlavor, lBufTab));
			lFormats.add(new MultiFlavorTransferable.ClipboardEntry(textFlavor, lBufTab));
		}
		if (lBufCsv != null) {
			lFormats.add(new MultiFlavorTransferable.ClipboardEntry(csvFlavor, lBufCsv));
		}

		final int lFormatCount = lFormats.size();
		final boolean lHaveData = lFormatCount > 0;
		if (lHaveData) {
			final MultiFlavorTransferable lData = new MultiFlavorTransferable(
					lFormats.toArray(new MultiFlavorTransferable.ClipboardEntry[lFormatCount]));

			final Clipboard lClip = Toolkit.getDefaultToolkit().getSystemClipboard();
			lClip.setContents(lData, null);
		}

		// Cut clears cell contents only when at least one format actually reached the clipboard.
		if (pCutSelection && lHaveData) {
			mActiveSheet.deleteSelectionCellContents();
		}
	}

	/**
	 * Used only for debug logging; it drops a fixed-length prefix when the flavor's text starts
	 * with its class name and returns the text unchanged otherwise.
	 */
	private static String flavorName(final DataFlavor pFlavor) {
		final String lStr = pFlavor.toString();
		return lStr.startsWith(pFlavor.getClass().getName()) ? lStr.substring(33) : lStr;
	}
	
	/**
	 * Reads the clipboard in preference order (table XML, then HTML, then the text-based flavors),
	 * turns it into one sheet and writes it into the active sheet starting at the selected cell,
	 * growing the sheet where needed and selecting the pasted block. Requires an active sheet and
	 * a selection; the paste action is enabled only for a single selected cell.
	 */
	public final void pasteFromClipboard() {
		// check clipboard availability
		final Clipboard lClip = Toolkit.getDefaultToolkit().getSystemClipboard();
		final Transferable lData = lClip.getContents(null);
		if (lData == null) {
			logger.info("nothing in clipboard to paste");
		} else {
			// start with unknown format - checking all possible and fails in between is no shame ...
			TableData<String> lRawData = null;
			boolean lNeedAdapt = false;
			
			try {
				final DataFlavor[] lFormats = lData.getTransferDataFlavors();

				boolean lHaveXml = lData.isDataFlavorSupported(tableDataXmlFlavor);
				boolean lHaveHtml = lData.isDataFlavorSupported(htmlFlavor);
				boolean lHaveCsv = lData.isDataFlavorSupported(csvFlavor);
				boolean lHaveTab = lData.isDataFlavorSupported(tabFlavor);
				boolean lHaveText = lData.isDataFlavorSupported(textFlavor);
				boolean lHaveString = lData.isDataFlavorSupported(stringFlavor);
	
				if (logger.isDebugEnabled()) {
					logger.debug("===== CLIPBOARD =====");
					for (DataFlavor lFlavor : lFormats) {
						logger.debug("- " + flavorName(lFlavor));
					} 
					logger.debug("supports:");
					logger.debug("- BZT: " + lHaveXml + " (" + flavorName(tableDataXmlFlavor) + ")");
					logger.debug("- HTM: " + lHaveHtml + " (" + flavorName(htmlFlavor) + ")");
					logger.debug("- CSV: " + lHaveCsv + " (" + flavorName(csvFlavor) + ")");
					logger.debug("- TAB: " + lHaveTab + " (" + flavorName(tabFlavor) + ")");
					logger.debug("- TXT: " + lHaveText + " (" + flavorName(textFlavor) + ")");
					logger.debug("- STR: " + lHaveString + " (" + flavorName(stringFlavor) + ")");					
				}
				
				// Each pass consumes one flavor flag and sets lDoContinue; the loop stops once
				// data was read or no flag remains, so a failing XML or HTML read falls through to
				// the next format.
				boolean lDoContinue = true;
				boolean lHaveBeenTab = false;
				while (lRawData == null && lDoContinue) {
					lDoContinue = false;

					if (lHaveXml) {
						lHaveXml = false;
						lDoContinue = true;
						try {
							logger.info("attempting to load clipboard data in TableData (XML) format");
							// A SAXException arrives here as an IOException from readXml, so
							// invalid XML is skipped like any other read error.
							lRawData = readXml(tableDataXmlFlavor.getReaderForText(lData));
							// XML carries formats and styles that are applied as well
							lNeedAdapt = true;
						} catch (final IOException e) {
							// suppress in normal operation and debug only
							// caused by data in clipboard that is not of supported format
							if (logger.isDebugEnabled()) {
								logger.debug("error reading XML data from clipboard contents", e);
							}
						}								
					} else if (lHaveHtml) {
						lHaveHtml = false;
						lDoContinue = true;
						try {
							logger.info("attempting to load clipboard data in HTML format");
							lRawData = readXml(htmlFlavor.getReaderForText(lData));
							// HTML is only for display - formats and styles are not applied
							lNeedAdapt = false;
						} catch (final IOException e) {
							// suppress in normal operation and debug only
							// caused by data in clipboard that is not of supported format
							if (logger.isDebugEnabled()) {
								logger.debug("error reading HTML data from clipboard contents", e);
							}
						}								
					} else if (lHaveCsv || lHaveTab || lHaveText || lHaveString) {
						lDoContinue = true;
						
						// need to copy builders before applying any real work as they can be used with all variants
						final CSVParserBuilder lParserBuilder = new CSVParserBuilder(mCSVParserBuilder);
						final CSVReaderBuilder lReaderBuilder = new CSVReaderBuilder(mCSVReaderBuilder);
						// Evaluated before this pass clears its flag: a tab flavor forces '\t', a
						// CSV flavor ',', and plain text uses the configured separator.
						final char lSeparatorChar = lHaveTab ? '\t' : lHaveCsv ? ',' : lParserBuilder.getSeparator(); 				
						// Some formats (TXT, STR) can contain both raw text and tab separated values unknown until text
						// can be analyzed
						boolean lNeedAnalyze = false;
						final DataFlavor lTmpFlavor = lHaveTab ? tabFlavor : lHaveCsv ? csvFlavor : lHaveText ? textFlavor : stringFlavor;
						final String lLogText;
						if (lHaveTab) {
							lHaveTab = false;
							lHaveBeenTab = true;
							lLogText = "attempting to load clipboard data in TAB format";
						} else if (lHaveCsv) {
							lHaveCsv = false;
							lLogText = "attempting to load clipboard data in CSV format";
						} else if(lHaveString) {
							lHaveString = false;
							lDoContinue = true;
							// analyze against tabs if tabs have not been tried before
							lNeedAnalyze = !lHaveBeenTab && lSeparatorChar != '\t';
							lLogText = "attempting to load clipboard data in STR format";	
						} else {
							// may be tab or CSV even when indicated as text
							lHaveText = false;
							lDoContinue = true;
							// analyze against tabs if tabs have not been tried before
							lNeedAnalyze = !lHaveBeenTab && lSeparatorChar != '\t';
							lLogText = "attempting to load clipboard data in TXT format";	
						}
						try {
							final String lTmpStr = StreamTool.readIntoString(lTmpFlavor.getReaderForText(lData));
							if (lNeedAnalyze) {
								// if there is a CSV parse problem we will ignore it silently and use raw string as fallback 
								lHaveBeenTab = true;
								logger.info("attempting to load clipboard data in TAB format from TXT");
								final TableData<String> lRawTempData = readCsvRows(
										lReaderBuilder.withParser(
												lParserBuilder.withSeparator('\t').build()).build(new StringReader(lTmpStr)));
								// Rejected parses (fewer than two columns, no rows or null cells)
								// leave lRawData null and fall through to the next attempt.
								if (isAcceptableData(lRawTempData)) {
									lRawData = lRawTempData;
									lNeedAdapt = false;
								}
							}
							
							if (lRawData == null) {
								logger.info(lLogText);
								final TableData<String> lRawTempData = readCsvRows(
										lReaderBuilder.withParser(
												lParserBuilder.withSeparator(lSeparatorChar).build()).build(new StringReader(lTmpStr)));
								if (isAcceptableData(lRawTempData)) {
									lRawData = lRawTempData;
									lNeedAdapt = false;
								}
							}
							
							if (lRawData == null) {
								logger.debug("=> using raw plain text");
								// if everything has failed we are using the given data as plain text string in a single cell
								lRawData = new TableDataImpl(1, 1, lTmpStr);
							}
						} catch (final IOException e) {
							logger.warn("error reading CSV data from clipboard contents", e);
						}
					}
				}
			} catch (final UnsupportedFlavorException e) {
				logger.warn("error accessing clipboard", e);
			}
			
			if (lRawData == null) {
				logger.info("no suitable formats in clipboard to paste");
			} else {
				// Only single-sheet data is pasted; XML with several sheets is refused.
				if (lRawData.getSheetCount() != 1) {
					logger.warn("no valid data recognized in clipboard");
				} else {					
					final TableSheet<String> lRawSheet = lRawData.getSheet(0);
					final int lRawRowCount = lRawSheet.getRowCount();
					final int lRawColCount = lRawSheet.getColumnCount();
					final TableSheet<String> lSheet = mActiveSheet.getSheet();
					final int lRowCount = lSheet.getRowCount();
					final int lColCount = lSheet.getColumnCount();
					final JTable lTable = mActiveSheet.getTable();

					// selection may be larger than required data - we will paste upper-left corner and adapt size
					final int lFirstRowToAdapt = lTable.getSelectedRow();
					final int lFirstColToAdapt = lTable.getSelectedColumn();					
					final int lRowsBelow = lRowCount - lFirstRowToAdapt;
					final int lColsRight = lColCount - lFirstColToAdapt;					
					final int lRowsToAppend = Math.max(0, lRawRowCount - lRowsBelow);
					final int lColsToAppend = Math.max(0, lRawColCount - lColsRight);
					final int lNewRowCount = lRowCount + lRowsToAppend;
					final int lNewColCount = lColCount + lColsToAppend;

					if (logger.isDebugEnabled()) {
						logger.debug("pasting " + lRawColCount + " x " + lRawRowCount + 
								" cells at " + lFirstColToAdapt + "/" + lFirstRowToAdapt);
						logger.debug("appending " + lColsToAppend + " new columns");
						logger.debug("      and " + lRowsToAppend + " new rows");
					}

					// no previously selected cells should influence the paste
					lTable.clearSelection();
					
					// add new rows and columns if needed
					for (int i = 0; i < lColsToAppend; ++i) {
						mActiveSheet.addColumn();
					}
					for (int i = 0; i < lRowsToAppend; ++i) {
						mActiveSheet.addRow();
					}

					// if a complete row or column is involved we have to transfer height or width - just for formats from XML!
					final boolean lAdaptColumns = lFirstRowToAdapt == 0 && lNewRowCount == lRawRowCount;
					final boolean lAdaptRows = lFirstColToAdapt == 0 && lNewColCount == lRawColCount;
					// cell formats are only applied for data that carries them (XML)
					final boolean lAdaptCells = lNeedAdapt;
					boolean lDidUpdateColumns = false;
					boolean lDidUpdateRows = false;
					final TableSheetTableModel lModel = mActiveSheet.getModel();
					int tmpRowIdx = lFirstRowToAdapt;
					for (int lRawRowIdx = 0; lRawRowIdx < lRawRowCount; ++lRawRowIdx) {
						// just do such thing on full rows
						if (lAdaptRows && lNeedAdapt) {
							// if we do adapt other rows these are existing and have not to be added as others do
							lSheet.getRow(tmpRowIdx).adaptTo(lRawSheet.getRow(lRawRowIdx));
							lDidUpdateRows = true;
						}
						int tmpColIdx = lFirstColToAdapt;
						// Column formats are taken only during the first raw row, so each column
						// is adapted once.
						for (int lRawColIdx = 0; lRawColIdx < lRawColCount; ++lRawColIdx) {
							// just do such thing on full columns (and only on first row of these!)
							if (lAdaptColumns && lNeedAdapt && lRawRowIdx == 0) {
								// if we do adapt other cols these are existing and have not to be added as others do
								lSheet.getColumn(tmpColIdx).adaptTo(lRawSheet.getColumn(lRawColIdx));
								lDidUpdateColumns = true;
							}
							final TableCell<String> lRawCell = lRawSheet.getCell(lRawRowIdx, lRawColIdx);
							final TableCell<String> lCell = lSheet.getCell(tmpRowIdx, tmpColIdx);
							if (lAdaptCells) {
								lCell.adaptTo(lRawCell);
							}
							// The value is always written, while cell formats depend on
							// lAdaptCells; every cell is repainted individually.
							lCell.setValue(lRawCell.getValue());
							lModel.fireTableCellUpdated(tmpRowIdx, tmpColIdx);
							++tmpColIdx;
						}
						++tmpRowIdx;
					}

					if (lDidUpdateColumns) {
						// update all columns to reflect changes
						mActiveSheet.applyColumnWidthsToUI();
					}
					if (lDidUpdateRows) {
						// update all rows to reflect changes
						mActiveSheet.applyRowHeightsToUI();
					}

					// select the pasted area
					lTable.addColumnSelectionInterval(lFirstColToAdapt, lFirstColToAdapt + lRawColCount - 1);
					lTable.addRowSelectionInterval(lFirstRowToAdapt, lFirstRowToAdapt + lRawRowCount - 1);
					
				}
			}
		}
	}
	
	/**
	 * Decides whether a text parse looks like real tabular data: it needs exactly one sheet, at
	 * least two columns, at least one row and no cell holding a null value. A line that contains
	 * no separator parses to a single column and is rejected, so the text ends up as one cell.
	 */
	private boolean isAcceptableData(final TableData<String> pData) {
		boolean lAcceptable = true;
		
		final TableSheet<String> lSheet = pData.getSheetCount() == 1 ? pData.getSheet(0): null;
		if (lSheet == null) {
			logger.debug("=> not acceptable: no data");
			lAcceptable = false;
		} else {
			final int lColCount = lSheet.getColumnCount();
			if (lColCount < 2) {
				logger.debug("=> not acceptable: too few columns (no separators found)");
				lAcceptable = false;
			} else {
				final int lRowCount = lSheet.getRowCount();
				if (lRowCount == 0) {
					logger.debug("=> not acceptable: no rows");
					lAcceptable = false;
				} else {
					final int lNullCellCount = lSheet.getCellCount(
							new Filter<TableCell<String>>() {
								@Override
								public boolean accept(final TableCell<String> pCell) {
									return pCell != null && pCell.getValue() == null;
								}
							});
					// A ragged parse whose shorter rows leave cells with a null value is rejected
					// as well.
					if (lNullCellCount > 0) {
						logger.debug("=> not acceptable: contains null cells");
						lAcceptable = false;
					} else {
						if (lRowCount == 1 && lColCount == 1) {
							logger.debug("=> not acceptable: contains only a single cell");
							lAcceptable = false;													
						} else {
							logger.debug("=> acceptable");
						}
					}
				}
			}
		}
		
		return lAcceptable;
	}
	
	/**
	 * Returns false when there is no active sheet; otherwise the panel reports whether anything
	 * was deleted.
	 */
	public final boolean deleteSelectionCellContents() {
		final boolean lDidDelete;
		if (mActiveSheet != null) {
			lDidDelete = mActiveSheet.deleteSelectionCellContents();
		} else {
			lDidDelete = false;
		}
		return lDidDelete;
	}

	public final void sortBySelectedColumn(final boolean pAscending) {
		if (mActiveSheet != null) {
			mActiveSheet.sortBySelectedColumn(pAscending);
		}
	}

	public final void autoSizeAllCellsFromData() {
		if (mActiveSheet != null) {
			mActiveSheet.autoSizeAllCellsFromData();
		}
	}

	public final void addRow() {
		if (mActiveSheet != null) {
			mActiveSheet.addRow();
		}		 
	}

	public final void removeSelectedRows() {
		if (mActiveSheet != null) {
			mActiveSheet.removeSelectedRows();		
		}
	}

	public final void addColumn() {
		if (mActiveSheet != null) {
			mActiveSheet.addColumn();
		}
	}

	public final void removeSelectedColumns() {
		if (mActiveSheet != null) {
			mActiveSheet.removeSelectedColumns();
		}
	}

	public final void moveSelectedColumn(final int pStep) {
		if (mActiveSheet != null) {
			mActiveSheet.moveSelectedColumn(pStep);	
		}
	}

	public final void moveSelectedRow(final int pStep) {
		if (mActiveSheet != null) {
			mActiveSheet.moveSelectedRow(pStep);
		}
	}

	/**
	 * A full-table selection is transposed by the panel and then reselected; a square block is
	 * transposed in place by swapping mirrored cells. Any other selection only logs a warning.
	 */
	public final void transposeTable() {
		if (mActiveSheet != null) {
			final JTable lTable = mActiveSheet.getTable();
			final TableSelectionInfo lInfo = new TableSelectionInfo(lTable);

			if (lInfo.isFullTableSelected()) {
				mActiveSheet.transposeTable();	
				// as indices have to be swapped too we have to update the selection
				lTable.selectAll();
			} else if (lInfo.isSelectionSquare()) {
				final int lFirstRow = lInfo.getSelectedRow();
				final int lFirstColumn = lInfo.getSelectedColumn();
				// The block is square, so the selected row count is also its width.
				final int lDimension = lInfo.getSelectedRows();

				final TableSheetTableModel lModel = mActiveSheet.getModel();
				final TableSheet<String> lSheet = mActiveSheet.getSheet();
				final TableCell<String> lSwap = new TableCellImpl();
				
				// we do swap for each cell of the triangle above the main diagonal - this uses the symmetry of swapping instead of swapping each data twice
				// recall: DATA includes STYLE as XML may load different style sheets!

				boolean lCheckFirstCellType = true;
				// Only pairs above the block's diagonal are visited, so each pair is swapped once;
				// the last row has none. For a 3 by 3 block at row 2, column 1 the offsets (0,1),
				// (0,2), (1,2) are used, and (0,1) swaps sheet cell row 2, column 2 with row 3,
				// column 1.
				for (int lRow = 0, lRowLimit = lDimension - 1; lRow < lRowLimit; ++lRow) {
					for (int lCol = 0; lCol < lDimension; ++lCol) {
						if (lRow == lCol) continue;
						if (lRow > lCol) continue;
							
						final int lRowA = lFirstRow + lRow;
						final int lColA = lFirstColumn + lCol;
						final int lRowB = lFirstRow + lCol;
						final int lColB = lFirstColumn + lRow;
						
						final TableCell<String> lCellA = lSheet.getCell(lRowA, lColA);
						final TableCell<String> lCellB = lSheet.getCell(lRowB, lColB);
						// swap compared to simple value assignment as multiple sheet cell types with different styles may be available for use
						lSwap.adaptTo(lCellA);
						lSwap.setValue(lCellA.getValue());
						lCellA.adaptTo(lCellB);
						lCellA.setValue(lCellB.getValue());
						lCellB.adaptTo(lSwap);
						lCellB.setValue(lSwap.getValue());
						
						lModel.fireTableCellUpdated(lRowA, lColA);
						lModel.fireTableCellUpdated(lRowB, lColB);
						
						// The class comparison is logged once, for the first swapped pair only.
						if (lCheckFirstCellType) {
							lCheckFirstCellType = false;
							final Class<?> lClassOfSheetCell = lCellA.getClass();
							final Class<?> lClassOfSwapCell = lSwap.getClass();
							if (!lClassOfSheetCell.equals(lClassOfSwapCell)) {
								logger.warn("ATTENTION: swap cell has different class than sheet cells:");
								logger.warn("- swap cell:   " + lClassOfSwapCell.getName());
								logger.warn("- sheet cells: " + lClassOfSheetCell.getName());
							}
						}
					}
				}
			} else {
				logger.warn("invalid action enabling for transpose: neither full nor square selection");
			}
		}
	}




	/// === source file interaction 
	public final boolean isCSV() {
		return mbIsCSV;
	}

	public final File getSourceFile() {
		return mHelper.getState().getFile();
	}

	/**
	 * Decodes the file by byte order mark with the active encoding as fallback, parses it as CSV
	 * when the extension is exactly "csv" or "tab" and as XML otherwise, replaces mData and every
	 * tab, then records the file, its time stamp and the unmodified state. A reload for edit keeps
	 * the current CSV settings and, for CSV files, the previous column widths and row heights.
	 */
	public void setFile(final File pFile, final boolean pIsReloadForEdit) throws IOException {
		final InputStream lStream = new BufferedInputStream(new FileInputStream(pFile));
		try {
			final InputStreamReader lReader = StreamTool.autoDetectEncodingFromUnicodeByteOrderMark(
					lStream, getActiveEncoding(), true);
			// The encoding the reader actually uses becomes the detected encoding, shown in the
			// encoding dialog and used for saving unless the user overrides it.
			mDetectedEncoding = lReader.getEncoding();
			try {
				final String lExt = FileTool.getExtension(pFile);
				final boolean lIsCSV = "csv".equals(lExt);
				final boolean lIsTAB = !lIsCSV && "tab".equals(lExt);
				mbIsCSV = lIsCSV || lIsTAB;

				// On a first load, a .tab file switches the shared parser to tab separator and no
				// quote char. A reload for edit keeps whatever CSV settings the user has chosen
				// since. saveSettings does not store these as the CSV format.
				if (!pIsReloadForEdit && lIsTAB) {
					mCSVParserBuilder.setSeparator('\t');
					mCSVParserBuilder.setQuoteChar('\0');
				}

				// The file is parsed completely before the old data is touched, so a parse error
				// leaves the editor showing the previous document.
				final TableData<String> lNewData = mbIsCSV ? readCsv(lReader) : readXml(lReader);
				
				// Only the first sheet is adapted, which is the only sheet a CSV document has.
				if (pIsReloadForEdit && mData != null && mbIsCSV) {
					// adapt widths and heights from existing table
					lNewData.getSheet(0).adaptColumnWidthsAndRowHeightsFrom(mData.getSheet(0));
				}
				
				mSheetTabs.removeAll();
				// mData is assigned before tabs are added, because adding the first tab selects it
				// and fires the listener, which reads mData.
				mData = lNewData;
				mActiveSheet = null;

				{
					final TableSheetPanel lActivePanel;
					final int lActiveIndex;

					// The data's active sheet is captured before the loop, because the listener
					// calls setSheetActive as tabs get added and would change it; without an
					// active sheet the first one is chosen.
					final TableSheet<String> lFallbackSheet = mData.getActiveSheet();
					TableSheetPanel lFallbackPanel = null;
					int lFallbackIndex = 0;

					int lSheetIndex = 0;
					for (final TableSheet<String> lSheet : mData.getSheets()) {
						final TableSheetPanel lSheetPanel = createSheetPanel(lSheet);
						if (lFallbackPanel == null) {
							if (lFallbackSheet != null) {
								if (lFallbackSheet == lSheet) {
									lFallbackPanel = lSheetPanel;
									lFallbackIndex = lSheetIndex;
								}
							} else {
								lFallbackPanel = lSheetPanel;
								lFallbackIndex = lSheetIndex;
							}							
						}
						mSheetTabs.add(lSheet.getName(), lSheetPanel);	
						++lSheetIndex;
					}

					if (lFallbackPanel != null) {
						lActivePanel = lFallbackPanel;
						lActiveIndex = lFallbackIndex;
					} else {
						lActivePanel = null;
						lActiveIndex = 0;
					}

					if (lActivePanel != null) {
						mSheetTabs.setSelectedIndex(lActiveIndex);
					}
					// The listener normally sets mActiveSheet already; this only covers the case
					// where it did not fire.
					if (mActiveSheet == null) {
						mActiveSheet = lActivePanel;
					}
				}
				// Only a first CSV load applies the grid default and auto-sizes cells; a reload
				// keeps the sizes adapted above.
				if (!pIsReloadForEdit && mbIsCSV) {
					mActiveSheet.setShowGrid(mbDefaultShowCSVGrid);
					autoSizeAllCellsFromData();
				}

				mHelper.getWriteableState().setFile(pFile);
				// The file's time stamp is recorded with the file so the helper can compare it
				// later.
				mHelper.getWriteableState().setTimeOfLoadedVersion(pFile.lastModified());
				mHelper.getWriteableState().setModified(false);

				updateButtonState();

				// Focus is requested after pending events, once the new tabs have been laid out.
				SwingUtilities.invokeLater(new Runnable () {
					@Override
					public void run() {
						if (mActiveSheet != null) {
							mActiveSheet.getTable().requestFocus();
						}
					}});
			} finally {
				lReader.close();
			}
		} finally {
			lStream.close();
		}
	}

	/**
	 * Each sheet's table gets bindings for save, reload, Delete and Ctrl+C/X/V, so these keys run
	 * this editor's actions on the table's focused input map instead of JTable's own handling;
	 * Escape handling is added to the whole panel.
	 */
	private TableSheetPanel createSheetPanel(final TableSheet<String> pSheet) {
		final TableSheetPanel lPanel = new TableSheetPanel(this, pSheet);
		final JTable lTable = lPanel.getTable();

		// re-map some keys to work with manager
		final int lCtrl = InputEvent.CTRL_MASK;
		mSaveAction.attachToInputMapOf(lTable, "SaveToFile");			
		mReloadAction.attachToInputMapOf(lTable, "Reload");
		mDeleteAction.attachToInputMapOf(lTable, "Delete", KeyEvent.VK_DELETE, 0);
		mClipboardCopyAction.attachToInputMapOf(lTable, "Copy", KeyEvent.VK_C, lCtrl);
		mClipboardCutAction.attachToInputMapOf(lTable, "Cut", KeyEvent.VK_X, lCtrl);
		mClipboardPasteAction.attachToInputMapOf(lTable, "Paste", KeyEvent.VK_V, lCtrl);
		
		mCloseOnESC.addRecursively(lPanel);
		return lPanel;
	}

	/**
	 * Tracks the selected tab: a TableSheetPanel becomes mActiveSheet and its sheet is marked
	 * active in mData by name. A selected index of -1, as with no tabs, leaves everything
	 * unchanged.
	 */
	private ChangeListener createTabChangeListener() {
		return new ChangeListener() {			
			@Override
			public void stateChanged(final ChangeEvent pEvent) {
				final int lActiveIdx = mSheetTabs.getSelectedIndex();
				if (lActiveIdx >= 0) {
					final Component lActivePanel = mSheetTabs.getComponentAt(lActiveIdx);
					if (lActivePanel instanceof TableSheetPanel) {
						mActiveSheet = (TableSheetPanel) lActivePanel;
						mData.setSheetActive(mActiveSheet.getSheet().getName());
						updateButtonState();
					} else {
						mActiveSheet = null;
						mData.setSheetActive(null);
						logger.warn("unexpected tab class: " + lActivePanel);
					}
				}
			}
		};
	}


	/**
	 * Writes CSV with a byte order mark in the active encoding, or XML, into memory first, then
	 * copies all bytes to the file; the modified flag is cleared only if no exception occurred.
	 */
	public final void saveTo(final File pFile) throws IOException {
		final ByteArrayOutputStream lStream = new ByteArrayOutputStream();
		try {
			if (mbIsCSV) {
				final OutputStreamWriter lWriter = StreamTool.writeUnicodeByteOrderMark(lStream, getActiveEncoding());
				writeCsv(lWriter, mData);
				lWriter.flush();
				// Resets the shared reader's start line to 0, so later reads through this builder,
				// reloads and pastes alike, begin at the first line.
				mCSVReaderBuilder.setStartLine(0);
			} else {
				writeXml(lStream, mData);
			}
			// The file is opened only when the whole content is written, so a failed save leaves it as it was.
			try (FileOutputStream lFileStream = new FileOutputStream(pFile)) {
				lStream.writeTo(lFileStream);
			}

			// A user-chosen UTF encoding becomes the detected one and the override is dropped;
			// other user encodings stay as the override for the next load.
			if (mUserEncoding != null && mUserEncoding.toLowerCase().startsWith("utf")) {
				mDetectedEncoding = mUserEncoding;
				mUserEncoding = null;
			}
		} finally {
			lStream.close();
		}

		setModified(false);
	}



	/**
	 * Wraps SAXException in NestedIOException so callers deal with IOException only; paste relies
	 * on this to move on after unreadable XML or HTML.
	 */
	private TableData<String> readXml(final Reader rReader) throws IOException {
		try {
			return mXmlHelper.load(rReader);
		} catch (SAXException e) {
			throw new NestedIOException("table format error: " + e, e);
		}
	}

	private void writeXml(final OutputStream pStream, final TableData<String> pData) throws IOException {
		// The shared serializer is set to the active encoding on every save, since the user can
		// change the encoding between saves; getSourceFile must be set, as its name is passed on.
		mXmlHelper.getSerializer().setEncoding(getActiveEncoding());
		mXmlHelper.save(pData, pStream, getSourceFile().getName());
	}

	/**
	 * Always UTF-8, matching the charset declared by the clipboard flavors; no file name is
	 * passed.
	 */
	private byte[] serializeXml(final TableData<String> pData, final TableDataXmlHelperString pHelper) throws IOException {
		final ByteArrayOutputStream lBuf = new ByteArrayOutputStream();
		final PrintWriter lWriter = new PrintWriter(new OutputStreamWriter(lBuf, "UTF-8"));
		pHelper.save(pData, lWriter, null);
		lWriter.flush();
		return lBuf.toByteArray();
	}

	private TableData<String> readCsv(final Reader rReader) throws IOException {
		// Builds a new parser from the shared builder on each call, so the CSV settings current at
		// load time apply.
		final CSVParser lParser = mCSVParserBuilder.build();
		final CSVReader lReader = mCSVReaderBuilder.withParser(lParser).build(rReader);

		return readCsvRows(lReader);
	}

	private TableData<String> readCsvRows(final CSVReader rReader) throws IOException {
		final ArrayList<String[]> lRows = new ArrayList<String[]>();
		// Counts records returned by readNext, starting at 1, and is used only in the warnings.
		int lLine = 1;	
		int lColumns = 0;
		String[] lFields = rReader.readNext();
		while (lFields != null) {
			final int lLast = lColumns;
			final int lSize = lFields.length;
			lColumns = Math.max(lColumns, lSize);

			final int lRowCount = lRows.size();
			if (lRowCount > 0) {
				if (lColumns != lSize) {
					logger.warn("line " + lLine + ": missing " + (lColumns - lSize) + " field(s) in comparison to previous row(s)");
				} else if (lColumns != lLast) {
					logger.warn("line " + lLine + ": has " + (lColumns - lLast) + " more field(s) in comparison to previous row(s)");
				}
			}

			lRows.add(lFields);
			++lLine;
			lFields = rReader.readNext();
		}

		final TableData<String> lData = new TableDataImpl(mDefaultTableStyle);
		final TableSheet<String> lSheet = lData.addSheet("CSV");
		lSheet.setDefaultColumnWidth(mDefaultCellSize.width);
		lSheet.setDefaultRowHeight(mDefaultCellSize.height);

		for (int lColIdx = 0; lColIdx < lColumns; ++lColIdx) {
			lSheet.insertColumnAt(lColIdx);
		}
		for (final String[] lRowData : lRows) {
			final int lRowIdx = lSheet.getRowCount();
			lSheet.insertRowAt(lRowIdx);
			int lColIdx = 0;
			// Stops at the end of a short record, leaving its remaining cells as the sheet created
			// them.
			for (final TableCell<String> lCell : lSheet.getRowCells(lRowIdx)) {
				if (lColIdx >= lRowData.length) {
					break;
				}
				lCell.setValue(lRowData[lColIdx]);
				++lColIdx;
			}	
		}

		return lData;
	}

	private void writeCsv(final Writer pWriter, final TableData<String> pData) throws IOException {
		// The writer takes separator, quote and escape from the parser builder, so a file is
		// written in the same format it was read with, such as tab separated after loading a .tab
		// file.
		writeCsvRows(pData, mCSVWriterBuilder
				.withSeparator(mCSVParserBuilder.getSeparator())
				.withQuoteChar(mCSVParserBuilder.getQuoteChar())
				.withEscapeChar(mCSVParserBuilder.getEscapeChar())
				.build(pWriter));
		pWriter.flush();
	}

	/**
	 * Writes only the first sheet; one field array sized to the column count is reused and
	 * overwritten for every row.
	 */
	private void writeCsvRows(final TableData<String> pData, final CSVWriter pWriter) throws IOException {
		final TableSheet<String> lSheet = pData.getSheet(0);
		final int lCols = lSheet.getColumnCount();
		final int lRows = lSheet.getRowCount();
		final String[] lFields = new String[lCols];
		for (int lRow = 0; lRow < lRows; ++lRow) {
			int lCol = 0;
			for (final TableCell<String> lCell : lSheet.getRowCells(lRow)) {
				lFields[lCol] = lCell.getValue();
				++lCol;
			}
			pWriter.writeNext(lFields);
		}
		pWriter.flush();
	}

	/**
	 * UTF-8 bytes for the clipboard, matching the flavors' charset suffix.
	 */
	private byte[] serializeCsv(final TableData<String> pData, final CSVWriterBuilder pWriterBuilder) throws IOException {
		final ByteArrayOutputStream lBuf = new ByteArrayOutputStream();
		final OutputStreamWriter lWriter = new OutputStreamWriter(lBuf, "UTF-8");
		writeCsvRows(pData, pWriterBuilder.build(lWriter));
		lWriter.flush();
		return lBuf.toByteArray();
	}


	/// === user interaction - buttons, ...

	private EditorAction createAutoFitAction() {
		// Auto fit marks only XML documents modified, since a CSV file cannot store cell sizes.
		return new EditorAction("AutoFit", false) {
			private static final long serialVersionUID = 6907486512177480110L;

			@Override 
			protected void doAction() throws Exception {
				autoSizeAllCellsFromData();
				if (!mbIsCSV) {
					setModified(true);
				}
			}
		};
	}

	private EditorAction createClipboardCopyAction() {
		return new EditorAction("ClipboardCopy", false) {
			private static final long serialVersionUID = -6094169941307421765L;

			@Override
			protected final void doAction() throws Exception {
				copyToClipboard(false);
			}					
		};
	}

	private EditorAction createClipboardCutAction() {
		return new EditorAction("ClipboardCut", false) {
			private static final long serialVersionUID = 3045171059356317274L;

			@Override
			protected final void doAction() throws Exception {
				copyToClipboard(true);
			}					
		};
	}

	private EditorAction createClipboardPasteAction() {
		return new EditorAction("ClipboardPaste", false) {
			private static final long serialVersionUID = -2101115321482035833L;

			@Override
			protected final void doAction() throws Exception {
				pasteFromClipboard();
			}					
		};
	}

	private EditorAction createColumnAddAction() {
		return new EditorAction("ColumnAdd", false) {  
			private static final long serialVersionUID = 5817076816195830521L;
			@Override 
			protected void doAction() throws Exception {
				addColumn();
			}
		};
	}

	private EditorAction createColumnMoveLeftAction() {
		return new EditorAction("ColumnMoveLeft", false) {  
			private static final long serialVersionUID = -222102942078293554L;
			@Override 
			protected void doAction() throws Exception {
				moveSelectedColumn(-1);
			}
		};
	}

	private EditorAction createColumnMoveRightAction() {
		return new EditorAction("ColumnMoveRight", false) {  
			private static final long serialVersionUID = 9068272083906691995L;
			@Override 
			protected void doAction() throws Exception {
				moveSelectedColumn(+1);
			}
		};
	}

	private EditorAction createColumnRemoveAction() {
		return new EditorAction("ColumnRemove", false) {  
			private static final long serialVersionUID = 7559963359791485830L;
			@Override 
			protected void doAction() throws Exception {
				removeSelectedColumns();
			}
		};
	}

	private EditorAction createColumnSortAscendingAction() {
		return new EditorAction("ColumnSortAscending", false) {  
			private static final long serialVersionUID = -8890768617194331575L;
			@Override
			protected final void doAction() throws Exception {
				sortBySelectedColumn(true);							
			}					
		};
	}

	private EditorAction createColumnSortDescendingAction() {
		return new EditorAction("ColumnSortDescending", false) {  
			private static final long serialVersionUID = 1028490007582248847L;
			@Override
			protected final void doAction() throws Exception {
				sortBySelectedColumn(false);							
			}					
		};
	}

	private EditorAction createDeleteAction() {
		return new EditorAction("Delete", false) {  
			private static final long serialVersionUID = 8058317531902844183L;
			@Override 
			protected void doAction() throws Exception {
				deleteSelectionCellContents();
			}
		};
	}

	private EditorAction createManageSheetsAction() {
		// need closing action to set/reset focus when leaving this dialog to table cells!
		return new EditorAction("ManageSheets", true) {
			private static final long serialVersionUID = 5840514633159938444L;
			@Override 
			protected void doAction() throws Exception {
				manageSheets();
			}
		};
	}

	private EditorAction createRowAddAction() {
		return new EditorAction("RowAdd", false) {  
			private static final long serialVersionUID = 5506841313693157411L;
			@Override 
			protected void doAction() throws Exception {
				addRow();
			}
		};
	}

	private EditorAction createRowMoveDownAction() {
		return new EditorAction("RowMoveDown", false) {  
			private static final long serialVersionUID = 376092817320782797L;
			@Override 
			protected void doAction() throws Exception {
				moveSelectedRow(+1);
			}
		};
	}

	private EditorAction createRowMoveUpAction() {
		return new EditorAction("RowMoveUp", false) {  
			private static final long serialVersionUID = -4272274578035476284L;
			@Override 
			protected void doAction() throws Exception {
				moveSelectedRow(-1);
			}
		};
	}

	private EditorAction createRowRemoveAction() {
		return new EditorAction("RowRemove", false) {  
			private static final long serialVersionUID = -8418410032706787658L;
			@Override 
			protected void doAction() throws Exception {
				removeSelectedRows();
			}
		};
	}

	private EditorAction createSetupCSVAction() {
		// need closing action to set/reset focus when leaving this dialog to table cells! 
		return new EditorAction("SetupCSV", true) {
			private static final long serialVersionUID = 773194615710944866L;
			@Override 
			protected void doAction() throws Exception {
				setupCSVFormat();					
			}
		};
	}

	private EditorAction createSetupEncodingAction() {
		// An empty input is passed on like any other text and stored as null by setUserEncoding;
		// cancel returns null, and unchanged text is ignored.
		return new EditorAction("SetupEncoding", true) {  
			@Override
			protected void doAction() throws Exception {
				final String lCurrentEnc = mUserEncoding != null ? mUserEncoding : mDetectedEncoding; 
					final String lNewEnc = JOptionPane.showInputDialog(
							TableEditor.this,
							"Please declare valid encoding (e. g. UTF-8)\n\nEMPTY");

					// any manual input will be taken even when empty
					if (lNewEnc != null && !lNewEnc.equals(lCurrentEnc)) {
						setUserEncoding(lNewEnc);
					}
			}					
		};
	}

	private EditorAction createSetupSizeAction() {
		return new EditorAction("SetupSize", false) {  
			private static final long serialVersionUID = -5606113156914794798L;
			@Override 
			protected void doAction() throws Exception {
				setupCellSizes();
			}
		};
	}

	private EditorAction createSetupStyleAction() {
		// need closing action to set/reset focus when leaving this dialog to table cells!
		return new EditorAction("SetupStyle", true) {  
			private static final long serialVersionUID = 3459772335217481971L;
			@Override 
			protected void doAction() throws Exception {
				editStyle();
			}
		};
	}

	private EditorAction createToggleShowGridAction() {
		// Flips the grid of the active sheet; the toggle button redraws from isShowGrid through
		// its custom model.
		return new EditorAction("ToggleShowGrid", false) {
			private static final long serialVersionUID = 2174495261140115968L;
			@Override 
			protected void doAction() throws Exception {
				setShowGrid(!isShowGrid());
			}
		};
	}

	private EditorAction createTransposeAction() {
		return new EditorAction("Transpose", false) {  
			private static final long serialVersionUID = -393746158891753813L;
			@Override 
			protected void doAction() throws Exception {
				transposeTable();
			}
		};
	}

	/**
	 * Loads the small icon of an action from a resource next to this class
	 * with a name equal to the pure class name of the action that appends
	 * "{@code .png}".
	 * 
	 * @param rAction the action to load an icon for
	 */
	private static void loadActionIcon(final Action rAction) {
		// Used for the save and reload actions, which are not EditorActions; when no resource of
		// that name exists the action keeps no small icon.
		final String lBaseName = JavaTool.getPureClassName(rAction.getClass());
		final URL lResourceURL = TableEditor.class.getResource(lBaseName + ".png");
		if (lResourceURL != null) {
			rAction.putValue(Action.SMALL_ICON, new ImageIcon(lResourceURL));
		}
	}

	/**
	 * Common base for the actions of this editor.
	 */
	abstract class EditorAction extends DesktopAction {

		private static final long serialVersionUID = 7185779440891711843L;

		/**
		 * Creates the action for the given resource name and sets its small icon.
		 * 
		 * @param pActionResourceName the name of the resources for this action
		 * @param pRestoreFocusAfterAction whether focus is restored after the action
		 */
		protected EditorAction(final String pActionResourceName, boolean pRestoreFocusAfterAction) {
			// Looks up this action's resources by name relative to TableEditor; the flag decides
			// whether focus is restored after the action, which dialog actions need.
			super(TableEditor.class, pActionResourceName, pRestoreFocusAfterAction);
			putValue(SMALL_ICON, loadIcon(24));
		}

		/**
		 * Forwards to {@link #doAction()}.
		 */
		@Override
		protected void performAction(final ActionEvent pEvent) throws Exception {
			doAction();
		}

		/**
		 * Does nothing by default; every action created in this class overrides it.
		 */
		protected void doAction() throws Exception {
			// nothing to be done here!
		}
	}

}
