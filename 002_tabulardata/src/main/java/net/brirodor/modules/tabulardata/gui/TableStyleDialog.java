/*
 * Lets the user edit one style in a modal dialog, with one pair of check box and input for each
 * typed style property. The constructor builds eighteen toggle and input pairs in two parallel
 * arrays and fills the inputs from TableStyleImpl.DEFAULT. setStyle then shows a given style, and
 * after the dialog ends with OK, getStyle builds a new style from the checked inputs. mbValid is
 * set only by the OK branch of actionPerformed, and getStyle returns a style only when it is set;
 * mStyle carries the given style's custom properties over. At the DEFAULT level every toggle is
 * checked and locked, so the result sets every property.
 */
package net.brirodor.modules.tabulardata.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.modules.tabulardata.HorizontalAlignment;
import net.brirodor.modules.tabulardata.TableStyle;
import net.brirodor.modules.tabulardata.TableStyleImpl;
import net.brirodor.modules.tabulardata.TableStyleInfo;
import net.brirodor.modules.tabulardata.TableStyleLevel;
import net.brirodor.modules.tabulardata.VerticalAlignment;
import net.brirodor.util.ColorTool;

/**
 * Edits a style: a check box per property says whether the style sets it here; an unchecked
 * property is inherited. {@link #getStyle()} gives the edited style after OK, <code>null</code>
 * otherwise.
 */
public class TableStyleDialog extends MultiSelectionDialogBase {

	private static final long serialVersionUID = 3163307432217404317L;

	/**
	 * Each property has a pair: the Tgl check box says whether the style holds the value itself,
	 * and the Edit input holds the value.
	 */
	private final JCheckBox mMarkupTgl;
	private final JCheckBox mMarkupEdit;
	private final JCheckBox mFontNameTgl;
	private final JComboBox<String> mFontNameEdit;
	private final JCheckBox mBoldTgl;
	private final JCheckBox mBoldEdit;
	private final JCheckBox mItalicTgl;
	private final JCheckBox mItalicEdit;
	private final JCheckBox mFontSizeTgl;
	private final JSpinner mFontSizeEdit;
	private final JCheckBox mHorizontalTgl;
	private final JComboBox<HorizontalAlignment> mHorizontalEdit;
	private final JCheckBox mVerticalTgl;
	private final JComboBox<VerticalAlignment> mVerticalEdit;
	private final JCheckBox mForegroundTgl;
	private final ColorButton mForegroundEdit;
	private final JCheckBox mBackgroundTgl;
	private final ColorButton mBackgroundEdit;
	private final JCheckBox mBorderColorTgl;
	private final ColorButton mBorderColorEdit;
	/** left, right, top, bottom */
	private final JCheckBox[] mBorderTgls = new JCheckBox[4];
	private final JSpinner[] mBorderEdits = new JSpinner[4];
	private final JCheckBox[] mPaddingTgls = new JCheckBox[4];
	private final JSpinner[] mPaddingEdits = new JSpinner[4];
	private final JButton mOKButton;
	private final JButton mCancelButton;

	/**
	 * The style given to edit; its custom properties are kept.
	 */
	private TableStyle mStyle;

	/**
	 * The level picks the title key, and at DEFAULT it keeps every toggle checked and disabled;
	 * setStyle reads it to leave the toggles alone at that level.
	 */
	private final TableStyleLevel mLevel;

	/**
	 * Set to true by OK in actionPerformed; getStyle returns null while it is false.
	 */
	private boolean mbValid;

