/*
 * Drives the table editor through a desktop registered for csv, tab and xml files: each test
 * writes input files to a temporary directory, opens them, edits through editor methods, buttons
 * or dialogs, and compares the active sheet in the compact form built by cells. Every test body
 * runs on the Swing event thread through onEdt, with a fresh desktop made before each test and
 * disposed after it. Modal dialogs are answered by whenDialog, which must be armed before the call
 * that opens the dialog, because that call blocks until the dialog closes.
 */
package net.brirodor.plugins.filehandler.tableeditor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.widget.FileEditorActionReload;
import net.brirodor.gui.widget.FileEditorActionSave;
import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.modules.tabulardata.TableDataXmlHelperString;
import net.brirodor.modules.tabulardata.TableStyleImpl;
import net.brirodor.modules.tabulardata.gui.TableStyleDialog;

/**
 * Tests of the table editor, run through the desktop and its handler.
 */
class TableEditorTest {

	/**
	 * JUnit supplies a fresh directory for each test; every file made by write or xmlFrom lands
	 * here.
	 */
	@TempDir
	File mDir;
	/**
	 * Replaced inside keepsSettingsAcrossRuns after exit, so dispose acts on whichever desktop is
	 * current.
	 */
	DesktopApplication mDesktop;

	/**
	 * Unlike Runnable, lets a lambda throw checked exceptions such as IOException from write.
	 */
	interface Job {
		void run() throws Exception;
	}

