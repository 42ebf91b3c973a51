/*
 * Serves a message's raw lines from a file, reading them on demand into a cached list that can be
 * dropped to free memory. getByteLines reads the file one ByteLine at a time, and stops after the
 * first empty line when only the header is requested. A full request made while only the header is
 * cached rereads the whole file. unloadContents discards the cache, so the next getByteLines call
 * reads the file again. Equality and hash combine the base class results with the file.
 */
package net.brirodor.net.mail;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import net.brirodor.net.ByteLine;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;

/**
 * A file based message implementation amenable for garbage collection.
 */
public final class RFC822MessageImplFile extends RFC822MessageImplBase {

    private static final Logger log = Logger.getLogger(RFC822MessageImplFile.class);

    private final File messageFile;

    // These mutable fields are ignored during comparison.

    private transient ArrayList<ByteLine> lines;
    /**
     * True when the cached list stops at the header's empty line; it is only consulted while lines
     * is non-null.
     */
    private transient boolean loadedHeaderOnly;

    /**
     * Constructor.
     */
    public RFC822MessageImplFile(final File pMessageFile) {
        super();
        messageFile = ArgumentTool.nonNullArgument(pMessageFile, "pMessageFile");
        // Checked only here; a file that later disappears shows up as an IOException in
        // getByteLines.
        ArgumentTool.assertTrue(pMessageFile.isFile(), pMessageFile.getAbsolutePath() + " is no file");
    }

    protected final Iterator<ByteLine> getByteLines(final boolean headerOnly) {
        // A full cache also answers header-only requests, so getByteLines(true) after
        // getByteLines(false) yields every line, not just the header.
        if (lines == null || !headerOnly && loadedHeaderOnly) {
            // On a read failure the lines read so far are returned once but not cached, so the
            // next call reads the file again.
            lines = new ArrayList<ByteLine>();
            try {
                final FileInputStream fis = new FileInputStream(messageFile);
                try {
                    final BufferedInputStream bis = new BufferedInputStream(fis);
                    ByteLine byteLine = ByteLine.readFrom(bis);
                    while (byteLine != null) {
                        lines.add(byteLine);
                        // The empty line ending the header is added before stopping; a file
                        // without one is read to its end.
                        if (headerOnly && byteLine.length() == 0) {
                            break;
                        }
                        byteLine = ByteLine.readFrom(bis);
                    }
                }
                finally {
                    fis.close();
                }
            }
            catch (IOException ex) {
                log.warn("could not load message from " + messageFile, ex);
                final ArrayList<ByteLine> partLines = lines;
                lines = null;
                return Collections.unmodifiableList(partLines).iterator();
            }
            loadedHeaderOnly = headerOnly;
        }
        return Collections.unmodifiableList(lines).iterator();
    }

    protected final void unloadContents() {
        if (lines != null) {
            lines.clear();
            lines = null;
        }
    }

    protected boolean isEqual(final Object other) {
        final RFC822MessageImplFile fileOther = (RFC822MessageImplFile) other;
        return super.isEqual(other) &&
                EqualTool.equals(this.messageFile, fileOther.messageFile);
    }

    protected int computeHashCode() {
        return HashTool.combine(super.computeHashCode(), HashTool.compute(this.messageFile));
    }

    public String toString() {
        return messageFile.getAbsolutePath();
    }
}
