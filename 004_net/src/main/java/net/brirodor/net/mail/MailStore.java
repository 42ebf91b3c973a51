package net.brirodor.net.mail;

/**
 * A mail folder that messages and sub folders can be added to.
 */
public interface MailStore extends MailFolder {

    /**
     * add a message to this folder, unless the folder already holds it
     *
     * @param pEntry mail folder entry to be added
     * @return 1, if the message has been saved, else 0
     */
    public int add(MailFolderEntry pEntry);

    /**
     * add a sub folder named like the given folder to this folder
     *
     * @param pFolder            mail folder to be added
     * @param pAddFolderContents also copy all entries and sub folders of pFolder into the new sub folder
     * @return the number of messages copied, 0 if the contents have not been added
     */
    public int add(MailFolder pFolder, boolean pAddFolderContents);

    /**
     * copy all entries of the given folder into this folder, and its sub folders (recursively)
     * into sub folders of this folder; messages this folder already holds are skipped
     *
     * @param pSource folder to copy from
     * @return the number of messages copied
     */
    public int addContentsOf(MailFolder pSource);
}
