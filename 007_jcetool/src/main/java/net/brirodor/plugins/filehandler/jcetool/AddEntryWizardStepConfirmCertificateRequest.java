/*
 * Shows the public key, subject, subject alternative names and challenge password of the
 * certificate request held in the shared wizard state in read-only fields, plus a check box for
 * taking over the request's names. The fields are created in createUI and filled in
 * doNotifyStarted, which clears them, reloads them from the request and then calls
 * updateConfirmation. updateConfirmation also runs on every toggle click and writes the
 * confirmation to the shared state. It also writes the request's names there, either as the names
 * to use or only as suggestions. On abort, all of these state values are reset to null.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.security.auth.x500.X500Principal;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.security.AlternativeName;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.PKCS10CertificateRequest;
import net.brirodor.util.Logger;

/**
 * Wizard step showing a certificate request and asking whether the names from
 * the request shall be used.
 */
public class AddEntryWizardStepConfirmCertificateRequest extends
		AddEntryWizardStepBase {

	/** Logger for this class. */
	private static final Logger LOGGER = Logger
			.getLogger(AddEntryWizardStepConfirmCertificateRequest.class);

	/** Name. */
	public static final String NAME = "ConfirmCertificateRequest"; //$NON-NLS-1$

	/** Serial version UID. */
	private static final long serialVersionUID = 2485624146424234445L;

	/** Edit control holding the public key information. */
	private JTextField mPublicKeyInformationEdit;

	/** Edit control holding the distinguished name. */
	private JTextArea mDistinguishedNameEdit;

	/** Edit control holding the subject alternative name section of the request. */
	private JTextField mAlternativeNameEmailEdit;

	/** Edit control holding the subject alternative name section of the request. */
	private JTextField mAlternativeNameDNSNameEdit;

	/** Edit control holding the subject alternative name section of the request. */
	private JTextArea mAlternativeNameDirNameEdit;

	/** Edit control holding the subject alternative name section of the request. */
	private JTextField mAlternativeNameURIEdit;

	/** Edit control holding the challenge password. */
	private JTextField mChallengePasswordEdit;

	/** Toggle to control whether the request data will be used. */
	private JCheckBox mConfirmationTgl;

	/**
	 * Constructs wizard step.
	 * 
	 * @param state
	 *            shared state for this task.
	 */
	public AddEntryWizardStepConfirmCertificateRequest(
			AddEntryWizardState state) {
		super(NAME, state);
	}

	protected final Component createUI() {
		// One monospaced plain 12-point font and a text cursor are shared by every value field, so
		// the read-only values look like text that can be selected.
		Font font = Font.decode("Monospaced-PLAIN-12"); //$NON-NLS-1$
		Cursor cursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
		// All fields share a preferred width of 15 columns. The two text areas get 5 and 3 rows
		// and wrap lines because distinguished names can be long.
		int columnCount = 15;

		mDistinguishedNameEdit = new JTextArea("", 5, columnCount); //$NON-NLS-1$
		mDistinguishedNameEdit.setLineWrap(true);
		mDistinguishedNameEdit.setEditable(false);
		mDistinguishedNameEdit.setFont(font);
		mDistinguishedNameEdit.setCursor(cursor);
		// The background of this non-editable text area is reused for the text fields below so all
		// read-only values look alike.
		Color bgColor = mDistinguishedNameEdit.getBackground();

		mPublicKeyInformationEdit = new JTextField("", columnCount); //$NON-NLS-1$
		mPublicKeyInformationEdit.setEditable(false);
		mPublicKeyInformationEdit.setFont(font);
		mPublicKeyInformationEdit.setCursor(cursor);
		mPublicKeyInformationEdit.setBackground(bgColor);

		mAlternativeNameEmailEdit = new JTextField("", columnCount); //$NON-NLS-1$
		mAlternativeNameEmailEdit.setEditable(false);
		mAlternativeNameEmailEdit.setFont(font);
		mAlternativeNameEmailEdit.setCursor(cursor);
		mAlternativeNameEmailEdit.setBackground(bgColor);

		mAlternativeNameDNSNameEdit = new JTextField("", columnCount); //$NON-NLS-1$
		mAlternativeNameDNSNameEdit.setEditable(false);
		mAlternativeNameDNSNameEdit.setFont(font);
		mAlternativeNameDNSNameEdit.setCursor(cursor);
		mAlternativeNameDNSNameEdit.setBackground(bgColor);

		mAlternativeNameDirNameEdit = new JTextArea("", 3, columnCount); //$NON-NLS-1$
		mAlternativeNameDirNameEdit.setLineWrap(true);
		mAlternativeNameDirNameEdit.setEditable(false);
		mAlternativeNameDirNameEdit.setFont(font);
		mAlternativeNameDirNameEdit.setCursor(cursor);

		mAlternativeNameURIEdit = new JTextField("", columnCount); //$NON-NLS-1$
		mAlternativeNameURIEdit.setEditable(false);
		mAlternativeNameURIEdit.setFont(font);
		mAlternativeNameURIEdit.setCursor(cursor);
		mAlternativeNameURIEdit.setBackground(bgColor);

		mChallengePasswordEdit = new JTextField("", columnCount); //$NON-NLS-1$
		mChallengePasswordEdit.setEditable(false);
		mChallengePasswordEdit.setFont(font);
		mChallengePasswordEdit.setCursor(cursor);
		mChallengePasswordEdit.setBackground(mDistinguishedNameEdit
				.getBackground());

		mConfirmationTgl = new JCheckBox(
				getResourceString("confirm.using-name-from-request")); //$NON-NLS-1$
		mConfirmationTgl.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updateConfirmation();
			}
		});

		// Labels and value components are paired by index, eight of each. The alternative name
		// label is paired with an empty JLabel, so it acts as a heading row for the four
		// alternative name fields that follow it.
		JPanel fieldsPanel = GridLayoutTool.createGridPanel(
				new Component[] {
						new JLabel(getResourceString("label.key")), //$NON-NLS-1$
						new JLabel(getResourceString("label.name")), //$NON-NLS-1$
						new JLabel(getResourceString("label.alt-name")),
						new JLabel(getResourceString("label.alt-name.email")), //$NON-NLS-1$
						new JLabel(getResourceString("label.alt-name.dns")), //$NON-NLS-1$
						new JLabel(getResourceString("label.alt-name.x500")), //$NON-NLS-1$
						new JLabel(getResourceString("label.alt-name.uri")), //$NON-NLS-1$
						new JLabel(getResourceString("label.password")) }, //$NON-NLS-1$
				new Component[] { mPublicKeyInformationEdit,
						new JScrollPane(mDistinguishedNameEdit), new JLabel(),
						mAlternativeNameEmailEdit, mAlternativeNameDNSNameEdit,
						new JScrollPane(mAlternativeNameDirNameEdit),
						mAlternativeNameURIEdit, mChallengePasswordEdit }, false);
		fieldsPanel.setBorder(new TitledBorder(
				getResourceString("group.request"))); //$NON-NLS-1$

		Box confirmationBox = Box.createHorizontalBox();
		confirmationBox.add(mConfirmationTgl);
		confirmationBox.add(Box.createHorizontalGlue());

		Box box = Box.createVerticalBox();
		box.add(fieldsPanel);
		box.add(Box.createVerticalStrut(5));
		box.add(confirmationBox);

		return box;
	}

	@Override
	protected void doNotifyStarted() {
		super.doNotifyStarted();

		// start with empty certificate request and disabled confirmation toggle

		mPublicKeyInformationEdit.setText(null);
		mDistinguishedNameEdit.setText(null);
		mAlternativeNameEmailEdit.setText(null);
		mAlternativeNameDNSNameEdit.setText(null);
		mAlternativeNameDirNameEdit.setText(null);
		mAlternativeNameURIEdit.setText(null);
		mChallengePasswordEdit.setText(null);
		// The toggle is enabled again only after every field has been filled without an exception,
		// so a request that cannot be read cannot be confirmed.
		mConfirmationTgl.setEnabled(false);

		try {
			// get the certificate request and set it into edit controls

			PKCS10CertificateRequest request = getState()
					.getCertificateRequest();
			// createPublicKey, getSubject and the other request accessors may throw. Any exception
			// jumps to the catch, and the fields after the failing one stay empty.
			mPublicKeyInformationEdit.setText(CertificateInspectionTool
					.getKeyDescription(request.createPublicKey()));
			mDistinguishedNameEdit.setText(request.getSubject().toString());

			// The alternative name section is optional; without it, the four alternative name
			// fields stay cleared. The directory name and URI are null-checked before toString,
			// while email and DNS are passed as they are.
			AlternativeName alternativeName = request.getAlternativeName();
			if (alternativeName != null) {
				mAlternativeNameEmailEdit.setText(alternativeName.getEmail());
				mAlternativeNameDNSNameEdit.setText(alternativeName.getDNS());
				if (alternativeName.getDN() != null) {
					mAlternativeNameDirNameEdit.setText(alternativeName
							.getDN().toString());
				}
				if (alternativeName.getURI() != null) {
					mAlternativeNameURIEdit.setText(alternativeName.getURI()
							.toString());
				}
			}
			mChallengePasswordEdit.setText(request.getChallengePassword());

			// finally allow confirmation
			mConfirmationTgl.setEnabled(true);

		} catch (Exception e) {
			// A failure is only logged and leaves the toggle disabled. updateConfirmation still
			// runs below, so the state matches whatever selection the toggle currently has.
			LOGGER.warn("error setting certificate request into viewer", e); //$NON-NLS-1$
		}
		// Syncs the state with the toggle even if the user never clicks it, for example when the
		// step is re-entered with the toggle still selected from an earlier visit.
		updateConfirmation();
	}

	@Override
	protected void doNotifyAborted() {
		// Clearing both the chosen and the suggested names keeps later steps from picking up names
		// from a request the user backed out of.
		super.doNotifyAborted();

		// leave without data
		getState().setConfirmation(null);
		getState().setDistinguishedName(null);
		getState().setSuggestedDistinguishedName(null);
		getState().setDesireAlternativeName(null);
		getState().setAlternativeName(null);
		getState().setSuggestedAlternativeName(null);
	}

	/**
	 * Update state when confirmation is changed.
	 */
	private void updateConfirmation() {
		boolean confirmed = mConfirmationTgl.isSelected();
		getState().setConfirmation(confirmed);

		// The subject and alternative name are read from the request again on each call rather
		// than taken from the fields, so the state gets the parsed objects, not their text.
		X500Principal name = getState().getCertificateRequest().getSubject();
		AlternativeName alternativeName = getState().getCertificateRequest()
				.getAlternativeName();
		// This flag is true whenever the request carries alternative names, whether or not the
		// user confirms.
		getState().setDesireAlternativeName(alternativeName != null);

		// If confirmed, the request's names become the fixed values and the suggestions are
		// cleared. Otherwise the fixed values are cleared and the request's names are offered only
		// as suggestions. For example, unchecked with subject CN=a gives distinguished name null
		// and suggested distinguished name CN=a.
		if (confirmed) {
			getState().setDistinguishedName(name);
			getState().setSuggestedDistinguishedName(null);
			getState().setAlternativeName(alternativeName);
			getState().setSuggestedAlternativeName(null);

		} else {
			getState().setDistinguishedName(null);
			getState().setSuggestedDistinguishedName(name);
			getState().setAlternativeName(null);
			getState().setSuggestedAlternativeName(alternativeName);
		}
	}

}
