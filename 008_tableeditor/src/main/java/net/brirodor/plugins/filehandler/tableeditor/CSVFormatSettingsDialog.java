package net.brirodor.plugins.filehandler.tableeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.text.csv.CSVParserBuilder;
import net.brirodor.text.csv.CSVReaderBuilder;
import net.brirodor.text.csv.CSVWriterBuilder;
import net.brirodor.util.EOL;

/**
 * Edits the CSV format of a {@link TableEditor}: separator, quote and escape character, the
 * lines skipped at the start, whether every value is quoted and the line end. OK writes the
 * values into the builders given to the getters.
 */
public class CSVFormatSettingsDialog extends ModalDialog {

	private static final long serialVersionUID = 4471370328616318305L;

	/**
	 * The text that stands for the tab character.
	 */
	static final String TAB = "TAB";

	private final JComboBox<String> mSeparatorEdit = new JComboBox<String>(new String[] { ",", ";", TAB, "|", ":" });
	private final JComboBox<String> mQuoteEdit = new JComboBox<String>(new String[] { "\"", "'", "" });
	private final JComboBox<String> mEscapeEdit = new JComboBox<String>(new String[] { "\\", "\"", "" });
	private final JSpinner mStartLineEdit = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
	private final JCheckBox mQuoteAllTgl;
	private final JComboBox<EOL> mLineEndEdit = new JComboBox<EOL>(new EOL[] { EOL.CRLF, EOL.LF });
	private final JButton mOKButton;
	private final JButton mCancelButton;

	private boolean mbValid;
	private char mSeparator;
	private char mQuoteChar;
	private char mEscapeChar;

	/**
	 * Creates the dialog.
	 * 
	 * @param pEditor the editor whose format is edited
	 */
	public CSVFormatSettingsDialog(final TableEditor pEditor) {
		super(getParentFrameOf(pEditor));
		setTitle(getResourceString("title", null));

		mSeparatorEdit.setEditable(true);
		mQuoteEdit.setEditable(true);
		mEscapeEdit.setEditable(true);
		mQuoteAllTgl = createCheckBox("quote.all", null);
		mOKButton = createButton("button.ok", ModalDialog.class);
		mCancelButton = createButton("button.cancel", ModalDialog.class);

		final JPanel lGridPanel = createGridPanel(
				new Component[] {
						getComponentFactory().createLabel("separator", mSeparatorEdit),
						getComponentFactory().createLabel("quote", mQuoteEdit),
						getComponentFactory().createLabel("escape", mEscapeEdit),
						getComponentFactory().createLabel("start.line", mStartLineEdit),
						getComponentFactory().createLabel("line.end", mLineEndEdit),
						new JPanel() },
				new Component[] { mSeparatorEdit, mQuoteEdit, mEscapeEdit, mStartLineEdit, mLineEndEdit, mQuoteAllTgl },
				true);
		lGridPanel.setBorder(new EmptyBorder(10, 10, 0, 10));

		final Box lButtonBar = Box.createHorizontalBox();
		lButtonBar.add(Box.createHorizontalGlue());
		lButtonBar.add(mOKButton);
		lButtonBar.add(mCancelButton);
		lButtonBar.add(Box.createHorizontalGlue());
		lButtonBar.setBorder(new EmptyBorder(10, 10, 10, 10));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(lGridPanel, BorderLayout.CENTER);
		getContentPane().add(lButtonBar, BorderLayout.SOUTH);
		setDisposeOnAction(false);
		getRootPane().setDefaultButton(mOKButton);
		pack();
		setupSizeAndPosition(pEditor);
	}

	/**
	 * Shows separator, quote and escape character of the parser.
	 * 
	 * @param pBuilder the parser settings
	 */
	public void setParserSettings(final CSVParserBuilder pBuilder) {
		mSeparatorEdit.setSelectedItem(pBuilder.getSeparator() == '\t' ? TAB : charToText(pBuilder.getSeparator()));
		mQuoteEdit.setSelectedItem(charToText(pBuilder.getQuoteChar()));
		mEscapeEdit.setSelectedItem(charToText(pBuilder.getEscapeChar()));
	}

