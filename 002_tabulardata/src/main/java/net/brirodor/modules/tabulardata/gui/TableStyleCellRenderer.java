/*
 * Renders TableCell values according to each cell's style: alignment, font, colors, border or
 * padding, and text. The default renderer prepares the label first, and the style settings are
 * then laid over it. Values that are not TableCell stay as the default renderer left them. Text
 * marked as markup or containing line breaks is wrapped in HTML so the label can show it on
 * several lines.
 */
package net.brirodor.modules.tabulardata.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import net.brirodor.modules.tabulardata.TableCell;
import net.brirodor.modules.tabulardata.TableStyleInfo;
import net.brirodor.util.xml.XmlTool;

public class TableStyleCellRenderer<T> extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -4320612828340574955L;

	@Override
	public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pbSelected, boolean pbFocus, int pRow, int pColumn) {
		// Called first so the default colors, focus border and text are in place; the style
		// settings below override them.
		Component theComponent = super.getTableCellRendererComponent(pTable, pValue, pbSelected, pbFocus, pRow, pColumn);

		TableCell<T> theCell = toTableCell(pValue);
		if (theCell != null) {
			TableStyleInfo theStyle = theCell.getStyle();

			// set alignment
			switch (theStyle.getHorizontalAlignment()) {
				case LEFT: setHorizontalAlignment(LEFT); break;
				case CENTER: setHorizontalAlignment(CENTER); break;
				case RIGHT: setHorizontalAlignment(RIGHT); break;
				default: throw new IllegalStateException("alignment: " + theStyle.getHorizontalAlignment());
			}
			switch (theStyle.getVerticalAlignment()) {
				case TOP: setVerticalAlignment(TOP); break;
				// The style's MIDDLE maps to Swing's CENTER, since SwingConstants has no MIDDLE.
				case MIDDLE: setVerticalAlignment(CENTER); break;
				case BOTTOM: setVerticalAlignment(BOTTOM); break;
				default: throw new IllegalStateException("alignment: " + theStyle.getVerticalAlignment());
			}

			// set font
			setFont(theStyle.createFont());

			// set colors
			if (pbSelected) {
				// Selected cells take the table's selection colors instead of the style's, so the
				// selection stays visible.
				setBackground(pTable.getSelectionBackground());
				setForeground(pTable.getSelectionForeground());
			} else {
				setBackground(theStyle.getBackgroundColor());
				setForeground(theStyle.getForegroundColor());
			}

			// set borders/margins
			final int theLeftBorder = theStyle.getBorderWidthLeft();
			final int theRightBorder = theStyle.getBorderWidthRight();
			final int theTopBorder = theStyle.getBorderWidthTop();
			final int theBottomBorder = theStyle.getBorderWidthBottom();
			final int theLeftPadding = theStyle.getPaddingWidthLeft();
			final int theRightPadding = theStyle.getPaddingWidthRight();
			final int theTopPadding = theStyle.getPaddingWidthTop();
			final int theBottomPadding = theStyle.getPaddingWidthBottom();

			// Any border side above zero takes precedence and also carries the padding. Padding
			// alone becomes an EmptyBorder. With neither, the border set by the default renderer
			// remains.
			boolean bHasBorder = (theLeftBorder > 0 || theRightBorder > 0 || theTopBorder > 0 || theBottomBorder > 0);
			boolean bHasPadding = (theLeftPadding > 0 || theRightPadding > 0 || theTopPadding > 0 || theBottomPadding > 0);

			if (bHasBorder) {
				final Color theColor = theStyle.getBorderColor();
				// Each inset adds padding and border for that side. For example, left padding 2
				// and left border 1 give a left inset of 3.
				final Insets theInsets = new Insets(theTopPadding + theTopBorder, theLeftPadding + theLeftBorder,
						theBottomPadding + theBottomBorder, theRightPadding + theRightBorder);
				Border theBorder = new Border() {
					public final Insets getBorderInsets(Component pComponent) {
						return theInsets;
					}
					public final boolean isBorderOpaque() {
						return false;
					}
					// Each nonzero side is filled as a solid band of its width along that edge.
					// The top and bottom bands span the full width and overlap the side bands at
					// the corners; the padding area is left unpainted.
					public final void paintBorder(Component pComponent, Graphics pGraphics, int pX, int pY, int pWidth, int pHeight) {
						pGraphics.setColor(theColor);
						int w = pWidth;
						int h = pHeight;
						if (theLeftBorder > 0) {
							pGraphics.fillRect(pX, pY, theLeftBorder, h); // left
						}
						if (theRightBorder > 0) {
							pGraphics.fillRect(pX + w - theRightBorder, pY, theRightBorder, h); // right
						}
						if (theTopBorder > 0) {
							pGraphics.fillRect(pX, pY, w, theTopBorder); // top
						}
						if (theBottomBorder > 0) {
							pGraphics.fillRect(pX, pY + h - theBottomBorder, w, theBottomBorder); // bottom
						}
					}
				};
				setBorder(theBorder);

			} else if (bHasPadding) {
				setBorder(new EmptyBorder(theTopPadding, theLeftPadding, theBottomPadding, theRightPadding));
			}

			// set value
			String theText = cellToText(theCell);
			boolean bIsMarkup = theStyle.getContentIsMarkup();
			// Plain text without a newline is set unchanged.
			boolean bMustConvert = bIsMarkup || (theText.indexOf('\n') >= 0);
			if (bMustConvert) {
				StringBuilder theExpandedText = new StringBuilder();
				theExpandedText.append("<html><body>");
				if (bIsMarkup) {
					theExpandedText.append(theText);
				} else {
					// The text is XML-encoded so its characters show literally inside HTML. Then
					// each newline becomes a br tag, and each space becomes a non-breaking space
					// so runs of spaces are not collapsed.
					theExpandedText.append(XmlTool.encode(theText).replaceAll("\\n", "<br>").replaceAll(" ", "&nbsp;"));
				}
				theExpandedText.append("</body></html>");
				setValue(theExpandedText.toString());
			} else {
				setValue(theText);
			}
		}
		return theComponent;
	}

	/**
	 * Subclasses can override this to format a cell differently; by default the cell's toString is
	 * used.
	 */
	protected String cellToText(TableCell<T> pCell) {
		return pCell.toString();
	}

	private TableCell<T> toTableCell(Object pValue) {
		// The cast is unchecked, since T cannot be verified at run time.
		return (pValue instanceof TableCell) ? (TableCell<T>) pValue : null;
	}
}