	public TableStyleDialog(Component pParent, TableStyleLevel pLevel) {
		super(pParent);
		mLevel = pLevel;

		// The title comes from the resource key "title." plus the level's string form, so each
		// level has its own title.
		setTitle(getResourceString("title." + pLevel, null));

		mOKButton = createButton("button.ok", ModalDialog.class);
		mCancelButton = createButton("button.cancel", ModalDialog.class);

		mMarkupTgl = createCheckBox("content.markup", null);
		mMarkupEdit = new JCheckBox();
		mFontNameTgl = createCheckBox("font.name", null);
		// Lists the installed font families; the combo box is editable, so a name outside the list
		// can be typed and is still shown when a style names it.
		mFontNameEdit = new JComboBox<String>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		mFontNameEdit.setEditable(true);
		mBoldTgl = createCheckBox("font.bold", null);
		mBoldEdit = new JCheckBox();
		mItalicTgl = createCheckBox("font.italic", null);
		mItalicEdit = new JCheckBox();
		mFontSizeTgl = createCheckBox("font.size", null);
		mFontSizeEdit = createSpinner(TableStyleImpl.DEFAULT_FONT_SIZE, TableStyleImpl.MINIMUM_FONT_SIZE, TableStyleImpl.MAXIMUM_FONT_SIZE);
		mHorizontalTgl = createCheckBox("align.horizontal", null);
		mHorizontalEdit = createComboBox(HorizontalAlignment.values());
		mVerticalTgl = createCheckBox("align.vertical", null);
		mVerticalEdit = createComboBox(VerticalAlignment.values());
		mForegroundTgl = createCheckBox("color.foreground", null);
		// Each colour button takes the text of its toggle as the title of its colour chooser.
		mForegroundEdit = new ColorButton(mForegroundTgl.getText());
		mBackgroundTgl = createCheckBox("color.background", null);
		mBackgroundEdit = new ColorButton(mBackgroundTgl.getText());
		mBorderColorTgl = createCheckBox("color.border", null);
		mBorderColorEdit = new ColorButton(mBorderColorTgl.getText());
		// The loop fills indexes 0 to 3 of the border and padding arrays in the order left, right,
		// top, bottom, the same order in which setStyle, getStyle and setEditValues read them.
		final String[] theSides = { "left", "right", "top", "bottom" };
		for (int i = 0; i < theSides.length; i++) {
			mBorderTgls[i] = createCheckBox("border." + theSides[i], null);
			mBorderEdits[i] = createSpinner(TableStyleImpl.DEFAULT_BORDER_WIDTH, TableStyleImpl.MINIMUM_BORDER_WIDTH, TableStyleImpl.MAXIMUM_BORDER_WIDTH);
			mPaddingTgls[i] = createCheckBox("padding." + theSides[i], null);
			mPaddingEdits[i] = createSpinner(TableStyleImpl.DEFAULT_PADDING_WIDTH, TableStyleImpl.MINIMUM_PADDING_WIDTH, TableStyleImpl.MAXIMUM_PADDING_WIDTH);
		}

		// The two arrays are parallel and follow the property order 0 to 17 of TableStyleBase:
		// markup, font name, bold, italic, size, the two alignments, three colours, four border
		// widths and four padding widths; createGroup cuts them by these indexes.
		final JCheckBox[] theToggles = { mMarkupTgl, mFontNameTgl, mBoldTgl, mItalicTgl, mFontSizeTgl, mHorizontalTgl, mVerticalTgl, mForegroundTgl, mBackgroundTgl, mBorderColorTgl,
				mBorderTgls[0], mBorderTgls[1], mBorderTgls[2], mBorderTgls[3], mPaddingTgls[0], mPaddingTgls[1], mPaddingTgls[2], mPaddingTgls[3] };
		final Component[] theEdits = { mMarkupEdit, mFontNameEdit, mBoldEdit, mItalicEdit, mFontSizeEdit, mHorizontalEdit, mVerticalEdit, mForegroundEdit, mBackgroundEdit, mBorderColorEdit,
				mBorderEdits[0], mBorderEdits[1], mBorderEdits[2], mBorderEdits[3], mPaddingEdits[0], mPaddingEdits[1], mPaddingEdits[2], mPaddingEdits[3] };
		for (int i = 0; i < theToggles.length; i++) {
			linkEnabling(theToggles[i], theEdits[i]);
			// The default style is the root of all styles, so it must set every property.
			theToggles[i].setSelected(pLevel == TableStyleLevel.DEFAULT);
			theToggles[i].setEnabled(pLevel != TableStyleLevel.DEFAULT);
		}
		// Shows the default values first, so an input keeps a sensible value when setStyle is
		// never called or the given style leaves that property unknown.
		setEditValues(TableStyleImpl.DEFAULT);

		Box theLeft = Box.createVerticalBox();
		// Ranges are half-open: 0 to 5 gives five rows, from markup to font size, and 10 to 14
		// gives the four border widths.
		theLeft.add(createGroup("group.text", theToggles, theEdits, 0, 5));
		theLeft.add(createGroup("group.alignment", theToggles, theEdits, 5, 7));
		theLeft.add(createGroup("group.colors", theToggles, theEdits, 7, 10));
		Box theRight = Box.createVerticalBox();
		theRight.add(createGroup("group.border", theToggles, theEdits, 10, 14));
		theRight.add(createGroup("group.padding", theToggles, theEdits, 14, 18));
		JPanel theGroups = new JPanel(new GridLayout(1, 2));
		for (Box theColumn : new Box[] { theLeft, theRight }) {
			// keeps the groups at their preferred heights
			JPanel theHolder = new JPanel(new BorderLayout());
			theHolder.add(theColumn, BorderLayout.NORTH);
			theGroups.add(theHolder);
		}

		Box theButtonBar = Box.createHorizontalBox();
		theButtonBar.add(Box.createHorizontalGlue());
		theButtonBar.add(mOKButton);
		theButtonBar.add(mCancelButton);
		theButtonBar.add(Box.createHorizontalGlue());
		theButtonBar.setBorder(new EmptyBorder(10, 10, 10, 10));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(theGroups, BorderLayout.CENTER);
		getContentPane().add(theButtonBar, BorderLayout.SOUTH);

		setDisposeOnAction(false);

		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(mOKButton);

		pack();
		setupSizeAndPosition(pParent);
	}

