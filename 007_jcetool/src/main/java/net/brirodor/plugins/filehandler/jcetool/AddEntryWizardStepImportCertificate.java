package net.brirodor.plugins.filehandler.jcetool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.CertificateFactory;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Logger;

/**
 * Wizard step where the user chooses a file holding an X.509 certificate, PEM or DER encoded.
 * The wizard state holds the certificate only while the file can be read as one.
 */
public class AddEntryWizardStepImportCertificate extends AddEntryWizardStepBase {

	/** Logger for this class. */
	private static final Logger LOGGER = Logger.getLogger(AddEntryWizardStepImportCertificate.class);

	/** Name. */
	public static final String NAME = "ImportCertificate"; //$NON-NLS-1$

	/** Serial version UID. */
	private static final long serialVersionUID = 7406392175546036212L;

	/** Edit control holding the file name. */
	private JTextField mFileEdit;

	/** Label telling whether the file holds a certificate. */
	private JLabel mStatusLabel;

	/**
	 * Constructs wizard step.
	 * 
	 * @param state
	 *            shared state for this task.
	 */
	public AddEntryWizardStepImportCertificate(AddEntryWizardState state) {
		super(NAME, state);
	}

	protected final Component createUI() {
		mFileEdit = new JTextField("", 30); //$NON-NLS-1$
		mFileEdit.getDocument().addDocumentListener(new DocumentModifiedAdapter() {

			@Override
			public void modifiedUpdate() {
				updateCertificate();
			}
		});
		mStatusLabel = new JLabel(getResourceString("status.empty")); //$NON-NLS-1$
		return createFileBox(mFileEdit, getResourceString("label.file"), getResourceString("btn.browse"), //$NON-NLS-1$ //$NON-NLS-2$
				mStatusLabel);
	}

	@Override
	protected void doNotifyStarted() {
		super.doNotifyStarted();
		updateCertificate();
	}

	@Override
	protected void doNotifyAborted() {
		super.doNotifyAborted();
		getState().setCertInfo(null);
	}

	/**
	 * @param file
	 *            the file to read the certificate from.
	 */
	public final void setFile(File file) {
		mFileEdit.setText(file.getPath());
	}

	/**
	 * Builds a row with the file name and a button that lets the user choose the file, above a
	 * status line.
	 */
	static Component createFileBox(final JTextField fileEdit, String fileLabel, String browseText,
			Component statusLabel) {
		JButton browseBtn = new JButton(browseText);
		browseBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser(fileEdit.getText());
				if (chooser.showOpenDialog(fileEdit) == JFileChooser.APPROVE_OPTION) {
					fileEdit.setText(chooser.getSelectedFile().getPath());
				}
			}
		});
		Box fileBox = Box.createHorizontalBox();
		fileBox.add(new JLabel(fileLabel));
		fileBox.add(Box.createHorizontalStrut(5));
		fileBox.add(fileEdit);
		fileBox.add(Box.createHorizontalStrut(5));
		fileBox.add(browseBtn);

		Box statusBox = Box.createHorizontalBox();
		statusBox.add(statusLabel);
		statusBox.add(Box.createHorizontalGlue());

		Box box = Box.createVerticalBox();
		box.add(fileBox);
		box.add(Box.createVerticalStrut(10));
		box.add(statusBox);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(box, BorderLayout.NORTH);
		return panel;
	}

	/**
	 * Reads the certificate from the file named in the edit control.
	 */
	private void updateCertificate() {
		String fileName = mFileEdit.getText().trim();
		KeyStoreCertInfo certInfo = null;
		String status = "status.empty"; //$NON-NLS-1$
		if (fileName.length() > 0) {
			status = "status.invalid"; //$NON-NLS-1$
			try (InputStream in = new FileInputStream(fileName)) {
				// reads DER and PEM encoded certificates
				certInfo = new KeyStoreCertInfo(CertificateFactory.getInstance("X.509").generateCertificate(in)); //$NON-NLS-1$
				status = "status.valid"; //$NON-NLS-1$
			} catch (Exception e) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("no certificate in '" + fileName + "': " + ExceptionTool.getMessageOf(e)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		mStatusLabel.setText(getResourceString(status));
		getState().setCertInfo(certInfo);
	}

}
