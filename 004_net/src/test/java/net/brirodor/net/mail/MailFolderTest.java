/*
 * Tests reading mbox, Maildir and MH folders, copying a folder tree from mbox to Maildir to MH and
 * back to mbox with duplicates skipped, and that parsing headers leaves a message body unchanged.
 */
package net.brirodor.net.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.brirodor.net.ByteLine;
import net.brirodor.util.DateTool;

class MailFolderTest {
    /**
     * JUnit supplies a new empty directory for each test.
     */
    @TempDir
    File tmp;

    /**
     * The body holds a ">From" line and a " From" line to test how From_ quoting is undone.
     */
    static final String MSG1 = "From: alice\nSubject: hi\n\nHello\n>From the start\n From me\n";

    /**
     * ISO-8859-1 writes each character as one octet; parent directories are created first.
     */
    private File write(File pFile, String pText) throws Exception {
        pFile.getParentFile().mkdirs();
        Files.write(pFile.toPath(), pText.getBytes(StandardCharsets.ISO_8859_1));
        return pFile;
    }

    /**
     * The two patterns name the index file and the sub folder directory beside each mbox file.
     */
    private MailFolderImplMbox mbox(File pFile) {
        return new MailFolderImplMbox(pFile, "${name}.msf", "${name}.sbd", true);
    }

    private static List<MailFolderEntry> list(Iterator<MailFolderEntry> pEntries) {
        List<MailFolderEntry> list = new ArrayList<>();
        pEntries.forEachRemaining(list::add);
        return list;
    }

    private static List<String> lines(Iterator<ByteLine> pLines) {
        List<String> list = new ArrayList<>();
        pLines.forEachRemaining(l -> list.add(l.getBytesAsASCIIString()));
        return list;
    }

    private static List<String> names(Iterator<MailFolder> pFolders) {
        List<String> list = new ArrayList<>();
        pFolders.forEachRemaining(f -> list.add(f.getName()));
        return list;
    }

    /** An mbox of two messages with a sub folder of one, as Thunderbird lays it out. */
    private File sourceMbox() throws Exception {
        // Sub folder "work" lives in the inbox's sub folder directory, with an empty index file
        // beside it; its message uses CRLF line ends.
        write(new File(tmp, "src/inbox.sbd/work.msf"), "");
        write(new File(tmp, "src/inbox.sbd/work"), "From carol Fri Jun 27 08:00:00 2003 c.host\r\nFrom: carol\r\nSubject: job\r\n\r\nWork\r\n\r\n");
        // In the file the ">From" line is quoted once more as ">>From", so reading must give back
        // MSG1's line; a blank line ends each message.
        return write(new File(tmp, "src/inbox"), "From alice Wed Jun 25 23:08:50 2003 a.host\n"
                + MSG1.replace("\n>From", "\n>>From") + "\n"
                + "From bob Thu Jun 26 10:00:00 2003 b.host\nFrom: bob\nSubject: re\n\nBody2\n\n");
    }

    @Test
    void readsMboxMaildirAndMh() throws Exception {
        List<MailFolderEntry> mbox = list(mbox(sourceMbox()).getEntries());
        assertEquals(2, mbox.size());
        MailFolderEntry first = mbox.get(0);
        // Sender, date and the text after the date all come from the From_ line.
        assertEquals("alice", first.getEnvelopeSender());
        assertEquals(DateTool.parse("yyyy-MM-dd HH:mm:ss", "2003-06-25 23:08:50"), first.getDeliveryDate());
        assertEquals("a.host", first.getMoreInfo());
        assertEquals(0x80000010, first.getFlags());
        // Header lookup ignores case, and the header body keeps its leading blank.
        assertEquals(" hi", first.getMessage().getHeader("SUBJECT").getBody());
        // one '>' is taken off a quoted From_ line; a blank before "From " is kept
        assertEquals(List.of("Hello", ">From the start", " From me"), lines(first.getMessage().getBodyByteLines()));
        // The second message's lines exclude the From_ line and the blank line ending the message.
        assertEquals(List.of("From: bob", "Subject: re", "", "Body2"), lines(mbox.get(1).getMessage().getByteLines()));

        File md = new File(tmp, "md");
        // The file name starts with seconds since the epoch, so 1056575330 becomes 1056575330000
        // ms; the part before ':' gives moreInfo and the part after it gives flags.
        write(new File(md, "cur/1056575330.abc.host:2,RS"), MSG1);
        write(new File(md, "new/1056575331.def.host"), "From: bob\r\n\r\nNew\r\n");
        new File(md, "tmp").mkdirs();
        List<MailFolderEntry> maildir = list(new MailFolderImplMaildir(md, true, ':', "${name}.idx", "${name}.sub", true).getEntries());
        assertEquals(2, maildir.size());
        assertEquals(new Date(1056575330000L), maildir.get(0).getDeliveryDate());
        // The info suffix adds bits over the bare Integer.MIN_VALUE that the message in new,
        // having no suffix, gets.
        assertEquals(Integer.MIN_VALUE | 0x18, maildir.get(0).getFlags());
        assertEquals("abc.host", maildir.get(0).getMoreInfo());
        assertEquals(Integer.MIN_VALUE, maildir.get(1).getFlags());
        // The CRLF line ends are stripped from the body lines.
        assertEquals(List.of("New"), lines(maildir.get(1).getMessage().getBodyByteLines()));

        File mh = new File(tmp, "mh");
        // The name's date-time part gives the same delivery date as the first mbox entry, and the
        // next part gives moreInfo.
        write(new File(mh, "20030625-230850-info.eml"), MSG1);
        List<MailFolderEntry> mhEntries = list(new MailFolderImplMh(mh, true).getEntries());
        assertEquals(1, mhEntries.size());
        assertEquals(first.getDeliveryDate(), mhEntries.get(0).getDeliveryDate());
        assertEquals("info", mhEntries.get(0).getMoreInfo());
        assertEquals("alice", mhEntries.get(0).getMessage().getHeader("from").getBody().trim());
    }