	/**
	 * Shows the lines the reader skips.
	 * 
	 * @param pBuilder the reader settings
	 */
	public void setReaderSettings(final CSVReaderBuilder pBuilder) {
		mStartLineEdit.setValue(pBuilder.getStartLine());
	}

	/**
	 * Shows whether the writer quotes every value and its line end.
	 * 
	 * @param pBuilder the writer settings
	 */
	public void setWriterSettings(final CSVWriterBuilder pBuilder) {
		mQuoteAllTgl.setSelected(pBuilder.isQuoteAllValuesByDefault());
		final EOL lLineEnd = EOL.fromDelimiter(pBuilder.getLineEnding());
		mLineEndEdit.setSelectedItem(lLineEnd == EOL.LF ? EOL.LF : EOL.CRLF);
	}

	/**
	 * Writes separator, quote and escape character into the parser settings.
	 * 
	 * @param rBuilder the parser settings to change
	 */
	public void getParserSettings(final CSVParserBuilder rBuilder) {
		rBuilder.setSeparator(mSeparator);
		rBuilder.setQuoteChar(mQuoteChar);
		rBuilder.setEscapeChar(mEscapeChar);
	}

	/**
	 * Writes the lines to skip into the reader settings.
	 * 
	 * @param rBuilder the reader settings to change
	 */
	public void getReaderSettings(final CSVReaderBuilder rBuilder) {
		rBuilder.setStartLine((Integer) mStartLineEdit.getValue());
	}

	/**
	 * Writes the characters, the quoting of all values and the line end into the writer
	 * settings.
	 * 
	 * @param rBuilder the writer settings to change
	 */
	public void getWriterSettings(final CSVWriterBuilder rBuilder) {
		rBuilder.setSeparator(mSeparator);
		rBuilder.setQuoteChar(mQuoteChar);
		rBuilder.setEscapeChar(mEscapeChar);
		rBuilder.setQuoteAllValuesByDefault(mQuoteAllTgl.isSelected());
		rBuilder.setLineEnding(((EOL) mLineEndEdit.getSelectedItem()).getDelimiter());
	}

	/**
	 * Becomes true only through OK with valid input; Cancel or closing leaves it false.
	 */
	@Override
	public final boolean isValid() {
		return mbValid;
	}

	@Override
	public void actionPerformed(final ActionEvent pEvent) {
		if (pEvent.getSource() == mOKButton) {
			final String lError = takeInput();
			if (lError == null) {
				mbValid = true;
				endDialog();
			} else {
				JOptionPane.showMessageDialog(this, getResourceString(lError, null), getTitle(), JOptionPane.ERROR_MESSAGE);
			}
		} else if (pEvent.getSource() == mCancelButton) {
			endDialog();
		} else {
			super.actionPerformed(pEvent);
		}
	}

	/**
	 * Reads the characters from the controls.
	 * 
	 * @return null if the input is valid, otherwise the key of the error text
	 */
	final String takeInput() {
		final String lSeparator = textOf(mSeparatorEdit);
		if (TAB.equals(lSeparator) || "\t".equals(lSeparator)) {
			mSeparator = '\t';
		} else if (lSeparator.length() == 1) {
			mSeparator = lSeparator.charAt(0);
		} else {
			return "error.separator";
		}
		final String lQuote = textOf(mQuoteEdit);
		final String lEscape = textOf(mEscapeEdit);
		if (lQuote.length() > 1 || lEscape.length() > 1) {
			return "error.char";
		}
		mQuoteChar = lQuote.isEmpty() ? '\0' : lQuote.charAt(0);
		mEscapeChar = lEscape.isEmpty() ? '\0' : lEscape.charAt(0);
		if (mSeparator == mQuoteChar || mSeparator == mEscapeChar) {
			return "error.same";
		}
		return null;
	}

	private static String textOf(final JComboBox<String> pEdit) {
		final Object lItem = pEdit.isEditable() ? pEdit.getEditor().getItem() : pEdit.getSelectedItem();
		return lItem == null ? "" : lItem.toString();
	}

	private static String charToText(final char pChar) {
		return pChar == '\0' ? "" : String.valueOf(pChar);
	}
}
