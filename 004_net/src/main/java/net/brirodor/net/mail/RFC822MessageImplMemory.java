/*
 * Keeps a message's lines in the list handed to the constructor and serves them through a
 * read-only iterator. The headerOnly flag is ignored, so every request returns the whole message,
 * and unloadContents keeps everything. Equality and hash combine the base class results with the
 * line list.
 */
package net.brirodor.net.mail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import net.brirodor.net.ByteLine;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * An in-memory message implementation.
 */
public final class RFC822MessageImplMemory extends RFC822MessageImplBase {

    private final ArrayList<ByteLine> lines;

    /**
     * Constructor.
     */
    public RFC822MessageImplMemory(final ArrayList<ByteLine> pByteLines) {
        super();
        ArgumentTool.nonNullArgument(pByteLines, "pByteLines");
        // Each element is checked at runtime because an unchecked list could hold other objects; a
        // null element also fails instanceof and is rejected.
        for (final Object object : pByteLines) {
            if (!(object instanceof ByteLine)) throw new IllegalArgumentException("pByteLines contains invalid item");
        }
        // The caller's list is kept as is, so later changes through that reference show up here.
        lines = pByteLines;
    }

    protected final Iterator<ByteLine> getByteLines(final boolean headerOnly) {
        return Collections.unmodifiableList(lines).iterator();
    }

    protected final void unloadContents() {
        // The lines are kept, as they cannot be loaded again.
    }

    protected boolean isEqual(final Object other) {
        final RFC822MessageImplMemory memoryOther = (RFC822MessageImplMemory) other;
        return super.isEqual(other) &&
                EqualTool.equals(this.lines, memoryOther.lines);
    }

    protected int computeHashCode() {
        return HashTool.combine(super.computeHashCode(), HashTool.compute(this.lines));
    }

    public String toString() {
        return "Message with " + lines.size() + " lines";
    }
}
