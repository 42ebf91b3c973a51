package net.brirodor.plugins.filehandler.jcetool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.brirodor.gui.widget.ComponentFactory;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.FileHandlerOpenAbortedException;
import net.brirodor.gui.widget.FileHandlerViewFileInfo;
import net.brirodor.gui.widget.IconTool;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.gui.widget.PasswordDialog;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.security.KeyStoreEntrySorter;
import net.brirodor.security.KeyStoreKeyInfo;
import net.brirodor.util.FileTool;
import net.brirodor.util.Logger;
import net.brirodor.util.NestedIOException;
import net.brirodor.util.Password;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.lang.Message;

/**
 * Browser for JCE <CODE>KeyStore</CODE>s.
 */
public class JceKeyStoreViewer extends JPanel {
    private static final Logger LOG = Logger.getLogger(JceKeyStoreViewer.class);

    private static final long serialVersionUID = -5132252905189810023L;



    /**
     * Type and provider name of the store last created in setFile. Both are set before loading, so
     * they stay set even when the load fails.
     */
    private String  mKeyStoreType;
    private String  mKeyStoreProvider;
    /** Runtime KeyStore instance for the opened file,
     * or <CODE>null</CODE> if none is open. */
    private KeyStore  mKeyStore;
    /** Password for this key store. May be <CODE>null</CODE>
     * if the store was not integrity-verified. */
    private transient Password  keyStorePassword;
    /** Number of entries found in the file when it was loaded. */
    private int  mnLoadedEntries;


    /**
     * Shows the outcome of the last load: unchecked, integrity check passed, or integrity check
     * failed.
     */
    private final JLabel  mIntegrityCheckResult;
    private final JSplitPane  mSplitter;
    private final EntryListModel  mEntries;
    private final JList  mEntryList;
    private final JceCertViewer  mEntryViewer;


    /**
     * Builds the entry list on the left and, on the right, the integrity line above the
     * certificate viewer. The trust-store flag and the divider are read from the registry under
     * this class's scope.
     */
    public JceKeyStoreViewer(DialogPropertyRegistry ppr) {
        Class  dialogScope = JceKeyStoreViewer.class;
        ComponentFactory  cf = new ComponentFactory(dialogScope, this);

        setLayout(new BorderLayout());

        mEntries = new EntryListModel();
        mEntryList = new JList(mEntries);
        mEntryList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mEntryList.setCellRenderer(new EntryCellRenderer());

        mEntryViewer = new JceCertViewer();
        // Only the exact string "true" enables the trust store, and "true" is passed as the
        // fallback value.
        mEntryViewer.setUseTrustStore("true".equals(ppr.getProperty("UseTrustStore", dialogScope, "true")));

        JLabel  label = cf.createLabel("integrity_label", null);
        mIntegrityCheckResult = cf.createLabel("integrity_unchecked", null);
        int  gap = 10;
        Box  box = Box.createHorizontalBox();
        box.add(label);
        box.add(Box.createHorizontalStrut(gap));
        box.add(mIntegrityCheckResult);
        box.add(Box.createHorizontalGlue());
        box.setBorder(new EmptyBorder(gap, gap, gap, gap));

        Box  eastPanel = Box.createVerticalBox();
        eastPanel.add(box);
        eastPanel.add(mEntryViewer);

        mSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                true, new JScrollPane(mEntryList), eastPanel);
        ppr.setupSplitter(dialogScope, "Splitter", mSplitter, 300);
        add(mSplitter, BorderLayout.CENTER);

