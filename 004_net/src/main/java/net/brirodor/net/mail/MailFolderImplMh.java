package net.brirodor.net.mail;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import net.brirodor.util.ASCIITool;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.FileTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;

/**
 * mail folder implementation for MH format
 * each message is stored as one file with a name that tells its delivery date and additional info.
 */
final public class MailFolderImplMh extends MailFolderImplBase {

    private static final Logger logger = Logger.getLogger(MailFolderImplMh.class);
    /**
     * Three-digit counter for file names, e.g. 7 gives "007".
     */
    private static final DecimalFormat numberFormat = new DecimalFormat("000");
    /**
     * Message file names start with the delivery date in this pattern, e.g. "20030625-230850", 15
     * chars.
     */
    private static final String DATE_FORMAT = "yyyyMMdd-HHmmss";
    private static final String FILE_EXTENSION = ".eml";
    private final File directory;

    /**
     * constructor
     *
     * @param pDirectory  MH directory or sub folder
     * @param pCheckContentsForDuplicats if true, when adding to the folder, each message's content is compared to all the folder's entries
     * @exception AssertionError pDirectory is no directory
     */
    public MailFolderImplMh(final File pDirectory, final boolean pCheckContentsForDuplicats) {
        super(pDirectory.getName(), pCheckContentsForDuplicats);
        ArgumentTool.assertTrue(pDirectory.isDirectory(), pDirectory.getAbsolutePath() + " is no directory");
        directory = pDirectory;
    }

    /**
     * get an iterator over this folder's sub folders
     *
     * @return sub folder iterator
     */
    public Iterator<MailFolder> getSubFolders() {
        ArrayList<MailFolder> list = new ArrayList<MailFolder>();
        File[] children = FileTool.listChildrenOf(directory, true);
        if (children != null) {
            // Sorted by path so sub folders come in name order.
            Arrays.sort(children);
            for (int i = 0; i < children.length; i++) {
                File file = children[i];
                list.add(new MailFolderImplMh(file, checkContentsForDuplicates()));
            }
        }
        return list.iterator();
    }

    /**
     * get an iterator of this folder's entries and their timestamps
     *
     * @return entry iterator
     */
    public Iterator<MailFolderEntry> getEntries() {
        ArrayList<MailFolderEntry> entries = new ArrayList<MailFolderEntry>();
        File[] children = FileTool.listChildrenOf(directory, false);
        if (children != null) {
            Arrays.sort(children);
            for (int i = 0; i < children.length; i++) {
                File file = children[i];
                final String nameWithDate = file.getName();
                final int fileNameLength = nameWithDate.length();
                Date deliveryDate = null;
                try {
                    // When the name can't be parsed as a date, the file's last-modified time is
                    // used. add() sets that time to the delivery date through saveTo().
                    deliveryDate = DateTool.parse(DATE_FORMAT, nameWithDate);
                } catch (ParseException ex) {
                    deliveryDate = new Date(file.lastModified());
                }
                String otherInfo = "";
                // otherInfo is the text between the dash after the date and the last dot, e.g.
                // "20030625-230850-info.eml" gives "info". With no dot, or only a leading one, the
                // name's end is used. If that end is at index 15 or less, otherInfo stays empty.
                int pos = nameWithDate.lastIndexOf('.');
                final int endPos = pos > 0 ?  pos : fileNameLength;
                if (DATE_FORMAT.length() < endPos) {
                    otherInfo = nameWithDate.substring(DATE_FORMAT.length() + 1, endPos);
                }
                entries.add(new MailFolderEntryImpl(
                        "-",
                        deliveryDate,
                        otherInfo,
                        0x80000010,
                        new RFC822MessageImplFile(file)));
            }
        }
        return entries.iterator();
    }

