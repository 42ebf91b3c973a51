package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows notification messages in a modal box of {@link JOptionPane}.
 */
public final class MessageDialog {
	/**
	 * An error; the other types are 0 (plain), 1 (information), 2 (question) and 3 (warning).
	 */
	public static final int ERROR = 4;

	private static final int[] OPTION_PANE_TYPES = { JOptionPane.PLAIN_MESSAGE, JOptionPane.INFORMATION_MESSAGE,
			JOptionPane.QUESTION_MESSAGE, JOptionPane.WARNING_MESSAGE, JOptionPane.ERROR_MESSAGE };

	private MessageDialog() {
	}

	/**
	 * Shows a message and waits until the user closes it.
	 * @param pParent the component the box is shown over, or <code>null</code>.
	 * @param pMessage the message.
	 * @param pTitle the title of the box.
	 * @param pType the type, e.g. {@link #ERROR}.
	 */
	public static void showNotificationMessage(Component pParent, String pMessage, String pTitle, int pType) {
		showNotificationMessage(pParent, pMessage, pTitle, pType, null);
	}

	/**
	 * Shows a message, below it the stack trace of its cause, and waits until the user closes it.
	 * @param pParent the component the box is shown over, or <code>null</code>.
	 * @param pMessage the message.
	 * @param pTitle the title of the box.
	 * @param pType the type, e.g. {@link #ERROR}.
	 * @param pCause the cause, or <code>null</code>.
	 */
	public static void showNotificationMessage(Component pParent, String pMessage, String pTitle, int pType, Throwable pCause) {
		Object lContent = pMessage;
		if (pCause != null) {
			final StringWriter lTrace = new StringWriter();
			pCause.printStackTrace(new PrintWriter(lTrace));
			final JTextArea lTraceArea = new JTextArea(lTrace.toString());
			lTraceArea.setEditable(false);
			lTraceArea.setCaretPosition(0);
			final JScrollPane lTraceScroller = new JScrollPane(lTraceArea);
			lTraceScroller.setPreferredSize(new Dimension(500, 150));
			final JPanel lPanel = new JPanel(new BorderLayout(0, 10));
			lPanel.add(new JLabel(pMessage), BorderLayout.NORTH);
			lPanel.add(lTraceScroller, BorderLayout.CENTER);
			lContent = lPanel;
		}
		final int lType = pType >= 0 && pType < OPTION_PANE_TYPES.length ? OPTION_PANE_TYPES[pType] : JOptionPane.PLAIN_MESSAGE;
		JOptionPane.showMessageDialog(pParent, lContent, pTitle, lType);
	}
}
