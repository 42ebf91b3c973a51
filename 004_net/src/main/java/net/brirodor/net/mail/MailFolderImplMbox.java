package net.brirodor.net.mail;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import net.brirodor.net.ByteLine;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DateTool;
import net.brirodor.util.EOL;
import net.brirodor.util.EmptyIterator;
import net.brirodor.util.EqualTool;
import net.brirodor.util.FileTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReplacementException;
import net.brirodor.util.ReplacementMapper;

/**
 * mail folder implementation for "mbox" format
 */
final public class MailFolderImplMbox extends MailFolderImplBase {

    private static final Logger logger = Logger.getLogger(MailFolderImplMbox.class);
    /**
     * mboxFile is either an mbox file or a directory that only holds sub folders. directory
     * records which one it was at construction and is never rechecked.
     */
    private final File mboxFile;
    private final boolean directory;
    private final String indexFilePattern;
    private final String subFolderDirPattern;
    /**
     * entries caches the parsed messages. lastLoadTime is the file's last-modified time at the
     * last complete load, -1 until then, and is compared with the file to detect changes.
     */
    private transient ArrayList<MailFolderEntry> entries;
    private transient long lastLoadTime = -1L;

    /**
     * constructor
     *
     * @param pFile                      mbox file
     * @param pIndexFilePattern          index file naming pattern with field "name"
     * @param pSubFolderDirPattern       sub folder directory naming pattern with field "name"
     * @param pCheckContentsForDuplicats if true, when adding to the folder, each message's content is compared to all the folder's entries
     * @exception AssertionError pFile doesn't exist
     */
    public MailFolderImplMbox(final File pFile,
                              final String pIndexFilePattern,
                              final String pSubFolderDirPattern,
                              final boolean pCheckContentsForDuplicats) {
        super(pFile.getName(), pCheckContentsForDuplicats);
        // Runs after super() because the super call must come first. pFile.getName() also works
        // for a path that doesn't exist, so this check still runs.
        ArgumentTool.assertTrue(pFile.exists(), pFile.getAbsolutePath() + " doesn't exist");
        mboxFile = pFile;
        directory = pFile.isDirectory();
        indexFilePattern = ArgumentTool.nonEmptyWhenTrimmed(pIndexFilePattern, "pIndexFilePattern");
        subFolderDirPattern = ArgumentTool.nonEmptyWhenTrimmed(pSubFolderDirPattern, "pSubFolderDirPattern");
    }

    /**
     * get an iterator over this folder's sub folders
     *
     * @return sub folder iterator
     */
    public Iterator<MailFolder> getSubFolders() {
        ArrayList<MailFolder> list = new ArrayList<MailFolder>();

        ReplacementMapper mapper = new ReplacementMapper();
        mapper.setVariable("name", getName());
        try {
            String subFolderDirName = mapper.fill(subFolderDirPattern);
            // A directory folder lists its own children. An mbox file's sub folders live in a
            // sibling directory whose name is subFolderDirPattern filled with this folder's name.
            File parent = directory ? mboxFile : new File(mboxFile.getParentFile(), subFolderDirName);
            File[] children = FileTool.listChildrenOf(parent, false);
            if (children != null) {
                // put list of children in map so we can more quickly delete from the list
                HashMap<String, File> map = new HashMap<String, File>();
                for (int i = 0; i < children.length; i++) {
                    File file = children[i];
                    map.put(file.getName(), file);
                }

                // for each child, compute the expected index file name and make sure the
                // child is in fact a sub folder file by removing the child (both the file and the index file)
                // from the map (sub folder files are the map keys):
                for (int i = 0; i < children.length; i++) {
                    File file = children[i];
                    // The mapper is reused, so "name" now names the child. It held this folder's
                    // name only for the directory name above.
                    mapper.setVariable("name", file.getName());
                    String indexFileName = mapper.fill(indexFilePattern);
                    // Index files are removed from the map, and so is any child without an index
                    // file next to it. Only files paired with an index file remain as sub folders.
                    if (map.containsKey(indexFileName)) {
                        map.remove(indexFileName);
                    }
                    if (!new File(file.getParentFile(), indexFileName).exists()) {
                        map.remove(file.getName());
                    }
                }

                // add all the remaining files from the map (which still has a corresponding index file)
                // to the list, sorted by name:
                int remaining = map.size();
                if (remaining > 0) {
                    File[] remainingChildren = new File[remaining];
                    map.values().toArray(remainingChildren);
                    // File's natural order compares paths, and all of these share one parent, so
                    // this sorts by name.
                    Arrays.sort(remainingChildren);
                    for (int i = 0; i < remaining; i++) {
                        // Sub folders inherit this folder's patterns and its duplicate check
                        // setting.
                        list.add(new MailFolderImplMbox(remainingChildren[i], indexFilePattern, subFolderDirPattern, checkContentsForDuplicates()));
                    }
                }
            }
        } catch (ReplacementException ex) {
            // Folders are only added after every pattern fill succeeded, so a bad pattern yields
            // an empty iterator.
            logger.warn("invalid sub folder pattern: '" + subFolderDirPattern + "'", ex);
        }
        return list.iterator();
    }