        mEntryList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Handles only the final event of a selection change, so the viewer is refreshed
                // once per change.
                if (!e.getValueIsAdjusting()) {
                    selectEntry(mEntryList.getSelectedValue());
                }
            }
        });
    }


    /**
     * @param   o The entry to select; either a {@link KeyStoreEntryInfo}
     *          instance or anything else which will be interpreted as having no value.
     */
    private void selectEntry(Object o) {
        // Anything other than an entry resets the viewer, including null when the selection is
        // cleared.
        KeyStoreEntryInfo  entry = null;
        if (o instanceof KeyStoreEntryInfo) {
            entry = (KeyStoreEntryInfo)o;
        }
        // The viewer is updated before subclasses are notified, so an override sees the new entry
        // already displayed.
        showEntry(entry);
        notifySelectionChanged(entry);
    }


    /**
     * Callback method which is called when the user picks an entry
     * in the list. This does nothing by default; subclasses may override
     * but should usually call <CODE>super.notifySelectionChanged()</CODE>.
     *
     * @param   entry The new entry.
     */
    protected void notifySelectionChanged(KeyStoreEntryInfo entry) { /* NOOP */ }


    /**
     * Shows the passed entry in the viewer, or resets the viewer
     * if there is no entry.
     */
    private void showEntry(KeyStoreEntryInfo entry) {
        if (entry != null) {
            // note entries can either be trusted certificates or keys (which contain their cert chains)
            try {
                // Trusted certificate entries show their certificate. Key entries show the first
                // certificate of their chain together with the entry, or no certificate if the
                // chain is null or empty.
                if (entry.isTrustedCertificateEntry()) {
                    mEntryViewer.setCertificate(entry.getCertInfo());
                }
                else {
                    KeyStoreCertInfo[]  certs = entry.getChainInfo();
                    KeyStoreCertInfo  cert = (certs == null || certs.length <= 0) ? null : certs[0];
                    mEntryViewer.setCertificate(cert, entry);
                }
            }
            catch (CertificateException cx) {
                // Errors are logged and the viewer is cleared instead of throwing, because the
                // selection listener that calls this cannot report them.
                LOG.warn("could not interpret entry certificate: " + cx, cx);
                mEntryViewer.reset();
            }
            catch (KeyStoreException kx) {
                LOG.warn("could not get entry certificate info: " + kx, kx);
                mEntryViewer.reset();
            }
        }
        else {
            mEntryViewer.reset();
        }
    }


    public void loadSettings(ReplacementMapper rmap) {
        mEntryViewer.loadSettings(rmap);
    }


    /**
     * Writes back the values the constructor reads from the registry.
     */
    public void saveSettings(DialogPropertyRegistry ppr) {
        ppr.setProperty("UseTrustStore", JceKeyStoreViewer.class, mEntryViewer.isUseTrustStore() ? "true" : "false");
        ppr.storeSplitter(JceKeyStoreViewer.class, "Splitter", mSplitter);
    }


    public final String getDateFormat() {
        return mEntryViewer.getDateFormat();
    }


    public final char getGroupChar() {
        return mEntryViewer.getGroupChar();
    }


    /**
     * Wipes the password and drops the store. The listed entries stay in place.
     */
    public void close() {
        clearKeyStorePassword();
        mKeyStore = null;
    }


    private void clearKeyStorePassword() {
        if (keyStorePassword != null) {
            keyStorePassword.wipe();
            keyStorePassword = null;
        }
    }


    public final String getKeyStoreType() {
        return mKeyStoreType;
    }


    public final String getKeyStoreProvider() {
        return mKeyStoreProvider;
    }


    protected final KeyStore getKeyStore() {
        return mKeyStore;
    }


    protected final boolean isKeyStorePasswordAvailable() {
        return (keyStorePassword != null);
    }


    /**
     * Returns the held instance itself. Callers must not wipe it, since this viewer wipes it on
     * replace and on close.
     */
    protected final Password getKeyStorePassword() {
        return keyStorePassword;
    }


    /**
     * Takes over the passed password. The previous one is wiped first, and the new one is wiped
     * later by close or by a failed load.
     */
    protected final void setKeyStorePassword(Password pwd) {
        if (keyStorePassword != null) {
            keyStorePassword.wipe();
        }
        keyStorePassword = pwd;
    }


    protected final int getEntryCount() {
        return mEntries.size();
    }


    protected final KeyStoreEntryInfo getEntry(int nIndex) {
        return (KeyStoreEntryInfo)mEntries.get(nIndex);
    }


    /**
     * Adds a new trusted certificate entry to the key store.
     *
     * @param   alias The new entry alias as assigned by the user.
     *          Must not be <CODE>null</CODE>.
     * @param   certInfo The certificate to store.
     *
     * @return  The new entry.
     *
     * @throws  KeyStoreException if the certificate cannot be added
     *          to the key store, e.g., because the alias already exists.
     */
    protected KeyStoreEntryInfo  addTrustedCertificate(String alias, KeyStoreCertInfo certInfo)
                                    throws KeyStoreException {
        // The store is changed first, so if this throws the list stays unchanged.
        mKeyStore.setCertificateEntry(alias, certInfo.getCertificate());
        KeyStoreEntryInfo  entry;
        // The size before adding is the index the new element receives, and that index is then
        // selected.
        int  c = mEntries.size();
        {
            // New entries are placed one past the highest listed position.
            entry = new KeyStoreEntryInfo(mKeyStore, alias, nextPositionInKeyStore());
        }
        mEntries.addElement(entry);
        mEntryList.setSelectedIndex(c);
        return entry;
    }


    /**
     * Replaces the certificate of an existing key entry with
     * a chain of certificates.
     *
     * @param   alias The alias of an existing entry. This entry will be
     *          changed. Must not be <CODE>null</CODE>.
     * @param   certInfo The certificate on top of the chain. The rest of
     *          the chain will be retrieved from the existing key store.
     *
     * @return  The changed entry or <CODE>null</CODE> if the alias
     *          has not been found.
     *
     * @throws  KeyStoreException if the certificate chain cannot be
     *          stored in the key store entry.
     */
    protected KeyStoreEntryInfo  replaceKeyCertificate(String alias, KeyStoreCertInfo certInfo)
                                    throws KeyStoreException {
        // Looks the alias up in the list, not in the store, and the first match wins.
        KeyStoreEntryInfo  entry = null;
        int  c = mEntries.size();
        int  nIndex = -1;

        // find the entry in the list
        for (int i = 0; i < c; i++) {
            KeyStoreEntryInfo  el = (KeyStoreEntryInfo)mEntries.get(i);
            if (el.getAlias().equals(alias)) {
                entry = el;
                nIndex = i;
                break;
            }
        }
        if (entry != null) {
            ArrayList  listCerts = new ArrayList();

            // Builds the chain upward from the given certificate. Each X.509 certificate that is
            // not self-signed is followed by a listed certificate whose subject equals its issuer.
            // The walk stops at a self-signed or non-X.509 certificate, or when no issuer is
            // listed.
            Certificate  cert = certInfo.getCertificate();
            while (cert != null) {
                listCerts.add(cert);
                Certificate  certNext = null;
                if (cert instanceof X509Certificate) {
                    X509Certificate  x509cert = (X509Certificate)cert;
                    X500Principal  issuer = x509cert.getIssuerX500Principal();
                    if (!issuer.equals(x509cert.getSubjectX500Principal())) {
                        // have not reached the root CA (self-signed) cert yet -
                        // look for next certificate in the chain
                        for (int i = 0; i < c; i++) {
                            // The entry being changed is skipped so its own current certificate is
                            // not used as an issuer.
                            if (i != nIndex) {
                                KeyStoreEntryInfo  el = (KeyStoreEntryInfo)mEntries.get(i);
                                KeyStoreCertInfo[]  others = el.getChainInfo();
                                // Key entries offer the first certificate of their chain, trusted
                                // entries their certificate. There is no break, so the last
                                // matching entry in list order wins.
                                KeyStoreCertInfo  other = (others != null && others.length > 0) ? others[0] : el.getCertInfo();
                                if (other != null) {
                                    X509Certificate  otherCert = other.getX509Certificate();
                                    if (otherCert != null) {
                                        X500Principal  otherSubj = otherCert.getSubjectX500Principal();
                                        if (issuer.equals(otherSubj)) {
                                            certNext = other.getCertificate();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                cert = certNext;
            }

            // The chain runs from the given certificate at index 0 up to the topmost issuer found.
            Certificate[]  chain = new Certificate[listCerts.size()];
            listCerts.toArray(chain);

            entry.changeKeyCertificateTo(chain);

            // Refreshes the list cell and the viewer before reselecting the entry.
            notifyEntryChanged(entry);
            mEntryList.setSelectedIndex(nIndex);
        }
        return entry;
    }


    /**
     * Adds a new private keys entry to the key store.
     *
     * @param   alias The new entry alias as assigned by the user.
     *          Must not be <CODE>null</CODE>.
     * @param   key The private key.
     * @param   cert The wrapping X.509 certificate for the public key.
     *          Must not be <CODE>null</CODE>.
     *
     * @return  The new entry.
     *
     * @throws  KeyStoreException if the key cannot be added
     *          to the key store, e.g., because the alias already exists.
     * @throws  NoSuchAlgorithmException if the key algorithm is not supported
     *          by the accessible service providers.
     * @throws  UnrecoverableKeyException if the key cannot be recovered
     *          with the key store password.
     */
    protected KeyStoreEntryInfo  addKeyPair(String alias, PrivateKey key, Certificate cert)
                                    throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        // With no password held, the key is stored with a null password.
        char[]  pw = (keyStorePassword != null) ? keyStorePassword.getPassword() : null;
        mKeyStore.setKeyEntry(alias, key, pw, new Certificate[] { cert });
        KeyStoreEntryInfo  entry;
        int  c = mEntries.size();
        {
            entry = new KeyStoreEntryInfo(mKeyStore, alias, nextPositionInKeyStore());
            // Unlocks the new key with the same password so its details can be shown right away.
            entry.getKeyInfo(keyStorePassword, true);
        }
        mEntries.addElement(entry);
        mEntryList.setSelectedIndex(c);
        return entry;
    }


    /**
     * Adds a new secret keys entry to the key store.
     *
     * @param   alias The new entry alias as assigned by the user.
     *          Must not be <CODE>null</CODE>.
     * @param   key The secret key.
     *          Must not be <CODE>null</CODE>.
     *
     * @return  The new entry.
     *
     * @throws  KeyStoreException if the key cannot be added
     *          to the key store, e.g., because the alias already exists.
     * @throws  NoSuchAlgorithmException if the key algorithm is not supported
     *          by the accessible service providers.
     * @throws  UnrecoverableKeyException if the key cannot be recovered
     *          with the key store password.
     */
    protected KeyStoreEntryInfo addSecretKey(String alias, SecretKey key)
                                    throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        char[]  pw = (keyStorePassword != null) ? keyStorePassword.getPassword() : null;
        // Secret keys are stored without a certificate chain.
        mKeyStore.setKeyEntry(alias, key, pw, null);
        KeyStoreEntryInfo  entry;
        int  c = mEntries.size();
        {
            entry = new KeyStoreEntryInfo(mKeyStore, alias, nextPositionInKeyStore());
            entry.getKeyInfo(keyStorePassword, true);
        }
        mEntries.addElement(entry);
        mEntryList.setSelectedIndex(c);
        return entry;
    }


    /**
     * Returns one more than the highest position in the list. For example, positions 0, 2 and 5
     * give 6, and an empty list gives 0.
     */
    private int nextPositionInKeyStore() {
        int  c = mEntries.size();
        int  nMax = -1;
        for (int i = 0; i < c; i++) {
            nMax = Math.max(nMax, ((KeyStoreEntryInfo)mEntries.get(i)).getPositionInKeyStore());
        }
        nMax++;
        return nMax;
    }


    /**
     * Removes an entry from the key store. Also removes the entry
     * from the list.
     *
     * @param   entry The entry. Must not be <CODE>null</CODE>.
     *
     * @throws  KeyStoreException if the entry cannot be deleted
     *          from the key store.
     */
    protected final void removeEntry(KeyStoreEntryInfo entry) throws KeyStoreException {
        // Entries kept from an earlier load refer to the old store instance, so only entries of
        // the current store are deleted from it.
        if (mKeyStore == entry.getKeyStore()) {
            mKeyStore.deleteEntry(entry.getAlias());
        }
        // remove from the list even if the entry belongs to another key store instance
        mEntries.removeElement(entry);
    }


    /**
     * Event notification method which must be called to tell
     * the viewer that the state of an entry's certificate and/or key
     * has changed.
     *
     * @param   entry The changed entry.
     */
    protected final void notifyEntryChanged(KeyStoreEntryInfo entry) {
        // Refreshes the list cell before redisplaying the entry in the viewer.
        mEntries.entryChanged(entry);
        showEntry(entry);
    }


    public final boolean isUseTrustStore() {
        return mEntryViewer.isUseTrustStore();
    }


    public final void setUseTrustStore(boolean bUseTrustStore) {
        mEntryViewer.setUseTrustStore(bUseTrustStore);
        // refresh controls that interpreted the certificate
        selectEntry(mEntryList.getSelectedValue());
    }


    /**
     * Loads a keystore from the passed file. If no key store password
     * is known yet, it will be queried first.
     *
     * @param   file The file to read from.
     *
     * @throws  IOException if the file cannot be read.
     * @throws  FileHandlerOpenAbortedException if the key store type requires
     *          a password and the user did not enter one.
     */
    public void setFile(File file) throws IOException, FileHandlerOpenAbortedException {
        // Cleared first so that the finally block can detect a failed load and wipe the password.
        mKeyStore = null;

        // An empty file is loaded from a null stream, which creates an empty store of the chosen
        // type. Such a file is never retried without a password.
        boolean  bZeroBytes = (file.length() == 0L);
        InputStream  istm = bZeroBytes ? null : new BufferedInputStream(new FileInputStream(file));
        try {
            // sensible defaults
            String  strExt = FileTool.getExtension(file).toLowerCase();
            String  strKSType = "JKS";
            boolean  bPKCS12 = false;
            if ("p12".equals(strExt) || "pfx".equals(strExt)) {
                strKSType = "PKCS12";
                bPKCS12 = true;
            }
            else if ("jceks".equals(strExt)) {
                strKSType = "JCEKS";
            }
            else if ("bks".equals(strExt)) {
                strKSType = "BKS";
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("attempting to instantiate keystore of type '" + strKSType + "'");
            }
            KeyStore store = KeyStore.getInstance(strKSType);

            // Recorded before loading, so the getters report the type even after a failed load.
            mKeyStoreType = store.getType();
            mKeyStoreProvider = store.getProvider().getName();
            if (LOG.isDebugEnabled()) {
                LOG.debug("created keystore of type '" + mKeyStoreType + "' from provider '" + mKeyStoreProvider + "' v. " + store.getProvider().getVersion());
            }

            Class  dialogScope = JceKeyStoreViewer.class;
            String  strInfoKey = "integrity_unchecked";
            // The password is asked for only if none is held, so a reload reuses it. PKCS12
            // prompts without info text, while other types explain the integrity check.
            if (keyStorePassword == null) {
                keyStorePassword = passwordFor(bPKCS12 ? null : "for-integrity-check");
            }
            // Only PKCS12 requires a password. Other types open without an integrity check if the
            // prompt is cancelled.
            if (keyStorePassword == null && bPKCS12) {
                throw new FileHandlerOpenAbortedException("a password is required to open keystores of type " + strKSType);
            }
            try {
                // The integrity check happens only when a password is passed.
                store.load(istm, (keyStorePassword == null) ? null : keyStorePassword.getPassword());
                if (keyStorePassword != null) {
                    strInfoKey = "integrity_check_ok";
                }
            }
            catch (IOException ix) {
                // A wrong password or a damaged file fails here. For non-empty, non-PKCS12 files
                // the load is retried from a fresh stream without a password. If the retry
                // succeeds, the check is marked failed and the password is dropped, so no key is
                // unlocked. If it fails, the first error is rethrown.
                if (keyStorePassword != null && !bPKCS12 && !bZeroBytes) {
                    // PKCS12 depends on the password for itself

                    // retry loading without password, i.e. without integrity check
                    FileInputStream  istm2 = new FileInputStream(file);
                    try {
                        store.load(istm2, null);

                        strInfoKey = "integrity_check_failed";
                        clearKeyStorePassword();
                    }
                    catch (IOException iy) {
                        // report the original failure
                        throw ix;
                    }
                    finally {
                        istm2.close();
                    }
                }
                else {
                    throw ix;
                }
            }

            // The outcome key selects both the message and the icon, which is named as the key
            // plus "_icon".
            mIntegrityCheckResult.setText(new Message(dialogScope, strInfoKey).format());
            mIntegrityCheckResult.setIcon(IconTool.loadIcon(dialogScope, strInfoKey + "_icon"));

            // get the entries sorted
            KeyStoreEntryInfo[]  entries = (new KeyStoreEntrySorter(KeyStoreEntrySorter.BY_ALIAS)).getSortedEntries(store);
            // Keys are unlocked only with a password that passed the integrity check.
            if (keyStorePassword != null) {
                for (KeyStoreEntryInfo entry : entries) {
                    if (entry.isKeyEntry()) {
                        try {
                            // try to unlock all keys; may fail if the key algorithm is unknown
                            entry.getKeyInfo(keyStorePassword, true);
                        }
                        catch (NoSuchAlgorithmException ax) {
                            // skip - key stays locked
                        }
                        catch (UnrecoverableKeyException ux) {
                            // skip - key stays locked
                        }
                    }
                }
            }

            // The old selection index is restored if it still fits the new list, otherwise the
            // first entry is selected. An empty store leaves nothing selected.
            int  nSelectedEntry = mEntryList.getSelectedIndex();
            // Set only after everything above has succeeded. The finally block relies on this to
            // detect failure.
            mKeyStore = store;
            // Kept for the renderer, which pads positions to the width of this count or of the
            // current store size, whichever is larger.
            mnLoadedEntries = entries.length;
            mEntryViewer.setKeyStoreCerts(mKeyStore);
            mEntryViewer.reset();
            mEntries.clear();
            for (KeyStoreEntryInfo entry : entries) {
                mEntries.addElement(entry);
            }
            if (entries.length > 0) {
                if (nSelectedEntry >= 0 &&  nSelectedEntry < entries.length) {
                    mEntryList.setSelectedIndex(nSelectedEntry);
                }
                else {
                    mEntryList.setSelectedIndex(0);
                }
            }
        }
        catch (java.security.cert.CertificateException cx) {
            throw new NestedIOException("invalid X.509 certificate: " + cx, cx);
        }
        catch (KeyStoreException kx) {
            throw new NestedIOException("invalid KeyStore: " + kx, kx);
        }
        catch (NoSuchAlgorithmException ax) {
            throw new NestedIOException("security algorithm not found: " + ax, ax);
        }
        finally {
            // Any failure, including a cancelled PKCS12 prompt, wipes the password so the next
            // load asks again.
            if (mKeyStore == null) {
                // keystore is not usable
                clearKeyStorePassword();
            }
            if (istm != null) {
                istm.close();
            }
        }
    }


    private Password passwordFor(String topic) {
        return queryPassword(JceKeyStoreViewer.class, topic, false);
    }


    /**
     * Shows a modal password dialog. A null scope looks the topic text up under the runtime class,
     * and a null topic shows no info text. Returns null if the dialog ends without a valid
     * password.
     */
    protected final Password queryPassword(Class topicScope, String topic, boolean bConfirm) {
        PasswordDialog  dlg = new PasswordDialog(ModalDialog.getParentFrameOf(this), bConfirm);
        if (topic != null) {
            Class  scope = (topicScope != null) ? topicScope : getClass();
            dlg.setInfoText(new Message(scope, topic).format());
        }
        dlg.pack();

        dlg.setVisible(true); // blocks until dismissed
        if (dlg.isValid()) {
            return dlg.getPassword();
        }
        else {
            return null;
        }
    }


    /**
     * Callback used by code wrapping this panel in a dialog
     * to retrieve the default focus component.
     *
     * @return  The component which should get focus when the dialog opens.
     *          Never <CODE>null</CODE>.
     */
    final Component  getInitialFocusComponent() {
        return mEntryList;
    }



    private static final class EntryListModel extends DefaultListModel {
        private static final long serialVersionUID = 2333679502620999575L;


        /**
         * Creates an empty instance.
         */
        public EntryListModel() { /* NOOP */ }


        /**
         * Call-back method which should be called by the object which
         * manages the entry, or which otherwise knows about the change's occurance.
         *
         * @param   entry The entry which must be refreshed.
         */
        public final void entryChanged(KeyStoreEntryInfo entry) {
            // Matches by indexOf. An entry that is not in the list is only logged.
            int  nIndex = indexOf(entry);
            if (nIndex >= 0) {
                fireContentsChanged(this, nIndex, nIndex);
            }
            else {
                LOG.warn("entry not found: " + entry);
            }
        }

    }


    private final class EntryCellRenderer extends DefaultListCellRenderer {
        private static final long serialVersionUID = -1669098234574228839L;


        private Icon  mPrivateKeyIcon;
        private Icon  mSecretKeyIcon;
        private Icon  mTrustedCertIcon;
        private Icon  mUnknownEntryIcon;

        /**
         * Transient, so after deserialization it is recreated on first use.
         */
        private transient Message message;


        /**
         * Creates an empty instance.
         */
        public EntryCellRenderer() { /* NOOP */ }


        /**
         * Shows the entry's position in the key store, its alias and
         * a description of its certificate or key.
         * Also sets the icon to denote the type of the entry.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int nIndex, boolean bSelected, boolean bFocus) {
            // The default component is returned even if filling it fails below, in which case it
            // keeps the default text.
            Component  cellRenderer = super.getListCellRendererComponent(list, value, nIndex, bSelected, bFocus);

            if (value instanceof KeyStoreEntryInfo) {
                try {
                    KeyStoreEntryInfo  entry = (KeyStoreEntryInfo)value;
                    StringBuilder  sbValue = new StringBuilder();

                    // zero-pad the position to the width of the largest position
                    KeyStore  ks = getKeyStore();
                    // Pads the one-based position with zeros to the digit count of the larger of
                    // the loaded and current entry counts. For example, 12 entries and position 4
                    // give "05 - alias: ...".
                    int  nCount = Math.max(mnLoadedEntries, (ks != null) ? ks.size() : 0);
                    int  len = Integer.toString(nCount).length();
                    String  strIndex = Integer.toString(entry.getPositionInKeyStore() + 1);
                    for (int lenFill = strIndex.length(); lenFill < len; lenFill++) {
                        sbValue.append("0");
                    }
                    sbValue.append(strIndex).append(" - ");
                    sbValue.append(entry.getAlias()).append(": ");

                    // Entries with a certificate show its compact subject name, or a generic
                    // description for non-X.509 certificates.
                    KeyStoreCertInfo  certInfo = entry.getCertInfo();
                    if (certInfo != null) {
                        X509Certificate  cert = certInfo.getX509Certificate();
                        if (cert != null) { // look for X.509-specific and more friendly messsage
                            sbValue.append(CertificateInspectionTool.getCompactDN(cert.getSubjectDN().getName()));
                        }
                        else { // generic message
                            sbValue.append(CertificateInspectionTool.getCertificateDescription(certInfo));
                        }
                    }
                    else {
                        // Without a certificate, the key algorithm and size are shown if the key
                        // is unlocked. A locked key leaves the algorithm and separator empty.
                        KeyStoreKeyInfo  keyInfo = entry.getUnlockedKeyInfo();
                        if (keyInfo != null) {
                            Object[]  keyParams = {keyInfo.getKey().getAlgorithm(), " ", CertificateInspectionTool.formatKeySize(keyInfo.getKey())};
                            sbValue.append(secretKeyMessage().format(keyParams));
                        }
                        else {
                            Object[]  keyParams = {"", "", CertificateInspectionTool.formatKeySize(null)};
                            sbValue.append(secretKeyMessage().format(keyParams));
                        }
                    }

                    setText(sbValue.toString());

                    if (entry.isTrustedCertificateEntry()) {
                        setIcon(trustedCertIcon());
                    }
                    else if (entry.isPrivateKeyEntry()) {
                        setIcon(privateKeyIcon());
                    }
                    else if (entry.isSecretKeyEntry()) {
                        setIcon(secretKeyIcon());
                    }
                    else {
                        setIcon(unknownEntryIcon());
                    }
                }
                catch (KeyStoreException kx) {
                    LOG.warn("cannot access properties of loaded entry: " + kx, kx);
                }
            }
            return cellRenderer;
        }


        /**
         * Icons are loaded on first use and kept for later cells.
         */
        private Icon privateKeyIcon() {
            if (mPrivateKeyIcon == null) {
                mPrivateKeyIcon = IconTool.loadIcon(JceKeyStoreViewerHandler.class, "handler_icon");
            }
            return mPrivateKeyIcon;
        }


        private Icon secretKeyIcon() {
            if (mSecretKeyIcon == null) {
                mSecretKeyIcon = IconTool.loadIcon(JceKeyStoreViewer.class, "secret_key_icon");
            }
            return mSecretKeyIcon;
        }


        private Icon trustedCertIcon() {
            if (mTrustedCertIcon == null) {
                mTrustedCertIcon = IconTool.loadIcon(JceCertViewerHandler.class, "handler_icon");
            }
            return mTrustedCertIcon;
        }


        private Icon unknownEntryIcon() {
            if (mUnknownEntryIcon == null) {
                mUnknownEntryIcon = FileHandlerViewFileInfo.getDefaultHandlerType().getIcon();
            }
            return mUnknownEntryIcon;
        }


        private Message secretKeyMessage() {
            if (message == null) {
                message = new Message(JceKeyStoreViewer.class, "secret_key_message");
            }
            return message;
        }
    }

}
