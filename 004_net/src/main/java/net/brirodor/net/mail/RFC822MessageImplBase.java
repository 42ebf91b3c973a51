package net.brirodor.net.mail;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import net.brirodor.net.ByteLine;
import net.brirodor.util.EOL;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;

/**
 * implementation of a RFC822Message
 */
public abstract class RFC822MessageImplBase implements RFC822Message {

    private static final Logger logger = Logger.getLogger(RFC822MessageImplBase.class);
    /**
     * Parsed headers, header line count and quick hash are lazily computed caches, and unload()
     * resets all three.
     */
    private transient ArrayList<RFC822Header> headers;
    private transient int headerLineCount;
    private transient Integer quickHashCode;

    /**
     * empty message constructor, allowed for subclasses
     */
    protected RFC822MessageImplBase() {
    }

    /**
     * get an iterator over this message's lines
     *
     * @return byte line iterator
     */
    final public synchronized Iterator<ByteLine> getByteLines() {
        return getByteLines(false);
    }
    
    /**
     * get an iterator over this message's lines
     *
     * @param pProtect if true prevent the byte line objects from being modified on the fly
     * @return byte line iterator
     */
    protected abstract Iterator<ByteLine> getByteLines(boolean pProtect);
    
    /**
     * get first header that has the given name (case insensitive search),
     * if any is available
     *
     * @param pName header's name
     * @return null if no header with this name exists, else that header
     */
    final public synchronized RFC822Header getHeader(final String pName) {
        RFC822Header header = null;
        Iterator<RFC822Header> it = getHeaders();
        while ((header == null) && it.hasNext()) {
            RFC822Header candidate = it.next();
            if (candidate.getName().equalsIgnoreCase(pName)) {
                header = candidate;
            }
        }
        return header;
    }

    /**
     * get iterator over this message's headers
     *
     * @return header iterator
     */
    final public synchronized Iterator<RFC822Header> getHeaders() {
        if (headers == null) {
            parseHeaders();
        }
        return headers.iterator();
    }

    /**
     * parse the headers of this message. each header starts in non-whitespace and continues
     * over subsequent lines starting with whitespace. this function is thread-safe, only one headers
     * list will be created in order to share it between concurrently running threads.
     */
    private synchronized void parseHeaders() {
        if (headers != null) {
            // nothing to be done
            return;
        }
        headers = new ArrayList<RFC822Header>();
        headerLineCount = 0;
        String headerName = null;
        StringBuilder headerBody = new StringBuilder();
        Iterator<ByteLine> it = getByteLines(true);
        while (it.hasNext()) {
            ByteLine byteLine = it.next();
            // The count includes the empty line that ends the headers, so getBodyByteLines() skips
            // that line too.
            headerLineCount++;
            if (byteLine.length() == 0) {
                // end of headers reached
                break;
            }
            String line = byteLine.getBytesAsASCIIString();
            char firstChar = line.charAt(0);
            // in the following, a line with header name and body from the previous iteration
            // is saved into the headers list
            if ((headerName != null) &&
                ((firstChar == ' ') || (firstChar == '\t'))) {
                // white space, continuation of the previous header's body
                headerBody.append(line);
            } else {
                if (headerName != null) {
                    // we have previous header line, save it and reset
                    headers.add(new RFC822HeaderImpl(headerName, headerBody.toString()));
                }
                int pos = line.indexOf(':');
                // A line without ':' becomes a header name with an empty body. For "Subject: hi"
                // the body is " hi", keeping the blank after the colon.
                headerName = pos < 0 ? line : line.substring(0, pos);
                headerBody.delete(0, headerBody.length()); // length = 0
                if ((pos > 0) && (pos < line.length())) {
                    headerBody.append(line.substring(pos + 1));
                }
            }
        }
        // Also reached when the message has no empty line after its headers.
        if (headerName != null) {
            // the last header hasn't been followed by a non-white-space line, so we
            // have to write it out now
            headers.add(new RFC822HeaderImpl(headerName, headerBody.toString()));
        }
    }

    /**
     * get a quick check digest of the headers From, Subject and Date
     *
     * @return hashcode, equal for messages with identical From, Subject and Date headers
     */
    final public synchronized int getQuickHashCode() {
        // Computed once and cached until unload().
        if (quickHashCode == null) {
            // its probably also worth to (hash) compare body lines as well
            String from = null;
            String subject = null;
            String date = null;
            Iterator<RFC822Header> it = getHeaders();
            while (it.hasNext()) {
                RFC822Header header = it.next();
                // Before all three headers have been found, a later header with the same name
                // overwrites an earlier one.
                if ("From".equalsIgnoreCase(header.getName())) {
                    from = header.getBody();
                } else if ("Subject".equalsIgnoreCase(header.getName())) {
                    subject = header.getBody();
                } else if ("Date".equalsIgnoreCase(header.getName())) {
                    date = header.getBody();
                }
                if ((from != null) && (subject != null) && (date != null)) {
                    break;
                }
            }
            quickHashCode = HashTool.combine(new int[]{
                0xCAFEBABE,
                HashTool.compute(from),
                HashTool.compute(subject),
                HashTool.compute(date)});
        }
        return quickHashCode;
    }

