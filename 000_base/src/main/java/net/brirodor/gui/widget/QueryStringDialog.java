package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Asks for a line of text, e.g. a new name. Subclasses may refuse a text with
 * {@link #allowResult(String)}; the dialog then stays open.
 */
public class QueryStringDialog extends ModalDialog {
	private static final long serialVersionUID = 1L;

	private final JTextField textField = new JTextField(30);

	private final JButton okButton;

	private String result;

	/**
	 * @param pParent the parent frame, or <code>null</code>.
	 * @param pQuery the question shown above the field.
	 * @param pTitle the dialog title.
	 */
	public QueryStringDialog(Frame pParent, String pQuery, String pTitle) {
		super(pParent);
		setTitle(pTitle);
		setDisposeOnAction(false);
		okButton = createButton("button.ok", ModalDialog.class);
		final JButton lCancelButton = createButton("button.cancel", ModalDialog.class);
		final JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		lButtons.add(okButton);
		lButtons.add(lCancelButton);
		final JPanel lContent = new JPanel(new BorderLayout(5, 5));
		lContent.setBorder(new EmptyBorder(10, 10, 10, 10));
		lContent.add(new JLabel(pQuery), BorderLayout.NORTH);
		lContent.add(textField, BorderLayout.CENTER);
		lContent.add(lButtons, BorderLayout.SOUTH);
		getComponentFactory().registerComponentRecursively(lContent);
		setContentPane(lContent);
		getRootPane().setDefaultButton(okButton);
		textField.getDocument().addDocumentListener(new DocumentModifiedAdapter() {
			@Override
			public void modifiedUpdate() {
				okButton.setEnabled(textField.getText().trim().length() > 0);
			}
		});
		okButton.setEnabled(false);
	}

	/**
	 * @param pName the text the field starts with.
	 */
	public void setOldName(String pName) {
		textField.setText(pName);
		textField.selectAll();
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 * @return the entered text (trimmed), or <code>null</code> if the dialog was cancelled.
	 */
	public String execute() {
		result = null;
		pack();
		setupSizeAndPosition(getOwner());
		setVisible(true);
		return result;
	}

	/**
	 * @param pResult the entered text.
	 * @return whether the text is accepted; by default every text is.
	 */
	protected boolean allowResult(String pResult) {
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent pEvent) {
		if (pEvent.getSource() == okButton) {
			final String lText = textField.getText().trim();
			if (!allowResult(lText)) {
				return;
			}
			result = lText;
		}
		endDialog();
	}
}