    /**
     * get an iterator of this folder's entries and their timestamps
     *
     * @return entry iterator
     */
    public Iterator<MailFolderEntry> getEntries() {
        if (directory) {
            return new EmptyIterator<MailFolderEntry>();
        }

        // if the cached entries are still valid, return them (reload if the file is newer)
        if (entries == null || lastLoadTime < mboxFile.lastModified()) {
            final boolean createStructure = null == entries;
            // On reload the existing list object is cleared and refilled, not replaced.
            if (createStructure) {
                entries = new ArrayList<MailFolderEntry>();
            } else {
                entries.clear();
            }

            try {
                FileInputStream fs = new FileInputStream(mboxFile);
                try {
                    BufferedInputStream bs = new BufferedInputStream(fs);
                    // Skips everything before the first From_ line. null here means the file has
                    // no From_ line and so no entries.
                    String firstLine = readMessageLines(bs, null);
                    // read message and their adjacent From_ lines:
                    // each time we get here, the readMessageLines() call reads one
                    // message and the lines before the first line of the next message
                    while (firstLine != null) {
                        ArrayList<ByteLine> lines = new ArrayList<ByteLine>();
                        // Reads one message up to the next From_ line, which is returned. nextLine
                        // is null at end of file.
                        String nextLine = readMessageLines(bs, lines);
                        // A From_ line directly followed by another From_ line, or by end of file,
                        // yields no lines and no entry.
                        if (lines.size() > 0) {
                            String sender = "<unknown>";
                            Date envelopeSenderDate = null;
                            String otherData = "";
                            // parse envelope sender and delivery date from the message's From_ line
                            int pos = firstLine.indexOf(' ', 5);
                            if (pos > 0) {
                                sender = firstLine.substring(5, pos);
                                int len = firstLine.length();
                                // skip blanks after the sender
                                pos++;
                                while ((pos < len) && (firstLine.charAt(pos) == ' ')) {
                                    pos++;
                                }
                                String dateString = "";
                                // The date is exactly 24 chars. In the example it occupies indices
                                // 9..32, endIndex is 33, and a shorter line leaves the date
                                // unparsed.
                                int endIndex = pos + 24;
                                if (len >= endIndex) {
                                    // "Wed Jun 25 23:08:50 2003"
                                    dateString = firstLine.substring(pos, endIndex);
                                    try {
                                        envelopeSenderDate = DateTool.parse("EEE MMM dd HH:mm:ss yyyy", dateString);
                                    } catch (ParseException ex) {
                                        logger.warn(mboxFile.toString() + ": corrupted date in From line: '" + dateString + "'", ex);
                                    }
                                    // otherData starts one past endIndex to skip the blank
                                    // separator, giving "x" in the example. A line that ends
                                    // within one char after the date leaves it empty.
                                    if (len > (endIndex + 1)) {
                                        otherData = firstLine.substring(endIndex + 1);
                                    }
                                }
                            }

                            // A missing or unparseable envelope date is replaced by the time of
                            // loading.
                            entries.add(new MailFolderEntryImpl(sender,
                                    envelopeSenderDate != null ? envelopeSenderDate : new Date(),
                                    otherData,
                                    0x80000010,
                                    new RFC822MessageImplMemory(lines)));
                        }
                        firstLine = nextLine;
                    }
                } finally {
                    fs.close();
                }
                // Set only after a complete read. On IOException it stays as it was, so the next
                // call loads again, and this call returns the entries read before the failure.
                lastLoadTime = mboxFile.lastModified();
            } catch (IOException ex) {
                logger.warn("could not load message from " + mboxFile, ex);
            }
        }

        return entries.iterator();
    }