	/**
	 * Shows the style: a property is checked when the style holds it itself; the shown value is the
	 * one that applies, inherited or not.
	 *
	 * @param pStyle the style to edit
	 */
	public void setStyle(TableStyle pStyle) {
		mStyle = pStyle;
		// Sets the inputs first, then the toggles; at the DEFAULT level the toggles stay checked
		// as the constructor left them.
		setEditValues(pStyle);
		if (mLevel != TableStyleLevel.DEFAULT) {
			mMarkupTgl.setSelected(pStyle.hasOwnContentIsMarkup());
			mFontNameTgl.setSelected(pStyle.hasOwnFontName());
			mBoldTgl.setSelected(pStyle.hasOwnFontIsBold());
			mItalicTgl.setSelected(pStyle.hasOwnFontIsItalic());
			mFontSizeTgl.setSelected(pStyle.hasOwnFontSize());
			mHorizontalTgl.setSelected(pStyle.hasOwnHorizontalAlignment());
			mVerticalTgl.setSelected(pStyle.hasOwnVerticalAlignment());
			mForegroundTgl.setSelected(pStyle.hasOwnForegroundColor());
			mBackgroundTgl.setSelected(pStyle.hasOwnBackgroundColor());
			mBorderColorTgl.setSelected(pStyle.hasOwnBorderColor());
			mBorderTgls[0].setSelected(pStyle.hasOwnBorderWidthLeft());
			mBorderTgls[1].setSelected(pStyle.hasOwnBorderWidthRight());
			mBorderTgls[2].setSelected(pStyle.hasOwnBorderWidthTop());
			mBorderTgls[3].setSelected(pStyle.hasOwnBorderWidthBottom());
			mPaddingTgls[0].setSelected(pStyle.hasOwnPaddingWidthLeft());
			mPaddingTgls[1].setSelected(pStyle.hasOwnPaddingWidthRight());
			mPaddingTgls[2].setSelected(pStyle.hasOwnPaddingWidthTop());
			mPaddingTgls[3].setSelected(pStyle.hasOwnPaddingWidthBottom());
		}
	}

