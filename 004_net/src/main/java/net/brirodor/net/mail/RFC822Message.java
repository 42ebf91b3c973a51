package net.brirodor.net.mail;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import net.brirodor.net.ByteLine;
import net.brirodor.util.EOL;

/**
 * represents a RFC822-compliant message consisting of a list of Header objects
 * and the message content
 */
public interface RFC822Message {

    /**
     * get an iterator over this message's lines
     *
     * @return byte line iterator
     */
    public Iterator<ByteLine> getByteLines();

    /**
     * get first header that has the given name (case insensitive search),
     * if any is available
     *
     * @param pName header's name
     * @return null if no header with this name exists, else that header
     */
    public RFC822Header getHeader(final String pName);

    /**
     * get iterator over this message's headers
     *
     * @return Header iterator
     */
    public Iterator<RFC822Header> getHeaders();

    /**
     * get a quick check digest of the headers From, Subject and Date
     *
     * @return hashcode, equal for messages with identical From, Subject and Date headers
     */
    public int getQuickHashCode();

    /**
     * determine if this message has the same content as the given one
     * and the same headers in the same order. comparison is terminated on first difference.
     *
     * @param pOther other object to compare with
     * @return true, if it looks like so
     */
    public boolean hasSameContentAs(final RFC822Message pOther);

    /**
     * get iterator over this message's body byte lines
     *
     * @return iterator over element of type ByteLine, empty if this
     *         message contains no body byte lines
     */
    public Iterator<ByteLine> getBodyByteLines();

    /**
     * save this message to a file, using CRLF as end-of-line delimiters
     * and setting the file's last-modified timestamp to pTimestamp
     *
     * @param pFile      file to save to
     * @param pTimestamp this message's timestamp
     * @exception java.io.IOException error writing to file
     */
    public void saveTo(final File pFile, final Date pTimestamp) throws IOException;

    /**
     * save this message to a file, using specified end-of-line delimiters
     * and setting the file's last-modified timestamp to pTimestamp
     *
     * @param pFile      file to save to
     * @param pTimestamp this message's timestamp
     * @param pEOL       desired end of line delimiter
     * @exception java.io.IOException error writing to file
     */
    public void saveTo(final File pFile, final Date pTimestamp, final EOL pEOL) throws IOException;

    /**
     * free all memory being used to hold the contents of this message
     *
     * if this message isn't successfully reloaded, referencing it anymore is illegal
     */
    public void unload();

}
