/*
 * A wizard step where the user pastes a PEM-encoded PKCS#10 certificate request into a text area.
 * Each edit re-runs a check that turns the text into DER bytes, parses the request, tests that it
 * is well-formed and verifies its signature with the provider held in the shared wizard state. The
 * result goes back to that state as the accepted request or null, and a status label shows one of
 * three resource messages for empty, invalid or valid input. Starting the step repeats the check
 * for any text already present, and aborting clears the stored request.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.JTextFieldHint;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.PKCS10CertificateRequest;
import net.brirodor.util.Base64Tool;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Logger;
import net.brirodor.util.StringTool;

public class AddEntryWizardStepImportCertificateRequest extends
		AddEntryWizardStepBase {

	//
	// CONSTANTS
	//

	public static final String NAME = "ImportCertificateRequest";

	private static final Logger logger = Logger
			.getLogger(AddEntryWizardStepImportCertificateRequest.class);
	private static final long serialVersionUID = -546665113190029201L;

	//
	// MEMBERS
	//

	private String mStatusMsgEmpty;
	private String mStatusMsgInvalid;
	private String mStatusMsgValid;
	private JTextArea mCertReqPEMEdit;
	private JLabel mCertReqStatusLabel;

	//
	// PUBLIC INTERFACE: Constructors
	//

	public AddEntryWizardStepImportCertificateRequest(
			AddEntryWizardState inWizardState) {

		super(NAME, inWizardState);
	}

	//
	// PROTECTED INTERFACE
	//

	/* @Override */
	protected final Component createUI() {

		// fetch status messages
		mStatusMsgEmpty = getResourceString("status.empty");
		mStatusMsgInvalid = getResourceString("status.invalid");
		mStatusMsgValid = getResourceString("status.valid");

		// create UI

		mCertReqPEMEdit = new JTextArea("", 20, 66);
		// A monospaced font keeps the fixed-width Base64 lines of pasted PEM text aligned.
		mCertReqPEMEdit.setFont(Font.decode("Monospaced-PLAIN-12"));
		// update OK status as user types edits
		mCertReqPEMEdit.getDocument().addDocumentListener(
				new DocumentModifiedAdapter() {

					/* @Override */
					public void modifiedUpdate() {

						// Each document change reported by the adapter runs the full validation,
						// so the wizard state follows the text as it is typed.
						updateStatus();
					}
				});

		// create hint
		String certFormatPem = CertificateInspectionTool.formatPEM(
				"dummy certificate request without valid content".getBytes(),
				"CERTIFICATE REQUEST");
		// The first line break becomes a break, an ellipsis line and another break, and the second
		// becomes a plain break. The hint is rendered as HTML, where any raw newlines left over
		// only act as spaces.
		certFormatPem = StringTool.replaceOnce(certFormatPem, "\n",
				"<br>...<br>");
		certFormatPem = StringTool.replaceOnce(certFormatPem, "\n", "<br>");
		String certFormatHint = "<html><body>" + certFormatPem
				+ "</body></html>";
		JTextFieldHint certReqPemHint = new JTextFieldHint(certFormatHint,
				mCertReqPEMEdit, JTextFieldHint.ShowMode.ALWAYS);
		certReqPemHint.setVerticalAlignment(SwingConstants.TOP);
		certReqPemHint.changeAlpha(0.5f);
		certReqPemHint.changeFontStyle(Font.ITALIC);

		// create status display
		mCertReqStatusLabel = new JLabel(mStatusMsgEmpty);

		// bottom info line
		Box infoBox = Box.createHorizontalBox();
		infoBox.add(mCertReqStatusLabel);
		infoBox.add(Box.createHorizontalGlue());

		// build UI
		Box box = Box.createVerticalBox();
		box.add(new JScrollPane(mCertReqPEMEdit));
		box.add(Box.createVerticalStrut(10));
		box.add(infoBox);

		return box;
	}

	/* @Override */
	protected void doNotifyStarted() {

		super.doNotifyStarted();
		updateStatus();
	}

	/* @Override */
	protected void doNotifyAborted() {

		super.doNotifyAborted();
		// Leaving this step backwards must not leave a request from it in the shared state.
		getState().setCertificateRequest(null);
	}

	//
	// PRIVATE INTERFACE
	//

	private void updateStatus() {

		// Trimming makes whitespace-only text count as empty and lets the marker checks below see
		// the first and last real characters.
		String certReqPEMText = mCertReqPEMEdit.getText().trim();
		if (certReqPEMText.length() > 0) {
			// try decoding PEM data to DER byte array
			// and certificate request and validated certificate request
			PKCS10CertificateRequest certRequest = null;
			// The status starts as invalid and only full verification raises it to valid. Text
			// that does not begin and end with "--" and is not longer than 20 characters after
			// trimming skips decoding and is reported invalid.
			String statusMsg = mStatusMsgInvalid;
			// basic PEM checks
			if (certReqPEMText.startsWith("--")
					&& certReqPEMText.endsWith("--")
					&& certReqPEMText.length() > 20) {
				try {
					// The Base64 unwrapping works on bytes, so the text is first encoded as UTF-8.
					// The flush is needed because the writer buffers characters, and without it
					// toByteArray could return fewer bytes than were written.
					ByteArrayOutputStream certReqPEMBytesAppendable = new ByteArrayOutputStream();
					OutputStreamWriter certReqPEMCharsAppendable = new OutputStreamWriter(
							certReqPEMBytesAppendable, "UTF-8");
					certReqPEMCharsAppendable.write(certReqPEMText);
					certReqPEMCharsAppendable.flush();
					byte[] derArray = Base64Tool
							.unwrapMarkerDelimitedBase64Blocks(certReqPEMBytesAppendable.toByteArray());
					// create PKCS#10 request
					PKCS10CertificateRequest decodedCertRequest = new PKCS10CertificateRequest(
							derArray);
					// check well-formedness
					if (decodedCertRequest.isWellFormed()) {
						// check signature on certificate request
						// (proof that entity possesses private key and accepts
						// enrolment)
						if (decodedCertRequest.verify(getState().getProvider())) {
							// The request is accepted only if it is both well-formed and its
							// signature verifies with the provider stored in the wizard state.
							certRequest = decodedCertRequest;
							// update status message
							statusMsg = mStatusMsgValid;
						}
					}
				}

				catch (Exception anyException) {
					// Any failure in decoding, parsing or verifying is treated as invalid input:
					// the request stays null and the status stays invalid. The cause is logged
					// only at debug level.
					if (logger.isDebugEnabled())
						logger.debug("invalid certificate request: "
								+ ExceptionTool.getMessageOf(anyException));
				}
			}

			// update model and status display
			getState().setCertificateRequest(certRequest);
			// Invalid text also writes null, which replaces any request accepted earlier.
			mCertReqStatusLabel.setText(statusMsg);
		} else {
			// Empty text clears the request and shows the empty-state message rather than the
			// invalid one.
			getState().setCertificateRequest(null);
			mCertReqStatusLabel.setText(mStatusMsgEmpty);
		}
	}
}