	/**
	 * @return after OK a new style that holds the checked properties and the custom properties of
	 *         the given style; <code>null</code> when the dialog was not closed with OK
	 */
	public TableStyle getStyle() {
		if (!mbValid) {
			return null;
		}
		// Builds a fresh style instead of changing the given one; adaptTo copies all own values of
		// the given style, custom properties included, and the setters below then overwrite every
		// typed property.
		TableStyle theStyle = new TableStyleImpl();
		if (mStyle != null) {
			theStyle.adaptTo(mStyle);
		}
		// A checked toggle stores the input's value; an unchecked one stores null, which removes
		// the own value so the property is inherited.
		theStyle.setContentIsMarkup(mMarkupTgl.isSelected() ? Boolean.valueOf(mMarkupEdit.isSelected()) : null);
		// Reads the editor's item rather than the selected item, so a typed font name counts even
		// if it was not committed to the selection.
		theStyle.setFontName(mFontNameTgl.isSelected() ? String.valueOf(mFontNameEdit.getEditor().getItem()) : null);
		theStyle.setFontIsBold(mBoldTgl.isSelected() ? Boolean.valueOf(mBoldEdit.isSelected()) : null);
		theStyle.setFontIsItalic(mItalicTgl.isSelected() ? Boolean.valueOf(mItalicEdit.isSelected()) : null);
		theStyle.setFontSize(getSpinnerValue(mFontSizeTgl, mFontSizeEdit));
		theStyle.setHorizontalAlignment(mHorizontalTgl.isSelected() ? (HorizontalAlignment) mHorizontalEdit.getSelectedItem() : null);
		theStyle.setVerticalAlignment(mVerticalTgl.isSelected() ? (VerticalAlignment) mVerticalEdit.getSelectedItem() : null);
		theStyle.setForegroundColor(mForegroundTgl.isSelected() ? mForegroundEdit.getColor() : null);
		theStyle.setBackgroundColor(mBackgroundTgl.isSelected() ? mBackgroundEdit.getColor() : null);
		theStyle.setBorderColor(mBorderColorTgl.isSelected() ? mBorderColorEdit.getColor() : null);
		theStyle.setBorderWidthLeft(getSpinnerValue(mBorderTgls[0], mBorderEdits[0]));
		theStyle.setBorderWidthRight(getSpinnerValue(mBorderTgls[1], mBorderEdits[1]));
		theStyle.setBorderWidthTop(getSpinnerValue(mBorderTgls[2], mBorderEdits[2]));
		theStyle.setBorderWidthBottom(getSpinnerValue(mBorderTgls[3], mBorderEdits[3]));
		theStyle.setPaddingWidthLeft(getSpinnerValue(mPaddingTgls[0], mPaddingEdits[0]));
		theStyle.setPaddingWidthRight(getSpinnerValue(mPaddingTgls[1], mPaddingEdits[1]));
		theStyle.setPaddingWidthTop(getSpinnerValue(mPaddingTgls[2], mPaddingEdits[2]));
		theStyle.setPaddingWidthBottom(getSpinnerValue(mPaddingTgls[3], mPaddingEdits[3]));
		return theStyle;
	}

	/**
	 * Becomes true only through OK; Cancel or closing leaves it false.
	 */
	@Override
	public final boolean isValid() {
		return mbValid;
	}

	@Override
	public void actionPerformed(ActionEvent pEvent) {

		// mbValid is set before endDialog, so it already holds when the caller asks getStyle for
		// the result.
		if (pEvent.getSource() == mOKButton) {
			mbValid = true;
			endDialog();

		} else if (pEvent.getSource() == mCancelButton) {
			endDialog();

		} else {
			// Actions from any other source are left to the base class.
			super.actionPerformed(pEvent);
		}
	}

	/**
	 * Puts the values that apply in the style into the inputs; unknown values leave an input as
	 * it is.
	 */
	private void setEditValues(TableStyleInfo pStyle) {
		// Uses the getters rather than the own values, so an inherited value shows even when its
		// toggle is unchecked.
		if (pStyle.getContentIsMarkup() != null) {
			mMarkupEdit.setSelected(pStyle.getContentIsMarkup());
		}
		if (pStyle.getFontName() != null) {
			mFontNameEdit.setSelectedItem(pStyle.getFontName());
		}
		if (pStyle.getFontIsBold() != null) {
			mBoldEdit.setSelected(pStyle.getFontIsBold());
		}
		if (pStyle.getFontIsItalic() != null) {
			mItalicEdit.setSelected(pStyle.getFontIsItalic());
		}
		setSpinnerValue(mFontSizeEdit, pStyle.getFontSize());
		if (pStyle.getHorizontalAlignment() != null) {
			mHorizontalEdit.setSelectedItem(pStyle.getHorizontalAlignment());
		}
		if (pStyle.getVerticalAlignment() != null) {
			mVerticalEdit.setSelectedItem(pStyle.getVerticalAlignment());
		}
		// setColor ignores null, so an unknown colour keeps the one already shown.
		mForegroundEdit.setColor(pStyle.getForegroundColor());
		mBackgroundEdit.setColor(pStyle.getBackgroundColor());
		mBorderColorEdit.setColor(pStyle.getBorderColor());
		setSpinnerValue(mBorderEdits[0], pStyle.getBorderWidthLeft());
		setSpinnerValue(mBorderEdits[1], pStyle.getBorderWidthRight());
		setSpinnerValue(mBorderEdits[2], pStyle.getBorderWidthTop());
		setSpinnerValue(mBorderEdits[3], pStyle.getBorderWidthBottom());
		setSpinnerValue(mPaddingEdits[0], pStyle.getPaddingWidthLeft());
		setSpinnerValue(mPaddingEdits[1], pStyle.getPaddingWidthRight());
		setSpinnerValue(mPaddingEdits[2], pStyle.getPaddingWidthTop());
		setSpinnerValue(mPaddingEdits[3], pStyle.getPaddingWidthBottom());
	}

