/*
 * Immutable value holding one stored message with its envelope sender, delivery date, extra info
 * text and flag bits. Entries are compared and hashed over all five fields. toString renders an
 * entry as an mbox 'From ' separator line.
 */
package net.brirodor.net.mail;

import java.util.Date;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public final class MailFolderEntryImpl implements MailFolderEntry {
    private final String envelopeSender;
    private final Date deliveryDate;
    private final String moreInfo;
    private final int flags;
    private final RFC822Message message;

    /**
     * pFlags is stored without any check, so any bit pattern is accepted, including the sign bit
     * that the Maildir reader sets for recent messages.
     */
    public MailFolderEntryImpl(String pEnvelopeSender, Date pDeliveryDate, String pMoreInfo, int pFlags, RFC822Message pMessage) {
        envelopeSender = ArgumentTool.nonEmptyWhenTrimmed(pEnvelopeSender, "pEnvelopeSender");
        deliveryDate = ArgumentTool.nonNullArgument(pDeliveryDate, "pDeliveryDate");
        moreInfo = ArgumentTool.nonNullArgument(pMoreInfo, "pMoreInfo");
        flags = pFlags;
        message = ArgumentTool.nonNullArgument(pMessage, "pMessage");
    }

    public String getEnvelopeSender() {
        return envelopeSender;
    }

    public Date getDeliveryDate() {
        // Returns a fresh copy, so a caller that changes the returned Date leaves this entry's
        // stored value untouched.
        return new Date(deliveryDate.getTime());
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public int getFlags() {
        return flags;
    }

    public RFC822Message getMessage() {
        return message;
    }

    @Override
    public final boolean equals(Object obj) {
        if(obj == this) { return true; }
        // An exact class match is required here, before isEqual casts obj to this class.
        if(obj == null || getClass() != obj.getClass()) { return false; }
        return isEqual(obj);
    }

    protected boolean isEqual(Object obj) {
        final MailFolderEntryImpl entry = (MailFolderEntryImpl) obj;
        return EqualTool.equals(envelopeSender, entry.envelopeSender) &&
               EqualTool.equals(deliveryDate, entry.deliveryDate) &&
               EqualTool.equals(moreInfo, entry.moreInfo) &&
               EqualTool.equals(flags, entry.flags) &&
               EqualTool.equals(message, entry.message);
    }

    @Override
    public final int hashCode() {
        // The class hash is mixed into the field hash, which matches equals because equals also
        // demands the same class.
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    protected int computeHashCode() {
        return HashTool.combine(new int[] {
            HashTool.compute(envelopeSender), HashTool.compute(deliveryDate),
            HashTool.compute(moreInfo), HashTool.compute(flags),
            HashTool.compute(message)
        } );
    }

    @Override
    public String toString() {
        // "raw" mbox format:
        return "From " + envelopeSender + " " + deliveryDate + " " + moreInfo;
    }
}
