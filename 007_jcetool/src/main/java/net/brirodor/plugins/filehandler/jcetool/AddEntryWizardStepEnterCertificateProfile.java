/*
 * Builds the wizard page where the user sets up the certificate to be generated for a new keystore
 * entry, and keeps a CertificateProfile in the shared wizard state in step with that page.
 * createUI lays out two titled groups: signer details with the serial number, and a set of
 * extension checkboxes. It wires three listeners to the controls so that any edit leads to
 * updateProfile, and toggles also lead to updateEnabledStates first. updateProfile rebuilds the
 * whole profile from the current widget values on each call and stores it only when it is valid,
 * otherwise null. doNotifyStarted republishes the profile when the step is entered, and
 * doNotifyAborted clears it.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.security.auth.x500.X500Principal;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JTextFieldHint;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.CertificateProfile;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.util.Logger;
import net.brirodor.util.Pair;

/**
 * Wizard step for adding new keystore entries. Collects the settings for the certificate to be generated
 */
public class AddEntryWizardStepEnterCertificateProfile extends AddEntryWizardStepBase
{
  /**
   * Step identifier handed to the base class constructor.
   */
  public static final String NAME = "EnterCertificateProfile";

  /**
   * Used only to report a failure while reading the signer certificate details in createUI.
   */
  private final static Logger LOG = Logger.getLogger(AddEntryWizardStepEnterCertificateProfile.class);

  
  private static final long serialVersionUID = 3353067729060171906L;

  /**
   * Supplies the grouping separator character for the spinners built in createUI; the editor is
   * used for nothing else here.
   */
  private final JceKeyStoreEditor mEditor;
  
  /**
   * Filled from the radio box built in createUI, in argument order MD5, SHA-1, SHA-256;
   * updateProfile turns the selected one back into the matching hash name.
   */
  private JRadioButton mSignatureHashMD5Btn;
  private JRadioButton mSignatureHashSHA1Btn;
  private JRadioButton mSignatureHashSHA256Btn;
  
  /**
   * Holds a Long from 1 to Long.MAX_VALUE; updateProfile converts it to a BigInteger serial.
   */
  private JSpinner mSerialNumberEdit;
  
  /**
   * The add toggle of each extension group gates the enabled state of that group's other controls,
   * as set in updateEnabledStates.
   */
  private JCheckBox mAddBasicConstraintsTgl;
  private JCheckBox mSetBasicConstraintsCriticalTgl;
  private JCheckBox mBasicConstraintsIsCATgl;
  private JCheckBox mBasicConstraintsPathLengthTgl;
  /**
   * Spinner from 0 to 10, enabled only while both the basic constraints toggle and the path length
   * toggle are selected.
   */
  private JSpinner mBasicConstraintsPathLengthEdit;
  
  /**
   * Each key identifier has its own add and critical pair; the two pairs are independent of each
   * other.
   */
  private JCheckBox mAddSubjectKeyIdentifierTgl;
  private JCheckBox mSetSubjectKeyIdentifierCriticalTgl;

  private JCheckBox mAddAuthorityKeyIdentifierTgl;
  private JCheckBox mSetAuthorityKeyIdentifierCriticalTgl;
  
  /**
   * The add toggle enables the critical flag and the nine usage bits below it.
   */
  private JCheckBox mAddBasicKeyUsageTgl;
  private JCheckBox mSetBasicKeyUsageCriticalTgl;
  private JCheckBox mBasicKeyUsageDigitalSignatureTgl;
  private JCheckBox mBasicKeyUsageNonRepudiationTgl;
  private JCheckBox mBasicKeyUsageKeyEnciphermentTgl;
  private JCheckBox mBasicKeyUsageDataEnciphermentTgl;
  private JCheckBox mBasicKeyUsageKeyAgreementTgl;
  private JCheckBox mBasicKeyUsageKeyCertSignTgl;
  private JCheckBox mBasicKeyUsageCRLSignTgl;
  private JCheckBox mBasicKeyUsageEncipherOnlyTgl;
  private JCheckBox mBasicKeyUsageDecipherOnlyTgl;
  
  /**
   * The add toggle enables the critical flag and the six purpose boxes below it.
   */
  private JCheckBox mAddExtendedKeyUsageTgl;
  private JCheckBox mSetExtendedKeyUsageCriticalTgl;
  private JCheckBox mExtendedKeyUsageServerAuthTgl;
  private JCheckBox mExtendedKeyUsageClientAuthTgl;
  private JCheckBox mExtendedKeyUsageCodeSigningTgl;
  private JCheckBox mExtendedKeyUsageEmailProtectionTgl;
  private JCheckBox mExtendedKeyUsageTimeStampingTgl;
  private JCheckBox mExtendedKeyUsageOCSPSigningTgl;
  