	private static void setSpinnerValue(JSpinner pSpinner, Integer pValue) {
		if (pValue != null) {
			pSpinner.setValue(pValue);
		}
	}

	/**
	 * Example: with the left border checked and the spinner at 2 this gives 2; unchecked it gives
	 * null, whatever the spinner shows.
	 */
	private static Integer getSpinnerValue(JCheckBox pToggle, JSpinner pSpinner) {
		return pToggle.isSelected() ? (Integer) pSpinner.getValue() : null;
	}

	/**
	 * A titled two-column form of the toggles and inputs from <i>pFrom</i> up to <i>pTo</i>.
	 */
	private JComponent createGroup(String pTitleKey, JCheckBox[] pToggles, Component[] pEdits, int pFrom, int pTo) {
		// For pFrom 14 and pTo 18 both arrays get four slots, filled with the padding toggles and
		// inputs at indexes 14 to 17.
		Component[] theLeft = new Component[pTo - pFrom];
		Component[] theRight = new Component[pTo - pFrom];
		System.arraycopy(pToggles, pFrom, theLeft, 0, theLeft.length);
		System.arraycopy(pEdits, pFrom, theRight, 0, theRight.length);
		JPanel theGridPanel = createGridPanel(theLeft, theRight, true);
		theGridPanel.setBorder(new CompoundBorder(new EmptyBorder(10, 10, 0, 10), new TitledBorder(getResourceString(pTitleKey, null))));
		return theGridPanel;
	}

	/**
	 * A combo box of alignments, shown with the texts "align.NAME".
	 */
	private <E extends Enum<E>> JComboBox<E> createComboBox(E[] pValues) {
		JComboBox<E> theComboBox = new JComboBox<E>(pValues);
		theComboBox.setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex, boolean pbSelected, boolean pbFocus) {
				// Passes the looked-up text instead of the enum, so the list shows the resource
				// text and not the enum's toString.
				Object theText = pValue == null ? null : getResourceString("align." + ((Enum<?>) pValue).name(), null);
				return super.getListCellRendererComponent(pList, theText, pIndex, pbSelected, pbFocus);
			}
		});
		return theComboBox;
	}

	/**
	 * Shows a colour and lets the user choose another one.
	 */
	private final class ColorButton extends JButton implements ActionListener, Icon {

		private static final long serialVersionUID = 1L;
		private final String mChooserTitle;
		private Color mColor;

		ColorButton(String pChooserTitle) {
			mChooserTitle = pChooserTitle;
			// The button is its own icon, so paintIcon below draws the swatch from mColor.
			setIcon(this);
			setHorizontalAlignment(LEFT);
			addActionListener(this);
		}

		Color getColor() {
			return mColor;
		}

		void setColor(Color pColor) {
			// A null colour is ignored; JColorChooser.showDialog returns null on cancel, so
			// cancelling the chooser keeps the old colour.
			if (pColor != null) {
				mColor = pColor;
				setText(ColorTool.formatColorUsingNames(pColor));
				repaint();
			}
		}

		@Override
		public void actionPerformed(ActionEvent pEvent) {
			// The chooser opens on the current colour and passes its result through setColor.
			setColor(JColorChooser.showDialog(TableStyleDialog.this, mChooserTitle, mColor));
		}

		@Override
		public void paintIcon(Component pComponent, Graphics pGraphics, int pX, int pY) {
			// With no colour yet, the swatch takes the button's background and looks empty.
			pGraphics.setColor(mColor != null ? mColor : getBackground());
			pGraphics.fillRect(pX, pY, getIconWidth(), getIconHeight());
			pGraphics.setColor(Color.GRAY);
			// drawRect covers width plus one pixels, so the minus one keeps the gray outline
			// inside the 16 by 12 swatch.
			pGraphics.drawRect(pX, pY, getIconWidth() - 1, getIconHeight() - 1);
		}

		@Override
		public int getIconWidth() {
			return 16;
		}

		@Override
		public int getIconHeight() {
			return 12;
		}
	}
}