    /**
     * add a message to this folder if it doesn't already exist
     *
     * @param pEntry mail folder entry to be added
     * @return 1, if the message has been saved successfully, else 0
     */
    public int add(final MailFolderEntry pEntry) {
        Date deliveryDate = pEntry.getDeliveryDate();
        String timeStamp = DateTool.format(DATE_FORMAT, deliveryDate);
        String moreInfo = pEntry.getMoreInfo();
        moreInfo = sanitize(moreInfo);
        final boolean addNumber = moreInfo.length() > 0;
        // With moreInfo the first name has no counter, then 000, 001, ... follow. Without moreInfo
        // the counter starts at 000 at once, e.g. "20030625-230850-info.eml", then
        // "20030625-230850-info000.eml", or "20030625-230850-000.eml".
        int number = addNumber ? -1 : 0;
        RFC822Message entryMessage = pEntry.getMessage();
        File file = null;
        loop : while (true) {
            final String numberString = number < 0 ? "" : numberFormat.format(number);
            file = new File(directory, timeStamp + "-" + moreInfo + numberString + FILE_EXTENSION);
            // Incremented before the check so that continue tries the next number.
            number++;
            // The loop only ends when checkMessageState() returns something other than 2.
            final int state = checkMessageState(file, entryMessage);
            switch (state) {
                case MESSAGE_DOES_NOT_EXIST:
                    // save to this file:
                    break loop;
                case MESSAGE_EXISTS_WITH_DIFFERENT_CONTENT:
                    // try next number:
                    continue;
                case MESSAGE_EXISTS_WITH_SAME_CONTENT:
                    // nothing to save:
                    file = null;
                    break loop;
                // An unknown state leaves file set, so the message is still written to this
                // candidate.
                default:
                    logger.warn("unsupported return value from checkMessageState(): " + state);
                    break loop;
            }
        }
        if (file != null) {
            try {
                // saveTo() also sets the file's last-modified time to the delivery date, which
                // getEntries() falls back on.
                entryMessage.saveTo(file, deliveryDate);
                return 1;
            } catch (IOException ex) {
                logger.warn("could not add " + file.getAbsolutePath(), ex);
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * sanitize the given string so it can be used as part of a filename.
     * allowed chars are ASCII letters, digits, underscore, dash and dot
     *
     * @param pString string to be sanitized
     * @return sanitized string containing only allowed characters
     */
    private String sanitize(final String pString) {
        // Each character maps to exactly one output character, so length is kept: "a b/c" becomes
        // "a_b_c". Empty input gives an empty string.
        StringBuilder sb = new StringBuilder();
        final int len = pString.length();
        for (int i = 0; i < len; i++) {
            char c = pString.charAt(i);
            switch (c) {
                case '-':
                case '_':
                case '.':
                    sb.append(c);
                    break;
                default:
                    if (ASCIITool.isLetterOrDigit(c)) {
                        sb.append(c);
                    } else {
                        sb.append("_");
                    }
            }
        }
        return sb.toString();
    }

    /**
     * add a sub folder to this folder
     *
     * @param pFolder            mail folder to be added
     * @param pAddFolderContents also add all content entries of pFolder to this folder
     * @return 0 if the folder contents have not been added, else the number of entries that have been added successfully
     */
    public int add(final MailFolder pFolder, final boolean pAddFolderContents) {
        // The sub folder directory is named after the folder and reused if it already exists.
        File subFolderDir = new File(directory, pFolder.getName());
        if (!subFolderDir.isDirectory()) {
            subFolderDir.mkdirs();
        }
        return pAddFolderContents ?
                new MailFolderImplMh(subFolderDir, checkContentsForDuplicates()).addContentsOf(pFolder) : 0;
    }

    /**
     * compare a folder in order to determine equality
     *
     * @param pOther object to be compared with
     * @return true if this folder equals the given one
     */
    protected boolean isEqual(final Object pOther) {
        MailFolderImplMh other = (MailFolderImplMh) pOther;
        return super.isEqual(pOther) &&
                EqualTool.equals(directory, other.directory);
    }

    /**
     * compute a hash code for quick folder identification
     *
     * @return hash code of this folder
     */
    protected int computeHashCode() {
        return HashTool.combine(
                super.computeHashCode(),
                HashTool.compute(directory));
    }

    /**
     * get the folder directory's absolute path
     *
     * @return absolute path
     */
    public String toString() {
        return directory.getAbsolutePath();
    }


}
