/*
 * Read-only view of a named mail folder, its subfolders and entries.
 */
package net.brirodor.net.mail;

import java.util.Iterator;

public interface MailFolder {
    public String getName();
    public Iterator<MailFolder> getSubFolders();
    public Iterator<MailFolderEntry> getEntries();
}
