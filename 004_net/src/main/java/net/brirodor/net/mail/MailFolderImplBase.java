/*
 * Shared base for writable mail stores, holding the folder name and the switch for duplicate
 * checks by content. addContentsOf copies a whole folder tree: it calls the subclass's add for
 * each entry, then add with transfer on for each subfolder, and that call runs addContentsOf again
 * on the new child store. Subclasses call checkMessageState to choose between writing a file,
 * skipping it, or trying another name.
 */
package net.brirodor.net.mail;

import java.io.File;
import java.util.Iterator;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public abstract class MailFolderImplBase implements MailStore {
    /**
     * Results of checkMessageState; subclasses branch on these three values.
     */
    protected static final int MESSAGE_DOES_NOT_EXIST = 1;
    protected static final int MESSAGE_EXISTS_WITH_DIFFERENT_CONTENT = 2;
    protected static final int MESSAGE_EXISTS_WITH_SAME_CONTENT = 3;
    
    private final String name;
    private final boolean checkContents;
    
    protected MailFolderImplBase(String pName, boolean pCheckContents) {
        name = ArgumentTool.nonEmptyWhenTrimmed(pName, "pName");
        checkContents = pCheckContents;
    }
    
    @Override
    public final String getName() {
        return name;
    }
    
    protected final boolean checkContentsForDuplicates() {
        return checkContents;
    }
    
    @Override
    public final int addContentsOf(MailFolder pSource) {
        // The returned count sums what add returns for this folder's entries and, through the
        // recursive calls, for every nested subfolder.
        final Iterator<MailFolderEntry> entries = pSource.getEntries();
        int counter = 0;
        while(entries.hasNext()) {
            final MailFolderEntry entry = entries.next();
            counter += add(entry);
            // Each message is unloaded right after its own add call, before the next entry is
            // fetched.
            entry.getMessage().unload();
        }
        final Iterator<MailFolder> subFolders = pSource.getSubFolders();
        while(subFolders.hasNext()) {
            counter += add(subFolders.next(), true); // recursive!
        }
        return counter;
    }
    
    protected final int checkMessageState(File pFile, RFC822Message pMessage) {
        if(pFile.exists()) {
            if(checkContents) {
                final RFC822MessageImplFile existingMessage = new RFC822MessageImplFile(pFile);
                // The quick hash is compared first, and the full hasSameContentAs comparison runs
                // only when it matches; a mismatch at either stage means different content.
                if(pMessage.getQuickHashCode() == existingMessage.getQuickHashCode()) {
                    if(pMessage.hasSameContentAs(existingMessage)) {
                        return MESSAGE_EXISTS_WITH_SAME_CONTENT;
                    }
                    return MESSAGE_EXISTS_WITH_DIFFERENT_CONTENT;
                }
                return MESSAGE_EXISTS_WITH_DIFFERENT_CONTENT;
            }
            // With content checks off, any existing file counts as the same message, so callers
            // skip it instead of writing a copy.
            return MESSAGE_EXISTS_WITH_SAME_CONTENT;
        }
        return MESSAGE_DOES_NOT_EXIST;
    }

    @Override
    public final boolean equals(Object obj) {
        if(obj == this) { return true; }
        if(obj == null || getClass() != obj.getClass()) { return false; }
        return isEqual(obj);
    }

    protected boolean isEqual(Object obj) {
        final MailFolderImplBase other = (MailFolderImplBase) obj;
        return EqualTool.equals(name, other.name) &&
               EqualTool.equals(checkContents, other.checkContents);
    }

    @Override
    public final int hashCode() {
        // Folders of different subclasses with equal names and switches still hash apart, matching
        // the class test in equals.
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    protected int computeHashCode() {
        return HashTool.combine(HashTool.compute(name), HashTool.compute(checkContents));
    }
}
