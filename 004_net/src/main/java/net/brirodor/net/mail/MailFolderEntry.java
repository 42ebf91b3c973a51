package net.brirodor.net.mail;

import java.util.Date;

/**
 * An entry of a mail folder: the message with its envelope data. Flag bits: draft 1, flagged 2,
 * passed 4, replied 8, seen 0x10, trashed 0x20, recent 0x80000000.
 */
public interface MailFolderEntry {

    /**
     * @return the envelope sender, as in the mbox "From " line
     */
    public String getEnvelopeSender();

    /**
     * @return the delivery date
     */
    public Date getDeliveryDate();

    /**
     * @return further data stored with the entry, e.g. the rest of the "From " line, may be empty
     */
    public String getMoreInfo();

    /**
     * @return the flag bits of the entry
     */
    public int getFlags();

    /**
     * @return the message
     */
    public RFC822Message getMessage();
}