  /**
   * The text field holds a URI string that updateProfile parses only while the add toggle is
   * selected.
   */
  private JCheckBox mAddCRLDistributionPointTgl;
  private JCheckBox mSetCRLDistributionPointCriticalTgl;
  private JTextField mCRLDistributionPointEdit;
  
  /**
   * Same pattern as the CRL group: add toggle, critical flag and a URI text field parsed only
   * while added.
   */
  private JCheckBox mAddOCSPResponderLocationTgl;
  private JCheckBox mSetOCSPResponderLocationCriticalTgl;
  private JTextField mOCSPResponderLocationEdit;
  
  /**
   * Only stores the state and the editor; no widgets exist until createUI runs, so the fields
   * above are null before then.
   */
  public AddEntryWizardStepEnterCertificateProfile(AddEntryWizardState state, JceKeyStoreEditor editor)
  {
    super(NAME, state);
    
    mEditor = editor;
  }
  
  @Override
  protected final Component createUI()
  {
    // Shared by every checkbox and radio button: the enabled states are refreshed first so they
    // match the new selection, then the profile is rebuilt.
    final ActionListener toggleListener = new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        updateEnabledStates();
        updateProfile();
      }
    };

    // Used for the spinners, whose changes never alter which controls are enabled, so only the
    // profile is rebuilt.
    final ChangeListener changeListener = new ChangeListener()
    {
      @Override
      public void stateChanged(ChangeEvent event)
      {
        updateProfile();
      }
    };
    
    // Attached to both text field documents so each typed or deleted character rebuilds the
    // profile.
    final DocumentModifiedAdapter documentModifiedAdapter = new DocumentModifiedAdapter()
    {
      @Override
      public void modifiedUpdate()
      {
        updateProfile();
      }
    };
    
    
    // certificate attributes

    String signerName = "[undefined]";
    // Placeholders stay on screen if there is no start entry, its key is still locked, it is a
    // secret key entry, or reading fails.
    String signerKeyAlgorithm = "[undefined]";
    
    KeyStoreEntryInfo startEntry = getState().getStartEntry();
    // The private key algorithm can only be read from unlocked key info, so a locked entry keeps
    // the placeholders.
    if (startEntry != null && startEntry.isKeyInfoUnlocked())
    { 
      try
      {
        // A secret key entry has no certificate chain, so the chain lookup below is skipped for
        // it.
        if (!startEntry.isSecretKeyEntry())
        {
          // Element 0 of the chain is taken as the signer's own certificate; its subject DN is
          // shortened for display.
          X500Principal subject = startEntry.getChainInfo()[0].getX509Certificate().getSubjectX500Principal();
          signerName = CertificateInspectionTool.getCompactDN(subject.toString());
          signerKeyAlgorithm = startEntry.getUnlockedKeyInfo().getPrivateKey().getAlgorithm();
        }
      }
      catch (Exception ex)
      {
        // Any failure, such as an empty chain, is logged and the placeholders are kept so the page
        // can still be built.
        LOG.warn("unexpected error when accessing certificate info", ex);
      }
    }
    
    JLabel signerNameTitleLbl = new JLabel(getResourceString("label.sign-by"));
    JLabel signerNameLbl = new JLabel(signerName);

    JLabel signerKeyAlgorithmTitleLbl = new JLabel(getResourceString("label.signature"));
    // The signer key algorithm is inserted into the localized message as argument 0.
    JLabel signerKeyAlgorithmNameLbl = new JLabel(getResourceMessage("label.signature.with").format(new Object[] { signerKeyAlgorithm }));

    // signature hash algorithm
    
    Pair<JRadioButton[], Box> signatureHashTgl = createRadioButtonBox(false,
        toggleListener, false,
        "MD5", "SHA-1", "SHA-256");
    
    // The array follows the order of the names passed above, so index 0 is MD5, 1 is SHA-1 and 2
    // is SHA-256.
    JRadioButton[] radioBtns = signatureHashTgl.getFirst();
    mSignatureHashMD5Btn = radioBtns[0];
    mSignatureHashSHA1Btn = radioBtns[1];
    mSignatureHashSHA256Btn = radioBtns[2];
    
    Box signatureHashTglBox = signatureHashTgl.getSecond();
    // The key algorithm label is appended after the hash choices in the same box, so the row reads
    // as hash choice followed by key algorithm.
    signatureHashTglBox.add(Box.createHorizontalStrut(10));
    signatureHashTglBox.add(signerKeyAlgorithmNameLbl);

    // serial number
    
    char grouping = mEditor.getGroupChar();

    JLabel serialNumberTitle = new JLabel(getResourceString("label.serial-number"));

    // Starts at 1 with bounds 1 and Long.MAX_VALUE, using the editor's grouping separator for
    // display.
    mSerialNumberEdit = createIntervalSpinner(grouping, 1, 1, Long.MAX_VALUE);
    mSerialNumberEdit.addChangeListener(changeListener);

    JButton serialNumberBtn = new JButton(getResourceString("btn.serial-number"));
    // One generator per createUI call, reused by every click of the random serial button.
    final SecureRandom random = new SecureRandom(); 
    serialNumberBtn.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        // Eight random bytes are read as a signed 64-bit two's-complement number, and abs drops
        // the sign before longValue; for example, bytes all 0xFF give -1, then 1.
        byte[] newRandom = new byte[8];
        random.nextBytes(newRandom);
        
        BigInteger rndInt = new BigInteger(newRandom);
        mSerialNumberEdit.setValue(Long.valueOf(rndInt.abs().longValue()));
      }
    });

    Box serialNumberBox = Box.createHorizontalBox();
    serialNumberBox.add(mSerialNumberEdit);
    serialNumberBox.add(Box.createHorizontalStrut(5));
    serialNumberBox.add(serialNumberBtn);
    
    // --------------------------------
    
    JPanel caSettingsPnl = GridLayoutTool.createGridPanel(
        new Component[] { signerNameTitleLbl, serialNumberTitle, signerKeyAlgorithmTitleLbl },
        new Component[] { signerNameLbl, serialNumberBox, signatureHashTglBox },
        false);
    // The three labels in the first array sit beside the three value components in the second,
    // giving signer, serial and signature rows.
    caSettingsPnl.setBorder(new TitledBorder(getResourceString("group.ca-settings")));
    
    // extensions
    
    String tglCriticalLabel = getResourceString("ext.critical");

    // basic constraints
    
    mAddBasicConstraintsTgl = new JCheckBox(getResourceString("ext.basic-constraints"));
    // The same localized critical label string is reused for every extension's critical checkbox.
    mSetBasicConstraintsCriticalTgl = new JCheckBox(tglCriticalLabel);

    mBasicConstraintsIsCATgl = new JCheckBox(getResourceString("ext.basic-constraints.ca"));
    mBasicConstraintsPathLengthTgl = new JCheckBox(getResourceString("ext.basic-constraints.path-len"));
    // Path length starts at 0 and is limited to 0 through 10.
    mBasicConstraintsPathLengthEdit = createIntervalSpinner(grouping, 0, 0, 10);

    mAddBasicConstraintsTgl.addActionListener(toggleListener);
    mSetBasicConstraintsCriticalTgl.addActionListener(toggleListener);
    mBasicConstraintsIsCATgl.addActionListener(toggleListener);
    mBasicConstraintsPathLengthTgl.addActionListener(toggleListener);
    // Only the profile needs refreshing for a spinner change; enabled states depend on checkboxes
    // alone.
    mBasicConstraintsPathLengthEdit.addChangeListener(changeListener);

    // basic constraints row
    Box basicConstraintsRow = Box.createHorizontalBox();
    basicConstraintsRow.add(mAddBasicConstraintsTgl);
    basicConstraintsRow.add(mSetBasicConstraintsCriticalTgl);
    basicConstraintsRow.add(mBasicConstraintsIsCATgl);
    basicConstraintsRow.add(mBasicConstraintsPathLengthTgl);
    basicConstraintsRow.add(mBasicConstraintsPathLengthEdit);
    
    // key identifiers
    
    JLabel keyIdentifierAddLbl = new JLabel(getResourceString("ext.add-key-id"));
    mAddSubjectKeyIdentifierTgl = new JCheckBox(getResourceString("ext.subj-key-id"));
    mSetSubjectKeyIdentifierCriticalTgl = new JCheckBox(tglCriticalLabel);
    mAddAuthorityKeyIdentifierTgl = new JCheckBox(getResourceString("ext.auth-key-id"));
    mSetAuthorityKeyIdentifierCriticalTgl = new JCheckBox(tglCriticalLabel);

    mAddSubjectKeyIdentifierTgl.addActionListener(toggleListener);
    mSetSubjectKeyIdentifierCriticalTgl.addActionListener(toggleListener);
    mAddAuthorityKeyIdentifierTgl.addActionListener(toggleListener);
    mSetAuthorityKeyIdentifierCriticalTgl.addActionListener(toggleListener);

    Box keyIdentifierRow = Box.createHorizontalBox();
    keyIdentifierRow.add(keyIdentifierAddLbl);
    keyIdentifierRow.add(mAddSubjectKeyIdentifierTgl);
    keyIdentifierRow.add(mSetSubjectKeyIdentifierCriticalTgl);
    keyIdentifierRow.add(Box.createHorizontalStrut(10));
    keyIdentifierRow.add(mAddAuthorityKeyIdentifierTgl);
    keyIdentifierRow.add(mSetAuthorityKeyIdentifierCriticalTgl);
    // Trailing glue pushes the key identifier controls to the left edge of the row.
    keyIdentifierRow.add(Box.createHorizontalGlue());

    // key usage
    
    mAddBasicKeyUsageTgl = new JCheckBox(getResourceString("ext.basic-key-usage"));
    mSetBasicKeyUsageCriticalTgl = new JCheckBox(tglCriticalLabel);

    mBasicKeyUsageDigitalSignatureTgl = new JCheckBox(getResourceString("ext.basic-key-usage.digitalSignature"));
    mBasicKeyUsageNonRepudiationTgl = new JCheckBox(getResourceString("ext.basic-key-usage.nonRepudiation"));
    mBasicKeyUsageKeyEnciphermentTgl = new JCheckBox(getResourceString("ext.basic-key-usage.keyEncipherment"));
    mBasicKeyUsageDataEnciphermentTgl = new JCheckBox(getResourceString("ext.basic-key-usage.dataEncipherment"));
    mBasicKeyUsageKeyAgreementTgl = new JCheckBox(getResourceString("ext.basic-key-usage.keyAgreement"));
    mBasicKeyUsageKeyCertSignTgl = new JCheckBox(getResourceString("ext.basic-key-usage.keyCertSign"));
    mBasicKeyUsageCRLSignTgl = new JCheckBox(getResourceString("ext.basic-key-usage.cRLSign"));
    mBasicKeyUsageEncipherOnlyTgl = new JCheckBox(getResourceString("ext.basic-key-usage.encipherOnly"));
    mBasicKeyUsageDecipherOnlyTgl = new JCheckBox(getResourceString("ext.basic-key-usage.decipherOnly"));

    mAddBasicKeyUsageTgl.addActionListener(toggleListener);
    mSetBasicKeyUsageCriticalTgl.addActionListener(toggleListener);
    mBasicKeyUsageDigitalSignatureTgl.addActionListener(toggleListener);
    mBasicKeyUsageNonRepudiationTgl.addActionListener(toggleListener);
    mBasicKeyUsageKeyEnciphermentTgl.addActionListener(toggleListener);
    mBasicKeyUsageDataEnciphermentTgl.addActionListener(toggleListener);
    mBasicKeyUsageKeyAgreementTgl.addActionListener(toggleListener);
    mBasicKeyUsageKeyCertSignTgl.addActionListener(toggleListener);
    mBasicKeyUsageCRLSignTgl.addActionListener(toggleListener);
    mBasicKeyUsageEncipherOnlyTgl.addActionListener(toggleListener);
    mBasicKeyUsageDecipherOnlyTgl.addActionListener(toggleListener);

    // basic key usage

    Box basicKeyUsageTopRow = Box.createHorizontalBox();
    basicKeyUsageTopRow.add(mAddBasicKeyUsageTgl);
    basicKeyUsageTopRow.add(mSetBasicKeyUsageCriticalTgl);
    
    Box basicKeyUsageRow1 = Box.createHorizontalBox();
    basicKeyUsageRow1.add(mBasicKeyUsageDigitalSignatureTgl);
    basicKeyUsageRow1.add(mBasicKeyUsageNonRepudiationTgl);
    basicKeyUsageRow1.add(mBasicKeyUsageKeyEnciphermentTgl);
    // Usage bits are split into three rows of three; the glue keeps each row left aligned.
    basicKeyUsageRow1.add(Box.createHorizontalGlue());

    Box basicKeyUsageRow2 = Box.createHorizontalBox();
    basicKeyUsageRow2.add(mBasicKeyUsageDataEnciphermentTgl);
    basicKeyUsageRow2.add(mBasicKeyUsageKeyAgreementTgl);
    basicKeyUsageRow2.add(mBasicKeyUsageKeyCertSignTgl);
    basicKeyUsageRow2.add(Box.createHorizontalGlue());
    
    Box basicKeyUsageRow3 = Box.createHorizontalBox();
    basicKeyUsageRow3.add(mBasicKeyUsageCRLSignTgl);
    basicKeyUsageRow3.add(mBasicKeyUsageEncipherOnlyTgl);
    basicKeyUsageRow3.add(mBasicKeyUsageDecipherOnlyTgl);
    basicKeyUsageRow3.add(Box.createHorizontalGlue());

    // extended key usage
    
    mAddExtendedKeyUsageTgl = new JCheckBox(getResourceString("ext.extended-key-usage"));
    mSetExtendedKeyUsageCriticalTgl = new JCheckBox(tglCriticalLabel);

    mExtendedKeyUsageServerAuthTgl = new JCheckBox(getResourceString("ext.extended-key-usage.serverAuth"));
    mExtendedKeyUsageClientAuthTgl = new JCheckBox(getResourceString("ext.extended-key-usage.clientAuth"));
    mExtendedKeyUsageCodeSigningTgl = new JCheckBox(getResourceString("ext.extended-key-usage.codeSigning"));
    mExtendedKeyUsageEmailProtectionTgl = new JCheckBox(getResourceString("ext.extended-key-usage.emailProtection"));
    mExtendedKeyUsageTimeStampingTgl = new JCheckBox(getResourceString("ext.extended-key-usage.timeStamping"));
    mExtendedKeyUsageOCSPSigningTgl = new JCheckBox(getResourceString("ext.extended-key-usage.oCSPSigning"));

    mAddExtendedKeyUsageTgl.addActionListener(toggleListener);
    mSetExtendedKeyUsageCriticalTgl.addActionListener(toggleListener);

    mExtendedKeyUsageServerAuthTgl.addActionListener(toggleListener);
    mExtendedKeyUsageClientAuthTgl.addActionListener(toggleListener);
    mExtendedKeyUsageCodeSigningTgl.addActionListener(toggleListener);
    mExtendedKeyUsageEmailProtectionTgl.addActionListener(toggleListener);
    mExtendedKeyUsageTimeStampingTgl.addActionListener(toggleListener);
    mExtendedKeyUsageOCSPSigningTgl.addActionListener(toggleListener);

    // extended key usage
    
    Box extKeyUsageTopRow = Box.createHorizontalBox();
    extKeyUsageTopRow.add(mAddExtendedKeyUsageTgl);
    extKeyUsageTopRow.add(mSetExtendedKeyUsageCriticalTgl);
    
    Box extKeyUsageRow1 = Box.createHorizontalBox();
    extKeyUsageRow1.add(mExtendedKeyUsageServerAuthTgl);
    extKeyUsageRow1.add(mExtendedKeyUsageClientAuthTgl);
    extKeyUsageRow1.add(Box.createHorizontalGlue());

    Box extKeyUsageRow2 = Box.createHorizontalBox();
    extKeyUsageRow2.add(mExtendedKeyUsageCodeSigningTgl);
    extKeyUsageRow2.add(mExtendedKeyUsageEmailProtectionTgl);
    extKeyUsageRow2.add(Box.createHorizontalGlue());

    Box extKeyUsageRow3 = Box.createHorizontalBox();
    extKeyUsageRow3.add(mExtendedKeyUsageTimeStampingTgl);
    extKeyUsageRow3.add(mExtendedKeyUsageOCSPSigningTgl);
    // Purposes are split into three rows of two, each left aligned by glue.
    extKeyUsageRow3.add(Box.createHorizontalGlue());

    // grid
    
    JPanel keyUsageMatrix = GridLayoutTool.createGridPanel(
        new Component[] { basicKeyUsageTopRow,
                          new JLabel(),
                          new JLabel(), 
                          extKeyUsageTopRow,
                          new JLabel(),
                          new JLabel() },
        new Component[] { basicKeyUsageRow1,
                          basicKeyUsageRow2,
                          basicKeyUsageRow3,
                          extKeyUsageRow1,
                          extKeyUsageRow2,
                          extKeyUsageRow3 },
        false);
    
    // Empty labels pad the first array of the grid above to six entries so it matches the six
    // usage rows, leaving blank slots beside the second and third rows of each usage group.
    keyUsageMatrix.setBorder(new TitledBorder(getResourceString("group.key.usage")));
    
    // CRL Distribution Points
    
    mAddCRLDistributionPointTgl = new JCheckBox(getResourceString("ext.crl-distr-point"));
    mSetCRLDistributionPointCriticalTgl = new JCheckBox(tglCriticalLabel);
    
    // Starts empty and 15 columns wide; an empty field gives a null location in updateProfile.
    mCRLDistributionPointEdit = new JTextField("", 15);
    // A hint helper is attached to the field and set to half alpha and italic style.
    JTextFieldHint hintObj = new JTextFieldHint(getResourceString("ext.crl-distr-point.hint"), mCRLDistributionPointEdit); 
    hintObj.changeAlpha(0.5f);
    hintObj.changeFontStyle(Font.ITALIC);

    mAddCRLDistributionPointTgl.addActionListener(toggleListener);
    mSetCRLDistributionPointCriticalTgl.addActionListener(toggleListener);
    // Listening on the document, not for actions, makes every edit rebuild the profile without
    // needing Enter.
    mCRLDistributionPointEdit.getDocument().addDocumentListener(documentModifiedAdapter);
    
    Box crlDistributionPointRow = Box.createHorizontalBox();
    // The add toggle is not in this row; it goes into the left column of the location grid, with
    // this row beside it.
    crlDistributionPointRow.add(mSetCRLDistributionPointCriticalTgl);
    crlDistributionPointRow.add(mCRLDistributionPointEdit);
    
    // OCSP Responder location
    
    mAddOCSPResponderLocationTgl = new JCheckBox(getResourceString("ext.ocsp-responder-location"));
    mSetOCSPResponderLocationCriticalTgl = new JCheckBox(tglCriticalLabel);
    
    mOCSPResponderLocationEdit = new JTextField("", 15);
    JTextFieldHint ocspHintObj = new JTextFieldHint(getResourceString("ext.ocsp-responder-location.hint"), mOCSPResponderLocationEdit); 
    ocspHintObj.changeAlpha(0.5f);
    ocspHintObj.changeFontStyle(Font.ITALIC);

    mAddOCSPResponderLocationTgl.addActionListener(toggleListener);
    mSetOCSPResponderLocationCriticalTgl.addActionListener(toggleListener);
    mOCSPResponderLocationEdit.getDocument().addDocumentListener(documentModifiedAdapter);
    
    Box ocspResponderLocationRow = Box.createHorizontalBox();
    ocspResponderLocationRow.add(mSetOCSPResponderLocationCriticalTgl);
    ocspResponderLocationRow.add(mOCSPResponderLocationEdit);

    // --------------------------------
    
    Box basicExtensionBox = Box.createVerticalBox();
    basicExtensionBox.add(basicConstraintsRow);
    basicExtensionBox.add(new JSeparator());
    basicExtensionBox.add(keyIdentifierRow);

    // Pairs each location add toggle with its row of critical flag and URI field.
    JPanel locationPnl = GridLayoutTool.createGridPanel(
        new Component[] { mAddCRLDistributionPointTgl, mAddOCSPResponderLocationTgl },
        new Component[] { crlDistributionPointRow, ocspResponderLocationRow },
        false);
    
    // Basic constraints and key identifiers go on top, the usage matrix in the middle and the
    // location grid at the bottom.
    JPanel extensionsPnl = new JPanel(new BorderLayout());
    extensionsPnl.add(basicExtensionBox, BorderLayout.NORTH);
    extensionsPnl.add(keyUsageMatrix, BorderLayout.CENTER);
    extensionsPnl.add(locationPnl, BorderLayout.SOUTH);
    extensionsPnl.setBorder(new TitledBorder(getResourceString("group.extensions")));

    // --------------------------------
    
    // put everything together in one part
      
    JPanel mainPnl = new JPanel(new BorderLayout());
    mainPnl.add(caSettingsPnl, BorderLayout.NORTH);
    mainPnl.add(extensionsPnl, BorderLayout.CENTER);

    // Sets the initial enabled states so dependent controls match their add toggles before the
    // page is first shown.
    updateEnabledStates();
    
    return mainPnl;
  }

  /**
   * Builds a Long spinner with step 1, so getValue yields a Long that updateProfile reads back
   * through Number.
   */
  protected final JSpinner createIntervalSpinner(char grouping, long initialValue, long min, long max)
  {
    final JSpinner spinner = new JSpinner(new SpinnerNumberModel(
        Long.valueOf(initialValue),
        Long.valueOf(min),
        Long.valueOf(max), 
        Long.valueOf(1L)));

    JComponent comp = spinner.getEditor();
    // A grouping char of 0 leaves the default format unchanged; other editors than NumberEditor
    // are also left alone.
    if (grouping != 0 && comp instanceof JSpinner.NumberEditor)
    {
      JSpinner.NumberEditor ed = (JSpinner.NumberEditor) comp;

      // getDecimalFormatSymbols returns a copy, so the changed symbols must be set back on the
      // format to take effect.
      DecimalFormat decFormat = ed.getFormat();
      DecimalFormatSymbols decFormatSym = decFormat.getDecimalFormatSymbols();
      decFormatSym.setGroupingSeparator(grouping);
      decFormat.setDecimalFormatSymbols(decFormatSym);
    }
    return spinner;
  }

  @Override
  protected void doNotifyStarted()
  {
    // Entering the step refreshes enabled states and republishes the profile, so the state
    // reflects the widgets even if it was cleared by an earlier abort.
    super.doNotifyStarted();
 
    updateEnabledStates();
    updateProfile();
  }

  @Override
  protected void doNotifyAborted()
  {
    super.doNotifyAborted();
    
    // Aborting removes any profile this step stored, so later code sees no certificate settings
    // from it.
    getState().setCertificateProfile(null);
  }

  /**
   * Only enabled flags change here; selections of disabled controls are kept and still read by
   * updateProfile.
   */
  private void updateEnabledStates()
  {
    // Basic Constraints
    boolean basicConstraintsTgl = mAddBasicConstraintsTgl.isSelected();
    mSetBasicConstraintsCriticalTgl.setEnabled(basicConstraintsTgl);
    mBasicConstraintsIsCATgl.setEnabled(basicConstraintsTgl);
    mBasicConstraintsPathLengthTgl.setEnabled(basicConstraintsTgl);
    // The path length spinner needs both its own toggle and the basic constraints add toggle.
    mBasicConstraintsPathLengthEdit.setEnabled(basicConstraintsTgl && mBasicConstraintsPathLengthTgl.isSelected());
    
    // Key identifiers
    mSetSubjectKeyIdentifierCriticalTgl.setEnabled(mAddSubjectKeyIdentifierTgl.isSelected());
    // Each key identifier's critical flag depends only on its own add toggle.
    mSetAuthorityKeyIdentifierCriticalTgl.setEnabled(mAddAuthorityKeyIdentifierTgl.isSelected());

    // Basic key usage
    boolean basicKeyUsageTgl = mAddBasicKeyUsageTgl.isSelected();
    mSetBasicKeyUsageCriticalTgl.setEnabled(basicKeyUsageTgl);
    mBasicKeyUsageDigitalSignatureTgl.setEnabled(basicKeyUsageTgl);
    mBasicKeyUsageNonRepudiationTgl.setEnabled(basicKeyUsageTgl);
    mBasicKeyUsageKeyEnciphermentTgl.setEnabled(basicKeyUsageTgl);
    mBasicKeyUsageDataEnciphermentTgl.setEnabled(basicKeyUsageTgl);
    mBasicKeyUsageKeyAgreementTgl.setEnabled(basicKeyUsageTgl);
    mBasicKeyUsageKeyCertSignTgl.setEnabled(basicKeyUsageTgl);
    mBasicKeyUsageCRLSignTgl.setEnabled(basicKeyUsageTgl);
    mBasicKeyUsageEncipherOnlyTgl.setEnabled(basicKeyUsageTgl);
    mBasicKeyUsageDecipherOnlyTgl.setEnabled(basicKeyUsageTgl);
    
    // Extended key usage
    boolean extKeyUsageTgl = mAddExtendedKeyUsageTgl.isSelected();
    mSetExtendedKeyUsageCriticalTgl.setEnabled(extKeyUsageTgl);
    mExtendedKeyUsageServerAuthTgl.setEnabled(extKeyUsageTgl);
    mExtendedKeyUsageClientAuthTgl.setEnabled(extKeyUsageTgl);
    mExtendedKeyUsageCodeSigningTgl.setEnabled(extKeyUsageTgl);
    mExtendedKeyUsageEmailProtectionTgl.setEnabled(extKeyUsageTgl);
    mExtendedKeyUsageTimeStampingTgl.setEnabled(extKeyUsageTgl);
    mExtendedKeyUsageOCSPSigningTgl.setEnabled(extKeyUsageTgl);
    
    // CRL Distribution Point
    boolean crlDistributionTgl = mAddCRLDistributionPointTgl.isSelected();
    mSetCRLDistributionPointCriticalTgl.setEnabled(crlDistributionTgl);
    mCRLDistributionPointEdit.setEnabled(crlDistributionTgl);

    // OCSP Responder location
    boolean ocspResponderTgl = mAddOCSPResponderLocationTgl.isSelected();
    mSetOCSPResponderLocationCriticalTgl.setEnabled(ocspResponderTgl);
    mOCSPResponderLocationEdit.setEnabled(ocspResponderTgl);
  }
  
  /**
   * Reads every control and builds a fresh profile; no earlier profile is reused, so the stored
   * profile always mirrors the current widget values.
   */
  private void updateProfile()
  { 
    // Every setting is written below, including those of disabled groups; the add flags tell which
    // groups apply.
    CertificateProfile profile = new CertificateProfile();
  
    // signature hash algorithm
    
    if (mSignatureHashMD5Btn.isSelected())
    {
      profile.setSignatureHashAlgorithmName("MD5");
    }
    else if (mSignatureHashSHA1Btn.isSelected())
    {
      profile.setSignatureHashAlgorithmName("SHA-1");
    }
    else if (mSignatureHashSHA256Btn.isSelected())
    {
      profile.setSignatureHashAlgorithmName("SHA-256");
    }
    else
    {
      // With no hash button selected the hash name is null.
      profile.setSignatureHashAlgorithmName(null);
    }
    
    // serial number
    
    profile.setSerialNumber(BigInteger.valueOf(((Number) mSerialNumberEdit.getValue()).longValue()));
    
    // basic constraints
    
    profile.setAddBasicConstraints(mAddBasicConstraintsTgl.isSelected());
    // The critical flag is recorded as selected even while basic constraints is off.
    profile.setBasicConstraintsCritical(mSetBasicConstraintsCriticalTgl.isSelected());
    
    profile.setBasicConstraintsIsCA(mBasicConstraintsIsCATgl.isSelected());
    profile.setBasicConstraintsPathLengthRestricted(mBasicConstraintsPathLengthTgl.isSelected());
    // The spinner value is stored even when path length restriction is off; for example, 3 in the
    // spinner with the toggle off gives restricted false and length 3.
    profile.setBasicConstraintsPathLength(((Number)mBasicConstraintsPathLengthEdit.getValue()).intValue());
    
    // key identifiers
    
    profile.setAddSubjectKeyIdentifier(mAddSubjectKeyIdentifierTgl.isSelected());
    profile.setSubjectKeyIdentifierCritical(mSetSubjectKeyIdentifierCriticalTgl.isSelected());
    profile.setAddAuthorityKeyIdentifier(mAddAuthorityKeyIdentifierTgl.isSelected());
    profile.setAuthorityKeyIdentifierCritical(mSetAuthorityKeyIdentifierCriticalTgl.isSelected());
    
    // basic key usage
    
    profile.setAddBasicKeyUsage(mAddBasicKeyUsageTgl.isSelected());
    profile.setBasicKeyUsageCritical(mSetBasicKeyUsageCriticalTgl.isSelected());
    
    profile.setBasicKeyUsageDigitalSignature(mBasicKeyUsageDigitalSignatureTgl.isSelected());
    profile.setBasicKeyUsageNonRepudiation(mBasicKeyUsageNonRepudiationTgl.isSelected());
    profile.setBasicKeyUsageKeyEncipherment(mBasicKeyUsageKeyEnciphermentTgl.isSelected());
    profile.setBasicKeyUsageDataEncipherment(mBasicKeyUsageDataEnciphermentTgl.isSelected());
    profile.setBasicKeyUsageKeyAgreement(mBasicKeyUsageKeyAgreementTgl.isSelected());
    profile.setBasicKeyUsageKeyCertSign(mBasicKeyUsageKeyCertSignTgl.isSelected());
    profile.setBasicKeyUsageCRLSign(mBasicKeyUsageCRLSignTgl.isSelected());
    profile.setBasicKeyUsageEncipherOnly(mBasicKeyUsageEncipherOnlyTgl.isSelected());
    profile.setBasicKeyUsageDecipherOnly(mBasicKeyUsageDecipherOnlyTgl.isSelected());
    
    // extended key usage
    
    profile.setAddExtendedKeyUsage(mAddExtendedKeyUsageTgl.isSelected());
    profile.setExtendedKeyUsageCritical(mSetExtendedKeyUsageCriticalTgl.isSelected());
    
    profile.setExtendedKeyUsageServerAuth(mExtendedKeyUsageServerAuthTgl.isSelected());
    profile.setExtendedKeyUsageClientAuth(mExtendedKeyUsageClientAuthTgl.isSelected());
    profile.setExtendedKeyUsageCodeSigning(mExtendedKeyUsageCodeSigningTgl.isSelected());
    profile.setExtendedKeyUsageEmailProtection(mExtendedKeyUsageEmailProtectionTgl.isSelected());
    profile.setExtendedKeyUsageTimeStamping(mExtendedKeyUsageTimeStampingTgl.isSelected());
    profile.setExtendedKeyUsageOCSPSigning(mExtendedKeyUsageOCSPSigningTgl.isSelected());
    
    // CRL Distribution point
  
    boolean crlDistributionTgl = mAddCRLDistributionPointTgl.isSelected();
    // The add flag is stored as is; the URI below is parsed only when it is set.
    profile.setAddCRLDistributionPoint(crlDistributionTgl);
    profile.setCRLDistributionPointCritical(mSetCRLDistributionPointCriticalTgl.isSelected());
    
    // Stays null if the extension is off, the text is empty or parsing fails.
    URI location = null;
    try
    {
      if (crlDistributionTgl)
      {
        String lstr = mCRLDistributionPointEdit.getText();
        if (lstr != null && lstr.length() > 0)
        {
          location = new URI(lstr);
        }
      }
    } 
    catch (URISyntaxException ignore) { }
    // A malformed URI is swallowed by the catch above, so the profile gets a null location rather
    // than an exception.
    profile.setCRLDistributionPoint(location);

    // OCSP responder location
    
    boolean ocspResponderTgl = mAddOCSPResponderLocationTgl.isSelected();
    profile.setAddOCSPResponderLocation(ocspResponderTgl);
    profile.setOCSPResponderLocationCritical(mSetOCSPResponderLocationCriticalTgl.isSelected());
    
    // Reset so a CRL location from above is not carried over to the OCSP location.
    location = null;
    try
    {
      if (ocspResponderTgl)
      {
        String lstr = mOCSPResponderLocationEdit.getText();
        if (lstr != null && lstr.length() > 0)
        {
          location = new URI(lstr);
        }
      }
    } 
    catch (URISyntaxException ignore) { }
    // Same rules as the CRL location: null when off, empty or malformed.
    profile.setOCSPResponderLocation(location);
    
    // Only a profile that passes isValid is shared; otherwise the state holds null until a later
    // edit makes it valid.
    getState().setCertificateProfile(profile.isValid() ? profile : null);
  }
}