    /**
     * skip all lines from the input stream that precede the next "From " line.
     * if pList is not null, add all following lines that exclude
     * the line immediately preceding the next From_ line. at the end, the input stream points behind
     * the From_ line immediately following the message.
     *
     * @param pInput this input stream is read from while invocation
     * @param pList if not null, message lines are added to this list.
     *                the list may remain empty if this function ended at the end
     *                of the input (EOF)
     * @return null at end-of-file (EOF), else the next message's "From_" line
     */
    private String readMessageLines(final BufferedInputStream pInput,
                                    final ArrayList<ByteLine> pList) throws IOException {
        // Each line is held back in lastLine and only added once the following line is known not
        // to be a From_ line. So the line just before the next From_ line, and the last line of
        // the file, are never added. That position is where add() writes its empty separator line.
        String fromLine = null;
        ByteLine lastLine = null;
        ByteLine line = ByteLine.readFrom(pInput);
        while (line != null && fromLine == null) {
            boolean isFromLine = false;
            String lineString = line.getBytesAsASCIIString();
            // Only "From " at column 0 ends a message. A line whose ASCII string is null is never
            // a boundary and is kept unchanged.
            int fromPos = lineString != null ? lineString.indexOf("From ") : -1;
            if (fromPos >= 0) {
                if (fromPos == 0) {
                    isFromLine = true;
                } else {
                    // perform de-escaping of quoted "From_" lines found in the message
                    boolean quotesOnly = true;
                    for (int i = 0; i < fromPos; i++) {
                        char c = lineString.charAt(i);
                        if (c != '>') {
                            quotesOnly = false;
                            break;
                        }
                    }
                    // Everything before "From " is '>', so one leading character is
                    // removed: ">From x" is read back as "From x", and ">>From x" as ">From x".
                    if (quotesOnly) {
                        // skip leading quote:
                        line = line.subline(1);
                    }
                }
            }
            if (isFromLine) {
                fromLine = lineString;
            } else {
                if (lastLine != null && pList != null) {
                    pList.add(lastLine);
                }
                lastLine = line;
                line = ByteLine.readFrom(pInput);
            }
        }
        return fromLine;
    }

