package net.brirodor.net.mail;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * implementation of a RFC822Header
 */
final public class RFC822HeaderImpl implements RFC822Header {

    private String name;
    private String body;

    /**
     * constructor
     *
     * @param pName header name
     * @param pBody header body
     */
    public RFC822HeaderImpl(final String pName, final String pBody) {
        // The name must be non-blank. A null body is stored as "", so getBody() never returns
        // null.
        name = ArgumentTool.nonEmptyWhenTrimmed(pName, "pHeaderName");
        body = pBody != null ? pBody : "";
    }

    /**
     * get name of this header, as stored in the message
     *
     * @return header's name
     */
    public String getName() {
        return name;
    }

    /**
     * get the header's body
     *
     * @return body, equal to the body argument if it was not null,
     *         otherwise an empty string
     */
    public String getBody() {
        return body;
    }

    /**
     * determine if two objects are equal
     *
     * @param pOther other object to compare with
     * @return true, if the two objects represent the same object
     */
    public final boolean equals(final Object pOther) {
        if (pOther == this) {
            return true;
        } else {
            // Requires an exact class match, so a subclass instance never equals this class, and
            // the cast in isEqual() always succeeds.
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
        RFC822HeaderImpl other = (RFC822HeaderImpl) pOther;
        // Name comparison is case-sensitive here, unlike header lookup by name in getHeader().
        return EqualTool.equals(name, other.name) && EqualTool.equals(body, other.body);
    }

    /**
     * compute a hash code for quick object identification
     *
     * @return hash code
     */
    public final int hashCode() {
        // Mixing in the class hash matches equals(), which never treats different classes as
        // equal.
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    /**
     * compute a hash code for quick object identification. implementation
     * has to ensure that equal objects have equal hash codes
     *
     * @return hash code
     */
    protected int computeHashCode() {
        return HashTool.combine(
                HashTool.compute(name),
                HashTool.compute(body));
    }

    /**
     * get header as string
     *
     * @return string representation
     */
    public String toString() {
        return name + ": " + body;
    }

}