    /**
     * determine if this message has the same content as the given one
     * and the same headers in the same order. comparison is terminated on first difference.
     *
     * @param pOther other object to compare with
     * @return true, if it looks like so
     */
    final public synchronized boolean hasSameContentAs(final RFC822Message pOther) {
        // null is never equal. Otherwise every line must match, and both messages must end at the
        // same line.
        boolean equal = pOther != null;
        if (equal) {
            Iterator<ByteLine> it1 = getByteLines();
            Iterator<ByteLine> it2 = pOther.getByteLines();
            while (equal && it1.hasNext() && it2.hasNext()) {
                equal &= it1.next().equals(it2.next());
            }
            equal &= !it1.hasNext() && !it2.hasNext();
        }
        return equal;
    }

    /**
     * get iterator over this message's body byte lines
     *
     * @return iterator over element of type ByteLine, empty if this
     * message contains no body byte lines
     */
    final public synchronized Iterator<ByteLine> getBodyByteLines() {
        // headerLineCount is 0 until headers were counted or parsed. A message without an empty
        // line counts all its lines as headers, so its body is empty.
        if (headerLineCount <= 0) {
            countHeaderLines();
        }
        Iterator<ByteLine> it1 = getByteLines();
        for (int i = 0; it1.hasNext() && (i < headerLineCount); i++) {
            it1.next();
        }
        return it1;
    }

    /**
     * count the lines that contain the message's headers
     */
    private synchronized void countHeaderLines() {
        if (headerLineCount > 0) {
            return;
        }
        headerLineCount = 0;
        Iterator<ByteLine> it = getByteLines();
        while (it.hasNext()) {
            ByteLine byteLine = it.next();
            headerLineCount++;
            if (byteLine.length() == 0) {
                // end of headers reached
                return;
            }
        }
    }

    /**
     * save this message to a file, using CRLF as end-of-line delimiters
     * and setting the file's last-modified timestamp to pTimestamp
     *
     * @param pFile      file to save to
     * @param pTimestamp this message's timestamp
     * @exception java.io.IOException error writing to file
     */
    final public synchronized void saveTo(final File pFile,
                                final Date pTimestamp) throws IOException {
        saveTo(pFile, pTimestamp, EOL.CRLF);
    }

    /**
     * save this message to a file, using specified end-of-line delimiters
     * and setting the file's last-modified timestamp to pTimestamp
     *
     * @param pFile      file to save to
     * @param pTimestamp this message's timestamp
     * @param pEOL       desired end of line delimiter
     * @exception java.io.IOException error writing to file
     */
    final public synchronized void saveTo(final File pFile,
                                    final Date pTimestamp,
                                    final EOL pEOL) throws IOException {
        FileOutputStream fos = new FileOutputStream(pFile);
        try {
            byte[] byteDelimiter = pEOL.getDelimiter().getBytes();
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            Iterator<ByteLine> it = getByteLines();
            while (it.hasNext()) {
                ByteLine byteLine = it.next();
                // Empty lines are written as the delimiter alone.
                if (byteLine.length() > 0) {
                    bos.write(byteLine.getBytes());
                }
                bos.write(byteDelimiter);
            }
            bos.flush();
            bos.close();
        } finally {
            fos.close();
        }
        // Set after the streams are closed, so no later write changes the timestamp. A failure is
        // only logged.
        if (!pFile.setLastModified(pTimestamp.getTime())) {
            logger.warn("could not set timestamp of " + pFile);
        }
    }

    /**
     * free all memory being used to hold the contents of this message
     *
     * if this message isn't successfully reloaded, referencing it anymore is illegal
     */
    final public synchronized void unload() {
        // Caches are reset so they are rebuilt from contents reloaded later.
        if (headers != null) {
            headers.clear();
            headers = null;
        }
        headerLineCount = 0;
        quickHashCode = null;
        unloadContents();
    }

    /**
     * free all memory being used to hold the contents of this message so it can be
     * garbage collected, but may be reloaded while the object is still referenced by
     * the application
     */
    abstract protected void unloadContents();
    
    /**
     * determine if two objects are equal
     *
     * @param pOther other object to compare with
     * @return true, if the two objects represent the same object
     */
    final public boolean equals(final Object pOther) {
        if (pOther == this) {
            return true;
        } else {
            if ((pOther != null) && (getClass() == pOther.getClass())) {
                return isEqual(pOther);
            } else {
                return false;
            }
        }
    }

    /**
     * compare the given object in order to determine equality
     *
     * @param pOther object to be compared with
     * @return true if objects are equal
     */
    protected boolean isEqual(final Object pOther) {
        // Unless overridden, all instances of one subclass are equal. The constant
        // computeHashCode() below keeps hash codes consistent with that.
        return true;
    }

    /**
     * compute a hash code for quick object identification
     *
     * @return hash code
     */
    final public int hashCode() {
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    /**
     * compute a hash code for quick object identification. implementation
     * has to ensure that equal objects have equal hash codes
     *
     * @return hash code
     */
    protected int computeHashCode() {
        return 0xCAFEBABE;
    }

}
