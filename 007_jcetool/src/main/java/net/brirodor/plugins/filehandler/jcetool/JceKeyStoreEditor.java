/*
 * Extends the read-only key store viewer into an editor: a toolbar of actions saves, reloads,
 * toggles the trust store view, changes passwords, runs an add-entry wizard, unlocks keys, and
 * renames or deletes entries. A helper object holds the editable, modified, file and load-time
 * state that the save and reload actions work through. Operations that change the store set the
 * modified flag and then call updateActions, which recomputes every action's enabled state from
 * password availability, the open wizard and the current selection. Selection changes arrive
 * through notifySelectionChanged, which caches the entry that the per-entry operations act on.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import net.brirodor.gui.DesktopAction;
import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.FileEditorActionReload;
import net.brirodor.gui.widget.FileEditorActionSave;
import net.brirodor.gui.widget.FileHandlerOpenAbortedException;
import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.gui.widget.QueryStringDialog;
import net.brirodor.modules.workflow.WorkflowStateEvent;
import net.brirodor.modules.workflow.WorkflowStateListener;
import net.brirodor.modules.workflow.gui.WizardDialog;
import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.util.EqualTool;
import net.brirodor.util.Logger;
import net.brirodor.util.NestedIOException;
import net.brirodor.util.Password;
import net.brirodor.util.lang.Message;

// ------------------------------------------------------------------------
/**
 * Java Cryptography Extension key store editor.
 */
