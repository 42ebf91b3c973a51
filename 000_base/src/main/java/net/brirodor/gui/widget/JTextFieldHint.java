package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * A hint shown inside an empty text component, e.g. the expected format. The hint places itself
 * into the text component.
 */
public class JTextFieldHint extends JLabel {
	private static final long serialVersionUID = 1L;

	/**
	 * When the hint shows.
	 */
	public enum ShowMode {
		/** Whenever the text is empty. */
		ALWAYS,
		/** When the text is empty and the component has no focus. */
		FOCUS_LOST
	}

	private final JTextComponent target;

	private final ShowMode showMode;

	/**
	 * Shows the hint while the text is empty and the component has no focus.
	 * @param pHint the hint text (may be HTML).
	 * @param pTarget the text component.
	 */
	public JTextFieldHint(String pHint, JTextComponent pTarget) {
		this(pHint, pTarget, ShowMode.FOCUS_LOST);
	}

	/**
	 * @param pHint the hint text (may be HTML).
	 * @param pTarget the text component.
	 * @param pShowMode when the hint shows.
	 */
	public JTextFieldHint(String pHint, JTextComponent pTarget, ShowMode pShowMode) {
		super(pHint);
		target = pTarget;
		showMode = pShowMode;
		setFont(pTarget.getFont());
		setForeground(pTarget.getForeground());
		setBorder(new EmptyBorder(pTarget.getInsets()));
		setHorizontalAlignment(LEADING);
		pTarget.setLayout(new BorderLayout());
		pTarget.add(this);
		pTarget.getDocument().addDocumentListener(new DocumentModifiedAdapter() {
			@Override
			public void modifiedUpdate() {
				updateVisibility();
			}
		});
		pTarget.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent pEvent) {
				updateVisibility();
			}

			@Override
			public void focusLost(FocusEvent pEvent) {
				updateVisibility();
			}
		});
		updateVisibility();
	}

	/**
	 * @param pAlpha the opacity of the hint text, 0 to 1.
	 */
	public void changeAlpha(float pAlpha) {
		final Color lColor = getForeground();
		setForeground(new Color(lColor.getRed(), lColor.getGreen(), lColor.getBlue(), Math.round(pAlpha * 255)));
	}

	/**
	 * @param pStyle the font style, e.g. <code>Font.ITALIC</code>.
	 */
	public void changeFontStyle(int pStyle) {
		setFont(getFont().deriveFont(pStyle));
	}

	private void updateVisibility() {
		final boolean lEmpty = target.getDocument().getLength() == 0;
		setVisible(lEmpty && (showMode == ShowMode.ALWAYS || !target.hasFocus()));
	}
}