    @Test
    void copiesFolderTreesAcrossFormatsWithoutDuplicates() throws Exception {
        MailFolderImplMbox source = mbox(sourceMbox());
        File md = new File(tmp, "md");
        // A Maildir root needs all three directories before it is used.
        for (String sub : new String[] {"cur", "new", "tmp"}) {
            new File(md, sub).mkdirs();
        }
        MailFolderImplMaildir maildir = new MailFolderImplMaildir(md, true, ':', "${name}.idx", "${name}.sub", true);
        // Three is the two inbox messages plus the one in "work".
        assertEquals(3, maildir.addContentsOf(source));
        // the Maildir's own cur/new/tmp are no sub folders
        assertEquals(List.of("work"), names(maildir.getSubFolders()));
        // A second copy adds nothing because each message is already held.
        assertEquals(0, maildir.addContentsOf(source));
        // below the root, a folder named "new" is a sub folder like any other
        MailStore work = (MailStore) maildir.getSubFolders().next();
        // With false only an empty sub folder named "new" is made, and no messages are copied.
        work.add(new MailFolderImplMh(new File(md, "new"), true), false);
        assertEquals(List.of("new"), names(work.getSubFolders()));

        File mhDir = new File(tmp, "mh");
        mhDir.mkdirs();
        MailFolderImplMh mh = new MailFolderImplMh(mhDir, true);
        // The empty "new" sub folder adds no messages, so the count stays 3.
        assertEquals(3, mh.addContentsOf(maildir));
        assertEquals(0, mh.addContentsOf(maildir));

        MailFolderImplMbox target = mbox(write(new File(tmp, "dst/inbox"), ""));
        assertEquals(3, target.addContentsOf(mh));
        assertEquals(0, target.addContentsOf(mh));

        // After three conversions, lines and delivery dates must match in the same order.
        assertSameMessages(source, target);
        MailFolder targetWork = target.getSubFolders().next();
        assertEquals("work", targetWork.getName());
        assertSameMessages(source.getSubFolders().next(), targetWork);
        // Reads the copied "work" Maildir directly; its flags equal the value asserted for the
        // first mbox entry.
        assertEquals(0x80000000 | 0x10, list(new MailFolderImplMaildir(new File(md, "work"), false, ':', "${name}.idx", "${name}.sub", true).getEntries()).get(0).getFlags());
    }

    /**
     * Compares entries by index, so both folders must list messages in the same order.
     */
    private static void assertSameMessages(MailFolder pExpected, MailFolder pActual) {
        List<MailFolderEntry> expected = list(pExpected.getEntries());
        List<MailFolderEntry> actual = list(pActual.getEntries());
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(lines(expected.get(i).getMessage().getByteLines()), lines(actual.get(i).getMessage().getByteLines()));
            assertEquals(expected.get(i).getDeliveryDate(), actual.get(i).getDeliveryDate());
        }
    }

    @Test
    void bodyStaysTheSameAfterHeadersWereParsed() {
        ArrayList<ByteLine> lines = new ArrayList<>();
        // Splitting on "\n" leaves lines without line ends.
        for (String line : MSG1.split("\n")) {
            lines.add(new ByteLine(line.getBytes(StandardCharsets.ISO_8859_1)));
        }
        RFC822Message message = new RFC822MessageImplMemory(lines);
        List<String> body = lines(message.getBodyByteLines());
        assertNotNull(message.getHeader("Subject"));
        // Reading the body again after a header lookup must give the same lines.
        assertEquals(body, lines(message.getBodyByteLines()));
        assertNull(message.getHeader("To"));
    }
}