    /**
     * add a message to this folder
     *
     * @param pEntry mail folder entry to be added
     * @return 1, if the message has been saved successfully, else 0
     */
    public int add(final MailFolderEntry pEntry) {
        // With duplicate checking off, contains() is always false, so every entry is appended.
        if (contains(pEntry)) {
            return 0;
        }
        try {
            // Opened in append mode, so existing messages are never rewritten.
            FileOutputStream fs = new FileOutputStream(mboxFile, true);
            try {
                BufferedOutputStream bs = new BufferedOutputStream(fs);
                final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(bs));
                final String lineDelimiter = EOL.CRLF.getDelimiter();
                final byte[] lineDelimiterBytes = lineDelimiter.getBytes();
                // Written as "From sender date [moreInfo]", the layout getEntries() parses back,
                // with the same 24-char date pattern.
                writer.write("From ");
                writer.write(pEntry.getEnvelopeSender());
                writer.write(" ");
                writer.write(DateTool.format("EEE MMM dd HH:mm:ss yyyy", pEntry.getDeliveryDate()));
                final String otherData = pEntry.getMoreInfo();
                if (otherData.length() > 0) {
                    writer.write(" ");
                    writer.write(otherData);
                }
                writer.write(lineDelimiter);
                // The header text goes through writer while message bytes go straight to bs.
                // writer must be flushed first to keep the From_ line ahead of the message.
                writer.flush();

                // each occurrance of a text line reading "From_" (possibly preceded
                // by quotes) will get one more leading quote, so "From_" becomes ">From_":
                int seekedChar = '>';
                final Iterator<ByteLine> lines = pEntry.getMessage().getByteLines();
                while (lines.hasNext()) {
                    final ByteLine nextLine = lines.next();
                    boolean doEscaping = false;
                    String lineString = nextLine.getBytesAsASCIIString();
                    final int fromPos = lineString != null ? lineString.indexOf("From ") : -1;
                    // Escapes when everything before "From " is '>', including "From " at column
                    // 0. "From x" becomes ">From x" and ">>From x" becomes ">>>From x";
                    // readMessageLines() removes exactly one '>'.
                    if (fromPos >= 0) {
                        doEscaping = true;
                        for (int i = 0; i < fromPos; i++) {
                            if (lineString.charAt(i) != seekedChar) {
                                doEscaping = false;
                                break;
                            }
                        }
                        if (doEscaping) {
                            bs.write('>');
                        }
                    }
                    // An empty line is written as the delimiter alone.
                    if (nextLine.length() > 0) {
                        bs.write(nextLine.getBytes());
                    }
                    // Every line ends with CRLF, whatever its original ending was.
                    bs.write(lineDelimiterBytes);
                }

                // each message is separated by an empty line:
                bs.write(lineDelimiterBytes);
                bs.flush();
                writer.close();
                bs.close();
                // 1 is returned only after the flush succeeded. Any IOException yields 0 and can
                // leave a partly written message in the file.
                return 1;
            } finally {
                fs.close();
            }
        } catch (IOException ex) {
            logger.warn("could not add message to " + mboxFile.getAbsolutePath(), ex);
            return 0;
        }
    }

    /**
     * return true if this folder contains a message with the same content as the one passed in
     *
     * @param pEntry mail folder entry
     * @return true if the folder contains an entry with equal content
     */
    public boolean contains(final MailFolderEntry pEntry) {
        boolean result = false;
        // Without duplicate checking the result is always false and the file is not read.
        if (checkContentsForDuplicates()) {
            // if the cached entries aren't uptodate, reset them:
            if (entries != null && lastLoadTime < mboxFile.lastModified()) {
                // A stale cache is dropped rather than reloaded, so the comparison below scans the
                // file itself.
                entries = null;
            }
            // compare quick hash codes first (before accessing the message content),
            // then compare the messages:
            RFC822Message message = pEntry.getMessage();
            // The quick hash covers only From, Subject and Date. hasSameContentAs() then confirms
            // line by line, so equal quick hashes alone never count as a match.
            if (entries != null) {
                Iterator<MailFolderEntry> it = entries.iterator();
                while (!result && it.hasNext()) {
                    MailFolderEntry entry = it.next();
                    RFC822Message entryMessage = entry.getMessage();
                    result = message.getQuickHashCode() == entryMessage.getQuickHashCode() &&
                            message.hasSameContentAs(entryMessage);
                }
            } else {
                // parse each message first into lines, then into message
                // model objects and compare them with the given one:
                try {
                    FileInputStream fs = new FileInputStream(mboxFile);
                    try {
                        BufferedInputStream bs = new BufferedInputStream(fs);
                        // Messages are parsed one at a time, and the scan stops at the first
                        // match.
                        String firstLine = readMessageLines(bs, null);
                        ArrayList<ByteLine> messageLines = new ArrayList<ByteLine>();
                        // read message and their adjacent From_ lines:
                        while (firstLine != null) {
                            // The same list is reused for each message and cleared first.
                            messageLines.clear();
                            String nextLine = readMessageLines(bs, messageLines);
                            if (messageLines.size() > 0) {
                                RFC822Message mailFileMessage = new RFC822MessageImplMemory(messageLines);
                                result = message.getQuickHashCode() == mailFileMessage.getQuickHashCode() && message.hasSameContentAs(mailFileMessage);
                                if (result) {
                                    break;
                                }
                            }
                            firstLine = nextLine;
                        }
                    } finally {
                        fs.close();
                    }
                } catch (IOException ex) {
                    // A read error ends the scan and keeps the result found so far.
                    logger.warn("could not scan through from " + mboxFile, ex);
                }
            }
        }
        return result;
    }

    /**
     * add a sub folder to this folder
     *
     * @param pFolder            mail folder to be added
     * @param pAddFolderContents also add all content entries of pFolder to this folder
     * @return 0 if the folder contents have not been added, else the number of entries that have been added successfully
     */
    public int add(final MailFolder pFolder, final boolean pAddFolderContents) {
        // compute expected sub folder directory and add the sub folder there:
        String pattern = null;
        ReplacementMapper mapper = new ReplacementMapper();
        mapper.setVariable("name", getName());
        try {
            // pattern tracks which pattern is being filled, so the warning names the one that
            // failed.
            pattern = subFolderDirPattern;
            String parentName = mapper.fill(subFolderDirPattern);
            File parent;
            if (directory) {
                parent = mboxFile;
            } else {
                parent = new File(mboxFile.getParentFile(), parentName);
            }
            // From here on, "name" is the new sub folder's name.
            mapper.setVariable("name", pFolder.getName());
            String subFolderDirName = mapper.fill(subFolderDirPattern);
            // This is where the new folder's own sub folders go. It matches what getSubFolders()
            // computes for an mbox file in parent.
            File subFolderDir = new File(parent, subFolderDirName);
            if (!subFolderDir.isDirectory()) {
                subFolderDir.mkdirs();
            }
            File file = new File(parent, pFolder.getName());
            // Existing mbox and index files are kept as they are, and only missing ones are
            // created empty. Creation failures are logged, not reported to the caller.
            if (!file.isFile()) {
                try {
                    FileOutputStream fs = new FileOutputStream(file);
                    fs.close();
                } catch (IOException ex) {
                    logger.warn("could not create mbox file", ex);
                }
            }

            // compute expected index file name:
            pattern = indexFilePattern;
            // getSubFolders() only lists an mbox file as a sub folder if this index file exists
            // next to it.
            String indexName = mapper.fill(indexFilePattern);
            File index = new File(parent, indexName);
            if (!index.isFile()) {
                try {
                    FileOutputStream fs = new FileOutputStream(index);
                    fs.close();
                } catch (IOException ex) {
                    logger.warn("could not create index file", ex);
                }
            }
            // Returns 0 when contents aren't copied, even though files were created.
            return pAddFolderContents ?
                    new MailFolderImplMbox(file, indexFilePattern, subFolderDirPattern, checkContentsForDuplicates()).addContentsOf(pFolder) : 0;
        } catch (ReplacementException ex) {
            logger.warn("invalid replacement pattern: '" + pattern + "'", ex);
            return 0;
        }
    }

    /**
     * compare a mail folder in order to determine equality
     *
     * @param pOther object to be compared with
     * @return true if objects are equal
     */
    @Override
    protected boolean isEqual(final Object pOther) {
        // Compares every field that computeHashCode() hashes, so equal folders have equal hash
        // codes.
        MailFolderImplMbox other = (MailFolderImplMbox) pOther;
        return super.isEqual(pOther) &&
               EqualTool.equals(mboxFile, other.mboxFile) &&
               EqualTool.equals(directory, other.directory) &&
               EqualTool.equals(indexFilePattern, other.indexFilePattern) &&
               EqualTool.equals(subFolderDirPattern, other.subFolderDirPattern);
    }

    /**
     * compute a hash code for quick mail folder identification
     *
     * @return hash code of this mail folder
     */
    @Override
    protected int computeHashCode() {
        return HashTool.combine(new int[]{
                super.computeHashCode(),
                HashTool.compute(mboxFile),
                HashTool.compute(directory),
                HashTool.compute(indexFilePattern),
                HashTool.compute(subFolderDirPattern)});
    }

}