public class JceKeyStoreEditor
    extends JceKeyStoreViewer
{
//  - Class/Interface -----------------------------------------------------
//  - Constants -----------------------------------------------------------

    private static final Logger LOG         = Logger.getLogger(JceKeyStoreEditor.class);
    private static final long   serialVersionUID = 4578882014986123984L;

//  - Fields --------------------------------------------------------------

    private final JceKeyStoreEditorHelper mHelper = new JceKeyStoreEditorHelper(this);

    /** reload action button (we use the text to mark that the file has modifications). */
    private final JButton mReloadBtn;
    /**
     * Label the reload button had when built, kept so updateActions can append " *" to the
     * original text each time instead of piling up stars.
     */
    private final String mReloadBtnText;

    /**
     * Last selection reported through notifySelectionChanged. It is null when nothing is selected
     * and right after a delete. Every per-entry operation reads this field rather than asking the
     * table.
     */
    private KeyStoreEntryInfo mCurSelection;

    /** external reference kept to cleanup wizard dialog on close method. */
    ModalDialog mWizard;

    /** action to save the key store. */
    private final FileEditorActionSave   mSaveAction;
    /** action to reload the key store. */
    private final FileEditorActionReload mReloadAction;
    /** action to switch to trust store view. */
    private final Action mToggleUseTrustStoreAction;
    /**
     * These actions are never enabled directly. Only updateActions sets their enabled state, from
     * the shared flags and the selection.
     */
    private final Action mChangeKeyStorePasswordAction;
    private final Action mWizardAction;
    private final Action mUnlockKeyAction;
    private final Action mChangeKeyPasswordAction;
    private final Action mRenameAction;
    private final Action mDeleteAction;


//  - Constructor ---------------------------------------------------------

    public JceKeyStoreEditor(DialogPropertyRegistry registry) {
        super(registry);

        // Writes straight to the helper's state instead of calling setEditable or setModified.
        // Those methods call updateActions, which would dereference the action fields before they
        // are assigned below.
        mHelper.getWriteableState().setEditable(true);
        mHelper.getWriteableState().setModified(false);

        // setup toolbar
        final JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setRollover(true);
        // All actions must exist before any button is built from them and before updateActions
        // runs. The save and reload actions get the helper, so they act through its state rather
        // than through this class directly.
        mSaveAction                  = new FileEditorActionSave(mHelper);
        mReloadAction                = new FileEditorActionReload(mHelper);
        mToggleUseTrustStoreAction   = createToggleUseTrustStoreAction();
        mChangeKeyStorePasswordAction= createChangeKeyStorePasswordAction();
        mWizardAction                = createWizardAction();
        mUnlockKeyAction             = createUnlockKeyAction();
        mChangeKeyPasswordAction     = createChangeKeyPasswordAction();
        mRenameAction                = createRenameAction();
        mDeleteAction                = createDeleteAction();

        // The text is read after the button has taken its label from the reload action, so
        // mReloadBtnText holds that label without a star.
        mReloadBtn = new JButton(mReloadAction);
        mReloadBtnText = mReloadBtn.getText();
        JToggleButton toggle = new JToggleButton(mToggleUseTrustStoreAction);
        // The toggle button starts out matching the viewer's current trust store setting. The
        // action only flips that setting, so both must agree from the start.
        toggle.setSelected(isUseTrustStore());
        toolbar.add(new JButton(mSaveAction));
        toolbar.add(mReloadBtn);
        toolbar.addSeparator();
        toolbar.add(toggle);
        toolbar.addSeparator();
        toolbar.add(new JButton(mChangeKeyStorePasswordAction));
        toolbar.addSeparator();
        toolbar.add(new JButton(mWizardAction));
        toolbar.addSeparator();
        toolbar.add(new JButton(mUnlockKeyAction));
        toolbar.add(new JButton(mChangeKeyPasswordAction));
        toolbar.addSeparator();
        toolbar.add(new JButton(mRenameAction));
        toolbar.addSeparator();
        toolbar.add(new JButton(mDeleteAction));
        // Registers the toolbar's action items so their help text appears in the desktop status
        // bar.
        DesktopApplication.getDesktopInstance().displayHelpTextInStatusbarForActionItemsOf(toolbar);
        // Sets the initial enabled state of every action now that all of them have been created.
        updateActions();
        add(toolbar, BorderLayout.NORTH);
    }

//  - Methods -------------------------------------------------------------

    public final boolean isEditable() {
        return mHelper.getState().isEditable();
    }

    public final void setEditable( boolean aEditable ) {
        // Only a real change touches the state and refreshes the actions, so repeated calls with
        // the same value do nothing.
        if( isEditable() != aEditable ) {
            mHelper.getWriteableState().setEditable(aEditable);
            updateActions();
        }
    }

    public final boolean isModified() {
        return mHelper.getState().isModified();
    }

    public final void setModified( boolean aModified ) {
        // Same pattern as setEditable: updateActions runs only when the flag actually flips, and
        // also refreshes the star on the reload button.
        if( isModified() != aModified ) {
            mHelper.getWriteableState().setModified(aModified);
            updateActions();
        }
    }

    @Override
    protected void notifySelectionChanged( KeyStoreEntryInfo aSelection ) {
        // The viewer handles the selection first. Then the entry is cached for the per-entry
        // operations and the button states are recomputed.
        super.notifySelectionChanged(aSelection);
        mCurSelection = aSelection;
        updateActions();
    }

    /**
     * updates the button settings and actions.
     */
    final void updateActions() {
        // store actions
        final boolean hasKeyStoreIO = isKeyStorePasswordAvailable();
        // While a wizard dialog is open, every action is disabled, including reload, so the store
        // is not changed or replaced underneath the wizard.
        final boolean noWizard      = mWizard == null;
        mSaveAction                  .setEnabled( noWizard && isEditable() && isModified() && hasKeyStoreIO );
        mReloadAction                .setEnabled( noWizard );
        // A trailing " *" on the reload button marks unsaved changes, for example "Reload *".
        mReloadBtn.setText(mReloadBtnText+(isModified() ? " *" : ""));
        // entry actions
        final boolean hasInfo      = mCurSelection != null;
        // A trusted certificate entry and a key entry exclude each other here. For a trusted
        // certificate, certSelected is true and keySelected false, so unlock and key password
        // change stay off while rename is allowed.
        final boolean certSelected = hasInfo && isTrustedCertSelected();
        final boolean keySelected  = (certSelected == false) && isKeyEntrySelected();
        // For a key entry not yet unlocked, only unlock is offered. Once unlocked, needUnlock
        // turns false and keyUnlocked true, which enables key password change and rename instead.
        // Delete needs only a selection, the password and no open wizard.
        final boolean needUnlock   = keySelected && (mCurSelection.isKeyInfoUnlocked() == false);
        final boolean keyUnlocked  = keySelected && mCurSelection.isKeyInfoUnlocked();
        final boolean modifyAllowed= certSelected || keyUnlocked;
        mChangeKeyStorePasswordAction.setEnabled( hasKeyStoreIO && noWizard );
        mWizardAction                .setEnabled( hasKeyStoreIO && noWizard );
        mUnlockKeyAction             .setEnabled( needUnlock    && noWizard );
        mChangeKeyPasswordAction     .setEnabled( keyUnlocked   && noWizard );
        mRenameAction                .setEnabled( modifyAllowed && hasKeyStoreIO && noWizard );
        mDeleteAction                .setEnabled( hasInfo       && hasKeyStoreIO && noWizard );
    }

    /**
     * A KeyStoreException while inspecting the entry counts as "not a certificate", so the
     * dependent actions stay disabled rather than failing.
     */
    private boolean isTrustedCertSelected() {
        try {
            return (mCurSelection != null) && mCurSelection.isTrustedCertificateEntry();
        }
        catch( final KeyStoreException exc ) {
            return false;
        }
    }

    private boolean isKeyEntrySelected() {
        try {
            return (mCurSelection != null) && mCurSelection.isKeyEntry();
        }
        catch( final KeyStoreException exc ) {
            return false;
        }
    }

    /**
     * True only for a private key entry whose key info has been unlocked. Any KeyStoreException
     * while checking gives false.
     */
    final boolean hasUnlockedPrivateKeySelection() {
        try {
            return (mCurSelection != null) && mCurSelection.isPrivateKeyEntry() && mCurSelection.isKeyInfoUnlocked();
        }
        catch( final KeyStoreException exc ) {
            return false;
        }
    }

    private KeyStoreEntryInfo getSelectedEntry() {
        return mCurSelection;
    }

    @Override
    public void close() {
        super.close();
        // An open wizard dialog is disposed with the editor, and the reference is cleared.
        if( mWizard != null ) {
            mWizard.dispose();
            mWizard = null;
        }
    }

//  - Actions for Keystore Settings ---------------------------------------

    final void changeKeyStorePassword() throws Exception{
        // A cancelled dialog (null) or an empty password leaves the key store password and the
        // modified flag unchanged.
        final Password pass = queryPassword( JceKeyStoreEditor.class, "change_keystore_password", true );
        if( (pass != null) && (pass.isEmpty() == false) ) {
            setKeyStorePassword(pass);
            // setModified refreshes the actions only when the flag flips. The explicit
            // updateActions covers the case where the store was already modified.
            setModified(true);
            updateActions();
        }
    }

    final void startAddEntryWizard() throws Exception {
        // The wizard state starts from the key store's type and the entry selected at launch,
        // which may be null.
        final AddEntryWizardState state = new AddEntryWizardState(getKeyStore().getType(), getSelectedEntry());

        // When the wizard finishes or is aborted, the reference is dropped and actions are
        // recomputed. This is the only place in the editor that re-enables the actions after a
        // wizard run, apart from close.
        state.addWorkflowStateListener(new WorkflowStateListener<Map<String, Object>, AddEntryWizardStepBase>() {
            @Override
            public void stateChanged( WorkflowStateEvent<Map<String, Object>, AddEntryWizardStepBase> aEvent ) {
                switch( aEvent.getKind() ) {
                    case WORKFLOW_FINISHED :
                    case WORKFLOW_ABORTED  : {
                        mWizard = null;
                        updateActions();
                        break;
                    }
                    default :
                        break;
                }
            }
        });

        final AddEntryWizard workflow = new AddEntryWizard(state, this);
        if (LOG.isDebugEnabled()) {
            LOG.debug("starting Wizard-" + workflow);
        }

        final WizardDialog wizard = new WizardDialog(ModalDialog.getParentFrameOf(this),false,workflow);
        // The dialog is recorded and the actions refreshed before start, so every action is
        // already disabled while the wizard runs.
        mWizard = wizard;
        updateActions();

        wizard.start(state);
    }

//  - Keystore update services ---------------------------------------------

    final KeyStoreEntryInfo getEntryWithSamePublicKey( final KeyStoreCertInfo aCertInfo ) {
        // Linear scan for the first entry whose certificate carries the same public key as
        // aCertInfo. Trusted certificate entries use their certificate. Private key entries use
        // element 0 of their chain, which is the key's own certificate. Other entries are skipped.
        // Returns null when nothing matches.
        final Certificate newCert = aCertInfo.getCertificate();
        for( int ii=0, max=getEntryCount(); ii<max; ii++ ) {
            final KeyStoreEntryInfo entry = getEntry(ii);
            Certificate cert = null;
            try {
                if( entry.isTrustedCertificateEntry() ) {
                    cert = entry.getCertInfo().getCertificate();
                }
                else
                if( entry.isPrivateKeyEntry() ) {
                    cert = entry.getChainInfo()[0].getCertificate();
                }
            }
            catch( final KeyStoreException exc ) {
                // An entry that cannot be read is logged and skipped, because cert stays null, so
                // the scan continues with the next entry.
                LOG.warn("error accessing entry data", exc);
            }
            if( cert != null ) {
                if( EqualTool.equals(newCert.getPublicKey(), cert.getPublicKey()) ) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose alias equals aName according to EqualTool, or null when no
     * alias matches.
     */
    final KeyStoreEntryInfo getEntryWithAlias( final String aName ) {
        for( int ii=0, max=getEntryCount(); ii<max; ii++ ) {
            final KeyStoreEntryInfo entry = getEntry(ii);
            if( EqualTool.equals(aName, entry.getAlias()) ) {
                return entry;
            }
        }
        return null;
    }

    /**
     * add a certificate to the keystore (overwritten as we have to set the modified flag afterwards)
     */
    @Override
    protected KeyStoreEntryInfo addTrustedCertificate( final String aName, final KeyStoreCertInfo aCertInfo )
        throws KeyStoreException
    {
        // The modified flag is set only after the base class has added the entry. If super throws,
        // the flag and the actions stay as they were.
        KeyStoreEntryInfo result = super.addTrustedCertificate(aName, aCertInfo);
        setModified(true);
        updateActions();
        return result;
    }

    @Override
    protected KeyStoreEntryInfo replaceKeyCertificate(final String aName, final KeyStoreCertInfo aCertInfo)
           throws KeyStoreException
    {
        // Same pattern as addTrustedCertificate: mark modified only after the base replacement
        // succeeds.
        KeyStoreEntryInfo result = super.replaceKeyCertificate(aName, aCertInfo);
        setModified(true);
        updateActions();
        return result;
    }

    /**
     * add a private and public key to the keystore (overwritten as we have to set the modified flag afterwards)
     */
    @Override
    protected KeyStoreEntryInfo addKeyPair(
        final String            aName,
        final PrivateKey        aKey,
        final Certificate       aCert )
        throws KeyStoreException,
               NoSuchAlgorithmException,
               UnrecoverableKeyException
    {
        // Marks the store modified only after the key pair has been stored by the base class.
        KeyStoreEntryInfo result = super.addKeyPair(aName, aKey, aCert);
        setModified(true);
        updateActions();
        return result;
    }

    /**
     * add a secret key to the keystore (overwritten as we have to set the modified flag afterwards)
     */
    @Override
    protected KeyStoreEntryInfo addSecretKey(
        final String            aName,
        final SecretKey         aKey )
        throws KeyStoreException,
               NoSuchAlgorithmException,
               UnrecoverableKeyException
    {
        // Marks the store modified only after the secret key has been stored by the base class.
        KeyStoreEntryInfo result = super.addSecretKey(aName, aKey);
        setModified(true);
        updateActions();
        return result;
    }

//  - Actions for one selected entry ---------------------------------------

    /** does the unlock and replaces the entry in the table. */
    final void unlockKey() {
        // A null selection means the action was enabled when it should not have been, so this is
        // only logged.
        if( mCurSelection != null ) {
            final Password pass = queryPassword( JceKeyStoreEditor.class, "unlock_key_password", false );
            if( pass != null ) {
                try {
                    // Called for its effect on the selected entry; the returned key info is not
                    // used. A wrong password surfaces as an exception and is reported in the error
                    // dialog below. The modified flag is left untouched.
                    mCurSelection.getKeyInfo(pass, false);
                    // Tells the viewer the entry changed so its row is redrawn. The following
                    // updateActions then moves the buttons from "unlock" to "change password" and
                    // rename.
                    notifyEntryChanged(mCurSelection);
                    updateActions();
                }
                catch( final Exception exc ) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("unlocking key entry failed", exc);
                    }

                    final Message msg = new Message(JceKeyStoreEditor.class, "unlock.error.message");
                    final Message title = new Message(JceKeyStoreEditor.class, "unlock.error.title");
                    MessageDialog.showNotificationMessage(
                        ModalDialog.getParentFrameOf(this),
                        msg.format(),
                        title.format(),
                        MessageDialog.ERROR);
                }
            }
        }
        else {
            LOG.warn("invalid action enabling for unlock");
        }
    }

    /** does the password change and replaces the entry in the table. */
    final void changeKeyPassword() throws Exception {
        if( mCurSelection != null ) {
            final Password pass = queryPassword( JceKeyStoreEditor.class, "change_key_password", true );
            if( (pass != null) && (pass.isEmpty() == false) ) {
                // saveWithPassword is true only when the new key password equals the current key
                // store password. That result is passed on to changeKeyPasswordTo.
                final boolean saveWithPassword = pass.equals(getKeyStorePassword());
                mCurSelection.changeKeyPasswordTo(pass, saveWithPassword);
                notifyEntryChanged(mCurSelection);
                setModified(true);
                updateActions();
            }
        }
        else {
            LOG.warn("invalid action enabling for change key password");
        }
    }

    final void renameEntry() throws Exception {
        if( mCurSelection != null ) {
            final KeyStore keystore  = getKeyStore();
            // Aliases are collected before the dialog opens, so allowResult checks names against
            // the store as it was at that moment.
            final Set      all       = new HashSet();
            for( Enumeration en = keystore.aliases(); en.hasMoreElements(); ) {
                all.add( en.nextElement() );
            }
            final String oldName = mCurSelection.getAlias();
            final Frame parentFrame = ModalDialog.getParentFrameOf(this);
            QueryStringDialog dlg = new QueryStringDialog(
                parentFrame,
                new Message(JceKeyStoreEditor.class, "rename.query").format(),
                new Message(JceKeyStoreEditor.class, "rename.title").format())
            {
            // Accepts the unchanged old name or any alias not yet in use. For example, with
            // entries "a" and "b", renaming "a" to "a" or "c" is accepted. Renaming "a" to "b"
            // shows an error and returns false, so the dialog rejects that input.
            protected boolean allowResult( String aName ) {
                if( EqualTool.equals(oldName, aName) ) {
                    return true;
                }
                else {
                    if( all.contains(aName) == false ) {
                        return true;
                    }
                    else {
                        // the new alias is already used by another entry
                        final Message msg = new Message(JceKeyStoreEditor.class, "rename.entry_exists.message");
                        final Message title = new Message(JceKeyStoreEditor.class, "rename.entry_exists.title");
                        MessageDialog.showNotificationMessage(
                            parentFrame,
                            msg.format(),
                            title.format(),
                            MessageDialog.ERROR);
                        return false;
                    }
                }
            }};
            dlg.setOldName(oldName);
            String result = dlg.execute();
            // A null result means the dialog was cancelled, and nothing changes.
            if( result != null ) {
                mCurSelection.changeAliasTo(result);
                notifyEntryChanged(mCurSelection);
                setModified(true);
            }
        }
        else {
            LOG.warn("invalid action enabling for rename");
        }
    }

    final void deleteEntry() throws Exception {
        if( mCurSelection != null ) {
            // The selection is cleared before removal, so the following updateActions disables the
            // per-entry actions even if no new selection is reported.
            final KeyStoreEntryInfo entry = mCurSelection;
            mCurSelection = null;
            removeEntry(entry);
            setModified(true);
            updateActions();
        }
        else {
            LOG.warn("invalid action enabling for delete");
        }
    }

//  - Loading / Saving ----------------------------------------------------

    /**
     * POST: file is opened, modified is false, load time is set.
     * @see JceKeyStoreViewer#setFile(File)
     */
    @Override
    public void setFile( final File aFile ) throws IOException, FileHandlerOpenAbortedException {
        // The viewer loads the file first. Only after that succeeds does the helper record the
        // file, its last-modified time as the load time, and an unmodified state.
        super.setFile(aFile);
        mHelper.getWriteableState().setFile(aFile);
        mHelper.getWriteableState().setTimeOfLoadedVersion(aFile.lastModified());
        mHelper.getWriteableState().setModified(false);
        updateActions();
    }

    /**
     * PRE:  Keystore is loaded, password is known.
     * POST: modified is false
     *
     *
     * @throws IOException if saving the keystore file failed.
     */
    public final void saveTo( final File aFile )
        throws IOException
    {
        // The whole key store is serialized into memory first. If store fails, the file on disk is
        // left untouched. The three checked store exceptions are wrapped as IOException to match
        // this method's signature.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Requires a known key store password. updateActions enables the save action only when
            // one is available.
            getKeyStore().store(out, getKeyStorePassword().getPassword());
        }
        catch( KeyStoreException exc ) {
            throw new NestedIOException("could not save keystore (file has not been modified).", exc);
        }
        catch( NoSuchAlgorithmException exc ) {
            throw new NestedIOException("could not save keystore (file has not been modified).", exc);
        }
        catch( CertificateException exc ) {
            throw new NestedIOException("could not save keystore (file has not been modified).", exc);
        }
        out.flush();
        final byte[] fileContent = out.toByteArray();

        // save file content to disk only if all okay!
        final FileOutputStream fos = new FileOutputStream(aFile);
        try {
            fos.write(fileContent);
        }
        finally {
            fos.close();
        }
        // The modified flag is cleared only after a successful write. Any exception above leaves
        // it set.
        setModified(false);
    }

//  - Inner Class ---------------------------------------------------------

    /**
     * abstract class for all actions.
     */
    abstract class EditorAction extends DesktopAction {
        private static final long serialVersionUID = 8509151758921296281L;

        /**
         * construct action for Window.
         * @param aName    action resource name.
         */
        protected EditorAction( final String aName, final boolean aRestoreFocusAfterAction ) {
            // Action resources are looked up under JceKeyStoreEditor with aName.
            // aRestoreFocusAfterAction is passed through unchanged to DesktopAction.
            super(JceKeyStoreEditor.class, aName, aRestoreFocusAfterAction);
        }

        protected void performAction(ActionEvent anEvent) throws Exception {
            execute();
        }

        protected void execute() throws Exception {
            // nothing to do.
        }
    }

//  - Actions -------------------------------------------------------------

    private EditorAction createToggleUseTrustStoreAction() {
        // Flips the viewer's trust store mode. It overrides performAction, so the empty default
        // execute never runs for this action.
        return new EditorAction("ToggleUseTrustStore", false) {
            protected void performAction(ActionEvent anEvent) throws Exception {
                setUseTrustStore(!isUseTrustStore());
            }
        };
    }

    private EditorAction createChangeKeyStorePasswordAction() {
        // Runs changeKeyStorePassword; any exception propagates out of execute to DesktopAction.
        return new EditorAction("ChangeKeyStorePassword", true) {
            private static final long serialVersionUID = -7256780579393895869L;

            protected void execute() throws Exception {
                changeKeyStorePassword();
            }
        };
    }

    private EditorAction createWizardAction() {
        // Starts the add-entry wizard; updateActions disables this action while a wizard is open.
        return new EditorAction("Wizard", true) {
            private static final long serialVersionUID = 7137513193376212010L;

            protected void execute() throws Exception {
                startAddEntryWizard();
            }
        };
    }

    private EditorAction createUnlockKeyAction() {
        // Triggers unlockKey, which reports a wrong password itself in a dialog.
        return new EditorAction("UnlockKey", true) {
            private static final long serialVersionUID = -3678382032308034239L;

            protected void execute() throws Exception {
                unlockKey();
            }
        };
    }

    private EditorAction createChangeKeyPasswordAction() {
        // Triggers changeKeyPassword; enabled only for an unlocked key entry.
        return new EditorAction("ChangeKeyPassword", true) {
            private static final long serialVersionUID = 5251554803032670822L;

            protected void execute() throws Exception {
                changeKeyPassword();
            }
        };
    }

    private EditorAction createRenameAction() {
        // Runs renameEntry, which checks the new alias against existing aliases.
        return new EditorAction("RenameEntry", true) {
            private static final long serialVersionUID = -4482903371442633480L;

            protected void execute() throws Exception {
                renameEntry();
            }
        };
    }

    private EditorAction createDeleteAction() {
        // Created with focus restoration off, like the toggle action. The other factory-built
        // actions pass true.
        return new EditorAction("DeleteEntry", false) {
            private static final long serialVersionUID = -283448883447530535L;

            protected void execute() throws Exception {
                deleteEntry();
            }
        };
    }
}
