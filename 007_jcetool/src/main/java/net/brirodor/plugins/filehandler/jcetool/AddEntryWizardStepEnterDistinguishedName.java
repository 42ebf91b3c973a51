package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.Font;

import javax.security.auth.x500.X500Principal;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.JTextFieldHint;
import net.brirodor.util.EqualTool;

/**
 * Wizard step for the distinguished name of the subject, pre-filled from the suggested name.
 */
public class AddEntryWizardStepEnterDistinguishedName extends AddEntryWizardStepBase {

	/** Name. */
	public static final String NAME = "EnterDistinguishedName"; //$NON-NLS-1$

	/** Serial version UID. */
	private static final long serialVersionUID = 5580418023347187014L;

	/** Edit control holding the distinguished name. */
	private JTextArea mNameEdit;

	/** Label telling whether the name is valid. */
	private JLabel mStatusLabel;

	/** The suggestion last filled in, so that a kept edit is not overwritten by it again. */
	private X500Principal mFilledSuggestion;

	/**
	 * Constructs wizard step.
	 * 
	 * @param state
	 *            shared state for this task.
	 */
	public AddEntryWizardStepEnterDistinguishedName(AddEntryWizardState state) {
		super(NAME, state);
	}

	protected final Component createUI() {
		mNameEdit = new JTextArea("", 4, 40); //$NON-NLS-1$
		mNameEdit.setLineWrap(true);
		mNameEdit.setFont(Font.decode("Monospaced-PLAIN-12")); //$NON-NLS-1$
		mNameEdit.getDocument().addDocumentListener(new DocumentModifiedAdapter() {

			@Override
			public void modifiedUpdate() {
				updateName();
			}
		});
		JTextFieldHint hint = new JTextFieldHint(getResourceString("hint"), mNameEdit); //$NON-NLS-1$
		hint.setVerticalAlignment(JLabel.TOP);
		hint.changeAlpha(0.5f);
		hint.changeFontStyle(Font.ITALIC);

		mStatusLabel = new JLabel(getResourceString("status.empty")); //$NON-NLS-1$

		Box statusBox = Box.createHorizontalBox();
		statusBox.add(mStatusLabel);
		statusBox.add(Box.createHorizontalGlue());

		Box box = Box.createVerticalBox();
		box.add(new JScrollPane(mNameEdit));
		box.add(Box.createVerticalStrut(10));
		box.add(statusBox);
		return box;
	}

	@Override
	protected void doNotifyStarted() {
		super.doNotifyStarted();
		X500Principal suggestion = getState().getSuggestedDistinguishedName();
		if (suggestion != null && !EqualTool.equals(suggestion, mFilledSuggestion)) {
			mFilledSuggestion = suggestion;
			mNameEdit.setText(suggestion.getName(X500Principal.RFC2253));
		}
		updateName();
	}

	@Override
	protected void doNotifyAborted() {
		super.doNotifyAborted();
		getState().setDistinguishedName(null);
	}

	/**
	 * @param name
	 *            the distinguished name to enter, e.g. <code>CN=Jane, C=DE</code>.
	 */
	public final void setDistinguishedName(String name) {
		mNameEdit.setText(name);
	}

	/**
	 * Update state when the name is edited; an empty or unparsable name gives <code>null</code>.
	 */
	private void updateName() {
		String text = mNameEdit.getText().trim();
		X500Principal name = null;
		String status = "status.empty"; //$NON-NLS-1$
		if (text.length() > 0) {
			status = "status.invalid"; //$NON-NLS-1$
			try {
				name = new X500Principal(text);
				status = "status.valid"; //$NON-NLS-1$
			} catch (IllegalArgumentException e) {
				// the status tells the user
			}
		}
		mStatusLabel.setText(getResourceString(status));
		getState().setDistinguishedName(name);
	}

}
