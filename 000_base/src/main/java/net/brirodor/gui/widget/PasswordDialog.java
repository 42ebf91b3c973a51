package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

import net.brirodor.util.Password;

/**
 * Asks for a password, optionally entered twice. {@link #isValid()} tells whether the user
 * confirmed it with OK.
 */
public class PasswordDialog extends ModalDialog {
	private static final long serialVersionUID = 1L;

	private final JLabel infoText = new JLabel();

	private final JPasswordField passwordField = new JPasswordField(20);

	private final JPasswordField confirmField;

	private final JButton okButton;

	private boolean confirmed;

	/**
	 * @param pParent the parent frame, or <code>null</code>.
	 * @param pConfirm whether the password is entered a second time for confirmation.
	 */
	public PasswordDialog(Frame pParent, boolean pConfirm) {
		super(pParent);
		setTitle(getResourceString("title", null));
		setDisposeOnAction(false);
		confirmField = pConfirm ? new JPasswordField(20) : null;
		okButton = createButton("button.ok", ModalDialog.class);
		final JButton lCancelButton = createButton("button.cancel", ModalDialog.class);

		final Component[] lLabels = pConfirm
			? new Component[] {getComponentFactory().createLabel("label.password", passwordField),
				getComponentFactory().createLabel("label.confirm", confirmField)}
			: new Component[] {getComponentFactory().createLabel("label.password", passwordField)};
		final Component[] lFields = pConfirm ? new Component[] {passwordField, confirmField}
			: new Component[] {passwordField};
		final JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		lButtons.add(okButton);
		lButtons.add(lCancelButton);
		final JPanel lContent = new JPanel(new BorderLayout(5, 5));
		lContent.setBorder(new EmptyBorder(10, 10, 10, 10));
		lContent.add(infoText, BorderLayout.NORTH);
		lContent.add(createGridPanel(lLabels, lFields, true), BorderLayout.CENTER);
		lContent.add(lButtons, BorderLayout.SOUTH);
		setContentPane(lContent);
		getRootPane().setDefaultButton(okButton);
		infoText.setVisible(false);

		if (pConfirm) {
			final DocumentModifiedAdapter lListener = new DocumentModifiedAdapter() {
				@Override
				public void modifiedUpdate() {
					okButton.setEnabled(Arrays.equals(passwordField.getPassword(), confirmField.getPassword()));
				}
			};
			passwordField.getDocument().addDocumentListener(lListener);
			confirmField.getDocument().addDocumentListener(lListener);
		}
	}

	/**
	 * @param pText a text shown above the fields, e.g. what the password is for.
	 */
	public void setInfoText(String pText) {
		infoText.setText(pText);
		infoText.setVisible(pText != null);
	}

	@Override
	public void pack() {
		super.pack();
		setupSizeAndPosition(getOwner());
	}

	/**
	 * @return whether the dialog was closed with OK.
	 */
	@Override
	public boolean isValid() {
		return confirmed;
	}

	/**
	 * @return the entered password.
	 */
	public Password getPassword() {
		return new Password(passwordField.getPassword());
	}

	@Override
	public void actionPerformed(ActionEvent pEvent) {
		confirmed = pEvent.getSource() == okButton;
		endDialog();
	}
}