	/**
	 * invokeAndWait blocks the test thread until the job has run on the event thread; the
	 * one-element array carries a caught exception out of the lambda so it is rethrown here.
	 * Failed assertions are Errors, pass the catch and reach the test wrapped by invokeAndWait.
	 */
	static void onEdt(final Job pJob) throws Exception {
		final Exception[] lError = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				pJob.run();
			} catch (Exception e) {
				lError[0] = e;
			}
		});
		if (lError[0] != null) {
			throw lError[0];
		}
	}

	@BeforeEach
	void desktop() throws Exception {
		// Removes stored desktop settings so a run of keepsSettingsAcrossRuns cannot change what
		// other tests see; a missing file is fine since the result is ignored.
		new File(System.getProperty("user.home"), ".brirodor/desktop.properties").delete();
		onEdt(() -> mDesktop = newDesktop());
	}

	@AfterEach
	void dispose() throws Exception {
		onEdt(() -> mDesktop.dispose());
	}

	/**
	 * Also stands for a restart: keepsSettingsAcrossRuns builds a second desktop after exit to
	 * check that settings come back.
	 */
	static DesktopApplication newDesktop() {
		final DesktopApplication lDesktop = new DesktopApplication();
		lDesktop.registerFileHandler(TableEditorHandler.class, "csv", "tab", "xml");
		return lDesktop;
	}

	File write(final String pName, final byte[] pData) throws Exception {
		final File lFile = new File(mDir, pName);
		Files.write(lFile.toPath(), pData);
		return lFile;
	}

	File write(final String pName, final String pText) throws Exception {
		return write(pName, pText.getBytes(StandardCharsets.UTF_8));
	}

	TableEditor open(final File pFile) {
		// The cast fails if the desktop picks another handler, so non-table files are opened with
		// openFile directly.
		return ((TableEditorHandler) mDesktop.openFile(pFile)).getEditor();
	}

	/** The active sheet as "a|b/c|d". */
	static String cells(final TableEditor pEditor) {
		// Row and column counts come from the JTable, values from the sheet model. A sheet with
		// rows [a, b] and [1, x,y] gives "a|b/1|x,y": "|" before each later column, "/" before the
		// first cell of each later row, null as "". An empty sheet gives "".
		final StringBuilder lText = new StringBuilder();
		final JTable lTable = pEditor.mActiveSheet.getTable();
		for (int r = 0; r < lTable.getRowCount(); ++r) {
			for (int c = 0; c < lTable.getColumnCount(); ++c) {
				final String lValue = pEditor.getActiveSheet().getCell(r, c).getValue();
				lText.append(c > 0 ? "|" : r > 0 ? "/" : "").append(lValue == null ? "" : lValue);
			}
		}
		return lText.toString();
	}

	static JTable select(final TableEditor pEditor, final int pRow0, final int pRow1, final int pCol0, final int pCol1) {
		final JTable lTable = pEditor.mActiveSheet.getTable();
		// Both intervals are inclusive, so (0, 2, 0, 0) selects rows 0 to 2 of column 0; the table
		// is returned for checks on the selection afterwards.
		lTable.setRowSelectionInterval(pRow0, pRow1);
		lTable.setColumnSelectionInterval(pCol0, pCol1);
		return lTable;
	}

	/** Runs the action on the next dialog shown (while a modal dialog blocks). */
	static void whenDialog(final Consumer<JDialog> pAction) {
		// Polls every 50 ms; while a modal dialog blocks the event thread, its own event loop
		// still fires this timer. The first showing JDialog found stops the timer and gets the
		// action; if no dialog ever shows, the timer keeps running.
		final Timer lTimer = new Timer(50, null);
		lTimer.addActionListener(e -> {
			for (final Window lWindow : Window.getWindows()) {
				if (lWindow instanceof JDialog && lWindow.isShowing()) {
					lTimer.stop();
					pAction.accept((JDialog) lWindow);
					return;
				}
			}
		});
		lTimer.start();
	}

	static void answer(final JDialog pDialog, final int pOption) {
		// Setting the option pane's value closes its dialog, and the blocked call returns with
		// this option.
		find(pDialog, JOptionPane.class, null).setValue(pOption);
	}

	@SuppressWarnings("unchecked")
	static <T> T find(final Container pRoot, final Class<T> pClass, final String pText) {
		for (final Component lChild : pRoot.getComponents()) {
			if (pClass.isInstance(lChild) && (pText == null || pText.equals(((AbstractButton) lChild).getText()))) {
				return (T) lChild;
			}
			if (lChild instanceof Container) {
				final T lFound = find((Container) lChild, pClass, pText);
				if (lFound != null) {
					return lFound;
				}
			}
		}
		return null;
	}

	/**
	 * Matches a button whose action has this NAME, or, when a Class is given, whose action is an
	 * instance of it, as with the save and reload actions.
	 */
	static AbstractButton findAction(final Container pRoot, final Object pAction) {
		for (final Component lChild : pRoot.getComponents()) {
			final javax.swing.Action lAction = lChild instanceof AbstractButton ? ((AbstractButton) lChild).getAction() : null;
			if (lAction != null && (pAction.equals(lAction.getValue(javax.swing.Action.NAME)) || pAction instanceof Class && ((Class<?>) pAction).isInstance(lAction))) {
				return (AbstractButton) lChild;
			}
			if (lChild instanceof Container) {
				final AbstractButton lFound = findAction((Container) lChild, pAction);
				if (lFound != null) {
					return lFound;
				}
			}
		}
		return null;
	}

	/** A table XML file made from a CSV file by the library. */
	File xmlFrom(final String pName, final TableEditor pEditor) throws Exception {
		// Builds XML fixtures from a loaded CSV editor, so the XML tests start from the library's
		// own format rather than handwritten files.
		final File lFile = new File(mDir, pName);
		try (java.io.OutputStream lOut = new java.io.FileOutputStream(lFile)) {
			new TableDataXmlHelperString().save(pEditor.getData(), lOut, pName);
		}
		return lFile;
	}

	@Test
	void opensCsvTabAndXml() throws Exception {
		onEdt(() -> {
			// The quoted field keeps its comma, and CRLF line ends are read like LF ones.
			final TableEditor lCsv = open(write("a.csv", "a,b\r\n1,\"x,y\"\r\n"));
			assertEquals("a|b/1|x,y", cells(lCsv));
			// tab files have no quote character
			assertEquals("say \"hi\"|z", cells(open(write("b.tab", "say \"hi\"\tz\n"))));
			// A width set on the source sheet must survive the trip through XML.
			lCsv.getActiveSheet().getColumn(1).setWidth(120);
			final TableEditor lXml = open(xmlFrom("c.xml", lCsv));
			assertEquals("a|b/1|x,y", cells(lXml));
			assertEquals(120, lXml.mActiveSheet.getTable().getColumnModel().getColumn(1).getWidth());
			// The sheet made from a CSV file is named "CSV", and the XML keeps that name.
			assertEquals("CSV", lXml.mSheetTabs.getTitleAt(0));
			// an XML file that is no table goes to the file info
			final FileHandlerBase lOther = mDesktop.openFile(write("d.xml", "<project/>"));
			assertFalse(lOther instanceof TableEditorHandler);
		});
	}

	@Test
	void editsRowsAndColumns() throws Exception {
		onEdt(() -> {
			// Ascending sort on column 0 turns b, a, c into a, b, c; descending then gives c, b,
			// a.
			final TableEditor lEditor = open(write("e.csv", "b,1\na,2\nc,3\n"));
			final JTable lTable = select(lEditor, 0, 2, 0, 0);
			lEditor.sortBySelectedColumn(true);
			assertEquals("a|2/b|1/c|3", cells(lEditor));
			lEditor.sortBySelectedColumn(false);
			assertEquals("c|3/b|1/a|2", cells(lEditor));
			select(lEditor, 0, 0, 0, 1);
			// Row 0 (c) moves down one place to give b, c, a, and the selection follows it to row
			// 1.
			lEditor.moveSelectedRow(+1);
			assertEquals("b|1/c|3/a|2", cells(lEditor));
			assertEquals(1, lTable.getSelectedRow());
			select(lEditor, 0, 2, 1, 1);
			// Column 1 moves left, swapping the two columns, and the selection follows to column
			// 0.
			lEditor.moveSelectedColumn(-1);
			assertEquals("1|b/3|c/2|a", cells(lEditor));
			assertEquals(0, lTable.getSelectedColumn());
			select(lEditor, 0, 0, 0, 0);
			lEditor.addRow();
			lEditor.addColumn();
			// With cell (0, 0) selected, the new row and column are inserted right after row 0 and
			// column 0.
			assertEquals("1||b/||/3||c/2||a", cells(lEditor));
			select(lEditor, 1, 1, 0, 2);
			// Removing row 1 and then column 1 undoes the two inserts, so transposing the 3x2
			// table gives 2x3.
			lEditor.removeSelectedRows();
			select(lEditor, 0, 2, 1, 1);
			lEditor.removeSelectedColumns();
			lTable.selectAll();
			lEditor.transposeTable();
			assertEquals("1|3|2/b|c|a", cells(lEditor));
			select(lEditor, 0, 1, 1, 1);
			// Clears column 1 in both rows and reports that something changed.
			assertTrue(lEditor.deleteSelectionCellContents());
			assertEquals("1||2/b||a", cells(lEditor));
			lEditor.setShowGrid(false);
			// Switching the grid off must reach both the JTable and the sheet model.
			assertFalse(lTable.getShowHorizontalLines() || lEditor.getActiveSheet().isShowGrid());
			lTable.setValueAt("a much longer value than before", 0, 0);
			// Column 0 now holds the long text, so it must end wider than column 1, and its width
			// is written back to the sheet.
			lEditor.autoSizeAllCellsFromData();
			assertTrue(lTable.getColumnModel().getColumn(0).getWidth() > lTable.getColumnModel().getColumn(1).getWidth());
			assertEquals(lEditor.getActiveSheet().getColumn(0).getWidth(), lTable.getColumnModel().getColumn(0).getWidth());
			assertTrue(lEditor.isModified());
		});
	}

	@Test
	void savesAndReloads() throws Exception {
		onEdt(() -> {
			final File lFile = write("s.csv", "a,b\n1,2\n");
			final TableEditor lEditor = open(lFile);
			final net.brirodor.gui.widget.DialogPropertyRegistry lSettings = new net.brirodor.gui.widget.DialogPropertyRegistry();
			// Settings come in through the same registry the editor reads on load: separator ';',
			// quoting only where needed and LF line ends.
			lSettings.setProperty("CSV.Separator", TableEditor.class, "';'");
			lSettings.setProperty("CSV.QuoteAll", TableEditor.class, "false");
			lSettings.setProperty("CSV.LineEnd", TableEditor.class, "LF");
			lEditor.loadSettings(lSettings);
			final AbstractButton lReload = findAction(lEditor, FileEditorActionReload.class);
			assertNull(lReload.getText());
			lEditor.mActiveSheet.getTable().setValueAt("x;y", 0, 0);
			// The reload button shows "*" only while there are unsaved edits.
			assertEquals("*", lReload.getText());
			findAction(lEditor, FileEditorActionSave.class).doClick();
			// The saved text starts with a byte order mark, quotes only "x;y" because it holds the
			// separator, and ends lines with LF.
			assertEquals("\uFEFF\"x;y\";b\n1;2\n", new String(Files.readAllBytes(lFile.toPath()), StandardCharsets.UTF_8));
			assertFalse(lEditor.isModified());
			lEditor.mActiveSheet.getTable().setValueAt("z", 1, 1);
			// Answers YES to the question shown by reload, so the unsaved "z" is dropped and the
			// saved content comes back.
			whenDialog(d -> answer(d, JOptionPane.YES_OPTION));
			lReload.doClick();
			assertEquals("x;y|b/1|2", cells(lEditor));
			assertNull(lReload.getText());
			// XML is written so that it loads again
			final TableEditor lXml = open(xmlFrom("s.xml", lEditor));
			// Characters that are special in XML must round-trip as plain cell text.
			lXml.mActiveSheet.getTable().setValueAt("<&>", 1, 0);
			lXml.saveTo(lXml.getSourceFile());
			assertEquals("x;y|b/<&>|2", cells(open(lXml.getSourceFile())));
		});
	}

	@Test
	void readsAndWritesEncodings() throws Exception {
		onEdt(() -> {
			final byte[] lUtf8 = "ä,ö\n".getBytes(StandardCharsets.UTF_8);
			final byte[] lBom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
			// UTF-8 without a BOM, UTF-8 with a BOM and UTF-16LE with a BOM must all decode to the
			// same cells.
			assertEquals("ä|ö", cells(open(write("u.csv", lUtf8))));
			final byte[] lWithBom = new byte[lBom.length + lUtf8.length];
			System.arraycopy(lBom, 0, lWithBom, 0, 3);
			System.arraycopy(lUtf8, 0, lWithBom, 3, lUtf8.length);
			assertEquals("ä|ö", cells(open(write("v.csv", lWithBom))));
			final byte[] lUtf16 = "\uFEFFä,ö\n".getBytes(StandardCharsets.UTF_16LE);
			assertEquals("ä|ö", cells(open(write("w.csv", lUtf16))));
			final File lLatin = write("l.csv", "ä,ö\n".getBytes(StandardCharsets.ISO_8859_1));
			final TableEditor lEditor = open(lLatin);
			lEditor.setUserEncoding("ISO-8859-1");
			// Reopening with true rereads the file in the encoding just set, so the Latin-1 bytes
			// decode correctly.
			lEditor.setFile(lLatin, true);
			assertEquals("ä|ö", cells(lEditor));
			lEditor.mActiveSheet.getTable().setValueAt("ü", 0, 0);
			lEditor.saveTo(lLatin);
			// Saved in ISO-8859-1 with no BOM: ü as 0xFC, ö as 0xF6, every value quoted, CRLF line
			// end.
			assertArrayEquals(new byte[] { '"', (byte) 0xFC, '"', ',', '"', (byte) 0xF6, '"', '\r', '\n' }, Files.readAllBytes(lLatin.toPath()));
			final byte[] lSaved = Files.readAllBytes(lLatin.toPath());
			// An unknown charset must make the save throw, leave the earlier bytes on disk and
			// keep the editor marked as modified.
			lEditor.setUserEncoding("NO-SUCH-CHARSET");
			lEditor.mActiveSheet.getTable().setValueAt("x", 0, 0);
			assertThrows(IOException.class, () -> lEditor.saveTo(lLatin));
			assertArrayEquals(lSaved, Files.readAllBytes(lLatin.toPath()), "a failed save leaves the file");
			assertTrue(lEditor.isModified());
		});
	}

	@Test
	void dialogsChangeFormatSizeAndStyle() throws Exception {
		onEdt(() -> {
			final File lFile = write("semi.csv", "a;b\n1;2\n");
			final TableEditor lEditor = open(lFile);
			assertEquals("a;b/1;2", cells(lEditor));
			// The dialog gets ';' as separator; after rereading, "a;b" splits into two cells.
			whenDialog(d -> {
				((JComboBox<?>) find(d, JComboBox.class, null)).getEditor().setItem(";");
				find(d, AbstractButton.class, "OK").doClick();
			});
			lEditor.setupCSVFormat();
			lEditor.setFile(lFile, true);
			assertEquals("a|b/1|2", cells(lEditor));

			final TableEditor lXml = open(xmlFrom("st.xml", lEditor));
			// the whole table sets the sheet's default size, which the XML keeps
			lXml.mActiveSheet.getTable().selectAll();
			whenDialog(d -> find(d, AbstractButton.class, "OK").doClick());
			lXml.setupCellSizes();
			assertTrue(lXml.isModified());
			select(lXml, 0, 1, 0, 0);
			// With rows 0 to 1 of column 0 selected, the spinner value 150 becomes column 0's
			// width.
			whenDialog(d -> {
				find(d, JSpinner.class, null).setValue(150);
				find(d, AbstractButton.class, "OK").doClick();
			});
			lXml.setupCellSizes();
			assertEquals(150, lXml.mActiveSheet.getTable().getColumnModel().getColumn(0).getWidth());
			select(lXml, 1, 1, 1, 1);
			// Bold red applies to cell (1, 1) only; after saving and reloading, cell (0, 1) must
			// stay plain.
			whenDialog(d -> {
				final TableStyleImpl lStyle = new TableStyleImpl();
				lStyle.setFontIsBold(true);
				lStyle.setForegroundColor(Color.RED);
				((TableStyleDialog) d).setStyle(lStyle);
				find(d, AbstractButton.class, "OK").doClick();
			});
			lXml.editStyle();
			assertTrue(lXml.isModified());
			// a document without sheets takes a style too
			whenDialog(d -> find(d, AbstractButton.class, "OK").doClick());
			open(write("none.xml", "<html><body></body></html>")).editStyle();
			lXml.saveTo(lXml.getSourceFile());
			final TableEditor lLoaded = open(lXml.getSourceFile());
			assertEquals(150, lLoaded.getActiveSheet().getColumn(0).getWidth());
			assertTrue(lLoaded.getActiveSheet().getCell(1, 1).getStyle().getFontIsBold());
			assertEquals(Color.RED, lLoaded.getActiveSheet().getCell(1, 1).getStyle().getForegroundColor());
			assertFalse(lLoaded.getActiveSheet().getCell(0, 1).getStyle().getFontIsBold());
		});
	}

	@Test
	void managesSheets() throws Exception {
		onEdt(() -> {
			// The italic style goes into the XML and must reach the copied sheet at index 1.
			final TableEditor lCsv = open(write("m.csv", "a,b\n"));
			lCsv.getActiveSheet().getCell(0, 0).getStyle().setFontIsItalic(true);
			final TableEditor lEditor = open(xmlFrom("m.xml", lCsv));
			final SheetManagerDialog lDialog = new SheetManagerDialog(lEditor);
			lDialog.setSelectedSheet(lEditor.getActiveSheet());
			// Sheet operations return null on success and an error key otherwise.
			assertNull(lDialog.copySheet("Copy"));
			assertEquals("a|b", cells(lEditor));
			assertTrue(lEditor.getData().getSheet(1).getCell(0, 0).getStyle().getFontIsItalic());
			// A name starting with a digit is invalid, and "CSV" clashes with the existing sheet.
			assertEquals("error.name.invalid", lDialog.renameSheet("1x"));
			assertEquals("error.name.duplicate", lDialog.renameSheet("CSV"));
			assertNull(lDialog.renameSheet("Other"));
			assertEquals("Other", lEditor.mSheetTabs.getTitleAt(1));
			// Moving the renamed sheet left puts it first in the data and the tabs, and each tab
			// panel must still hold the sheet at its own index.
			lDialog.moveSheet(-1);
			assertEquals("Other", lEditor.getData().getSheet(0).getName());
			assertEquals("Other", lEditor.mSheetTabs.getTitleAt(0));
			assertSame(lEditor.getData().getSheet(1), ((TableSheetPanel) lEditor.mSheetTabs.getComponentAt(1)).getSheet());
			// An empty name is accepted here; the new sheet becomes active, so cells gives "".
			assertNull(lDialog.addSheet(""));
			assertEquals(3, lEditor.getData().getSheetCount());
			assertEquals("", cells(lEditor));
			lDialog.deleteSheet();
			assertEquals(2, lEditor.mSheetTabs.getTabCount());
			// a copy without a source sheet is an empty sheet at the end
			lEditor.addSheet(2, "Tail", true);
			assertEquals("Tail", lEditor.getData().getSheet(2).getName());
		});
	}

	@Test
	void copiesAndPastes() throws Exception {
		onEdt(() -> {
			final TableEditor lSource = open(write("p.csv", "a,b\nc,d\n"));
			lSource.mActiveSheet.getTable().selectAll();
			// The whole 2x2 source is copied and pasted at (0, 0) of a 1x1 sheet, which grows to
			// 2x2.
			lSource.copy();
			final TableEditor lTarget = open(write("q.csv", "x\n"));
			select(lTarget, 0, 0, 0, 0);
			lTarget.paste();
			assertEquals("a|b/c|d", cells(lTarget));
			select(lSource, 0, 0, 1, 1);
			// Cutting the single cell b clears it; pasting at (1, 0) writes b over c.
			lSource.cut();
			assertEquals("a|/c|d", cells(lSource));
			select(lSource, 1, 1, 0, 0);
			lSource.paste();
			assertEquals("a|/b|d", cells(lSource));
			// tab-separated text from another program
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("p\tq\nr\ts"), null);
			select(lTarget, 1, 1, 1, 1);
			lTarget.paste();
			assertEquals("a|b|/c|p|q/|r|s", cells(lTarget));
		});
	}

	@Test
	void keepsSettingsAcrossRuns() throws Exception {
		onEdt(() -> {
			final File lFile = write("k.csv", "a;b\n");
			final TableEditor lEditor = open(lFile);
			whenDialog(d -> {
				((JComboBox<?>) find(d, JComboBox.class, null)).getEditor().setItem(";");
				find(d, AbstractButton.class, "OK").doClick();
			});
			// The ';' separator is stored when the desktop exits.
			lEditor.setupCSVFormat();
			// a tab file, closed last, stores its grid but leaves the CSV format alone
			open(write("t.tab", "x\ty\n")).setShowGrid(false);
			assertTrue(mDesktop.exit());
			mDesktop = newDesktop();
			// Under a new desktop, the CSV file must split on ';' and show no grid.
			final TableEditor lNext = open(lFile);
			assertEquals("a|b", cells(lNext));
			assertFalse(lNext.isShowGrid());
		});
	}

	@Test
	void asksBeforeClosingWithChanges() throws Exception {
		onEdt(() -> {
			final TableEditorHandler lHandler = (TableEditorHandler) mDesktop.openFile(write("c.csv", "a\n"));
			lHandler.getEditor().mActiveSheet.getTable().setValueAt("b", 0, 0);
			// CANCEL keeps the handler open; NO closes it without saving, so the file keeps its
			// first content.
			whenDialog(d -> answer(d, JOptionPane.CANCEL_OPTION));
			assertFalse(lHandler.close());
			whenDialog(d -> answer(d, JOptionPane.NO_OPTION));
			assertTrue(lHandler.close());
			assertEquals("a\n", new String(Files.readAllBytes(lHandler.getFile().toPath()), StandardCharsets.UTF_8));
		});
	}

	@Test
	void refusesBadCsvFormat() throws Exception {
		onEdt(() -> {
			final CSVFormatSettingsDialog lDialog = new CSVFormatSettingsDialog(open(write("f.csv", "a\n")));
			final net.brirodor.text.csv.CSVParserBuilder lParser = new net.brirodor.text.csv.CSVParserBuilder();
			lParser.setSeparator('"');
			// A separator equal to the quote character is refused with "error.same".
			lDialog.setParserSettings(lParser);
			assertEquals("error.same", lDialog.takeInput());
			lParser.setSeparator('\t');
			// Tab with no quote character is valid and must be read back unchanged.
			lParser.setQuoteChar('\0');
			lDialog.setParserSettings(lParser);
			assertNull(lDialog.takeInput());
			final net.brirodor.text.csv.CSVParserBuilder lResult = new net.brirodor.text.csv.CSVParserBuilder();
			lDialog.getParserSettings(lResult);
			assertEquals('\t', lResult.getSeparator());
			assertEquals('\0', lResult.getQuoteChar());
		});
	}

	static boolean enabled(final TableEditor pEditor, final String pText) {
		// Looks the button up by action name; no button with that name ends in a
		// NullPointerException.
		return findAction(pEditor, pText).getAction().isEnabled();
	}

	@Test
	void enablesActionsBySelection() throws Exception {
		onEdt(() -> {
			final TableEditor lEditor = open(write("x.csv", "a,b,c\nd,e,f\ng,h,i\n"));
			// Paste starts disabled on a newly opened file.
			assertFalse(enabled(lEditor, "Paste"));
			select(lEditor, 0, 1, 0, 2);
			// A 2x3 selection cannot be transposed; it spans all columns, so rows can be removed,
			// and it includes row 0, so it cannot move up.
			assertFalse(enabled(lEditor, "Transpose"));
			assertTrue(enabled(lEditor, "Remove rows"));
			assertFalse(enabled(lEditor, "Move row up"));
			select(lEditor, 1, 2, 1, 2);
			// The square 2x2 block can be transposed; it leaves row 0 out, so columns cannot be
			// removed.
			assertTrue(enabled(lEditor, "Transpose"));
			assertFalse(enabled(lEditor, "Remove columns"));
			lEditor.transposeTable();
			// Only the selected block turns, e f / h i becoming e h / f i.
			assertEquals("a|b|c/d|e|h/g|f|i", cells(lEditor));
			select(lEditor, 0, 0, 2, 2);
			assertTrue(enabled(lEditor, "Paste"));
			assertTrue(enabled(lEditor, "Add column"));
			// Column 2 is the last column, so it cannot move right.
			assertFalse(enabled(lEditor, "Move column right"));
		});
	}
}
