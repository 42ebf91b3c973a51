/*
 * Holds one PCAP packet record header: a timestamp split into seconds and microseconds, plus the
 * captured and original octet counts, bound to the file header of its file. The timestamp converts
 * to and from Java milliseconds and renders as text in the three PCAPTimeFormat styles. isValid
 * checks each field's range and the captured count against the file header's maximum; isBefore
 * orders headers by time. Equality and hash cover the four record fields only.
 */
package net.brirodor.net.pcap;

import java.text.MessageFormat;
import java.util.Date;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.HashTool;

/**
 * A concrete PCAP file packet header implementation.
 */
public final class PCAPPacketHeaderImpl implements PCAPPacketHeader {

    /**
     * The date pattern stops at milliseconds, so the remaining microseconds are appended as a
     * three-digit number; dates are rendered in the JVM's default time zone.
     */
    private static final MessageFormat DATE_AND_TIME_FORMAT = new MessageFormat("{0,date,yyyy-MM-dd'T'HH:mm:ss.SSS}{1,number,000}");
    private static final MessageFormat TIME_OF_DAY_FORMAT = new MessageFormat("{0,date,HH:mm:ss.SSS}{1,number,000}");
    /**
     * Seconds, a dot, then microseconds padded to six digits: 12 seconds and 5 microseconds give
     * 12.000005.
     */
    private static final MessageFormat SECONDS_FORMAT = new MessageFormat("{0,number,0}.{1,number,000000}");

    private final PCAPFileHeaderInfo fileHeader;
    private long timeStampSeconds;
    private long timeStampMicroSeconds;
    private long includedOctetCount;
    private long originalOctetCount;

    /**
     * Constructor.
     *
     * @param fileHeader the file header
     */
    public PCAPPacketHeaderImpl(final PCAPFileHeaderInfo fileHeader) {
        // Without a template the timestamp and both counts start at zero.
        this(fileHeader, null);
    }

    /**
     * Constructor.
     *
     * @param packetHeader the header template to be copied.
     */
    public PCAPPacketHeaderImpl(final PCAPPacketHeaderInfo packetHeader) {
        // The template must be non-null; its own file header is reused for the copy.
        this(ArgumentTool.nonNullArgument(packetHeader, "pCopy").getFileHeader(), packetHeader);
    }

    /**
     * Constructor.
     *
     * @param fileHeader the file header
     * @param template   the header template to be copied.
     */
    public PCAPPacketHeaderImpl(final PCAPFileHeaderInfo fileHeader, final PCAPPacketHeaderInfo template) {
        this.fileHeader = ArgumentTool.nonNullArgument(fileHeader, "pFileHeader");
        if (template != null) {
            timeStampSeconds = template.getTimeStampSeconds();
            timeStampMicroSeconds = template.getTimeStampMicroSeconds();
            originalOctetCount = template.getOriginalOctetCount();
            includedOctetCount = template.getIncludedOctetCount();
        }
    }

    public final PCAPFileHeaderInfo getFileHeader() {
        return fileHeader;
    }

    public final long getTimeStampSeconds() {
        return timeStampSeconds;
    }

    public final void setTimeStampSeconds(final long timeStampSeconds) {
        this.timeStampSeconds = timeStampSeconds;
    }

    public final long getTimeStampMicroSeconds() {
        return timeStampMicroSeconds;
    }

    public final void setTimeStampMicroSeconds(final long timeStampMicroSeconds) {
        this.timeStampMicroSeconds = timeStampMicroSeconds;
    }

    public final long getTimeStampJavaMillis() {
        // Sub-millisecond microseconds are dropped: 2 seconds and 345678 microseconds give 2345
        // ms.
        return this.timeStampSeconds * 1000L + this.timeStampMicroSeconds / 1000L;
    }

    public final void setTimeStampJavaMillis(final long timeStampJavaMillis) {
        // Division and remainder truncate toward zero, so 2345 ms gives 2 seconds and 345000
        // microseconds, while -1500 ms gives -1 second and -500000 microseconds, which isValid
        // rejects.
        this.timeStampSeconds = timeStampJavaMillis / 1000L;
        this.timeStampMicroSeconds = (timeStampJavaMillis % 1000L) * 1000L;
    }

    /**
     * For 2 seconds and 345678 microseconds, the date formats print the milliseconds as .345 and
     * then append 678, giving six fractional digits; SECONDS gives 2.345678. A null format fails
     * in the switch with a NullPointerException.
     */
    public final String getTimeStamp(final PCAPTimeFormat timeFormat) {
        switch (timeFormat) {
            case DATE_AND_TIME:
                return DATE_AND_TIME_FORMAT.format(new Object[]{
                        new Date(getTimeStampJavaMillis()),
                        getTimeStampMicroSeconds() % 1000L
                });
            case TIME_OF_DAY:
                return TIME_OF_DAY_FORMAT.format(new Object[]{
                        new Date(getTimeStampJavaMillis()),
                        getTimeStampMicroSeconds() % 1000L
                });
            case SECONDS:
                return SECONDS_FORMAT.format(new Object[]{
                        getTimeStampSeconds(),
                        getTimeStampMicroSeconds()
                });
            // Reached only if PCAPTimeFormat gains a constant not handled above.
            default:
                throw new IllegalStateException("unsupported case: " + timeFormat);
        }
    }

    public final long getIncludedOctetCount() {
        return includedOctetCount;
    }

    public final void setIncludedOctetCount(final long includedOctetCount) {
        this.includedOctetCount = includedOctetCount;
    }

    public final long getOriginalOctetCount() {
        return originalOctetCount;
    }

    public final void setOriginalOctetCount(final long originalOctetCount) {
        this.originalOctetCount = originalOctetCount;
    }

    public final boolean isTruncated() {
        return includedOctetCount < originalOctetCount;
    }

    /**
     * Seconds and the original count must fit an unsigned 32-bit field, and microseconds must stay
     * below one second. The included count may exceed neither the original count nor the file
     * header's maximum packet octet count.
     */
    public final boolean isValid() {
        return 0 <= timeStampSeconds && timeStampSeconds <= 0xFFFFFFFFL &&
                0 <= timeStampMicroSeconds && timeStampMicroSeconds < 1000000L &&
                0 <= includedOctetCount && includedOctetCount <= originalOctetCount &&
                includedOctetCount <= fileHeader.getMaxPacketOctetCount() &&
                0 <= originalOctetCount && originalOctetCount <= 0xFFFFFFFFL;
    }

    /**
     * Strictly earlier: equal timestamps and a null argument both give false, and microseconds
     * only decide when the seconds match.
     */
    public final boolean isBefore(final PCAPPacketHeaderInfo pBefore) {
        boolean result = false;
        if (pBefore != null) {
            final long beforeTimeStampSeconds = pBefore.getTimeStampSeconds();
            result = this.timeStampSeconds < beforeTimeStampSeconds || (
                    this.timeStampSeconds == beforeTimeStampSeconds &&
                            this.timeStampMicroSeconds < pBefore.getTimeStampMicroSeconds()
            );
        }
        return result;
    }

    public final boolean equals(final Object other) {
        if (other == this) return true;
        if (other == null || this.getClass() != other.getClass()) return false;
        return isEqual(other);
    }

    /**
     * The file header is left out of both equality and hash, so matching records from different
     * files compare equal while hashCode stays consistent.
     */
    protected boolean isEqual(final Object other) {
        final PCAPPacketHeaderImpl headerOther = (PCAPPacketHeaderImpl) other;
        return
                this.timeStampSeconds == headerOther.timeStampSeconds &&
                        this.timeStampMicroSeconds == headerOther.timeStampMicroSeconds &&
                        this.includedOctetCount == headerOther.includedOctetCount &&
                        this.originalOctetCount == headerOther.originalOctetCount;
    }

    public final int hashCode() {
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    protected int computeHashCode() {
        return HashTool.combine(new int[]{
                HashTool.compute(this.timeStampSeconds),
                HashTool.compute(this.timeStampMicroSeconds),
                HashTool.compute(this.includedOctetCount),
                HashTool.compute(this.originalOctetCount)
        });
    }

    /**
     * @return a string representation of the header.
     */
    public final String toString() {
        return "PCAP-Packet(" +
                "sec=" + this.timeStampSeconds + ", " +
                "usec=" + this.timeStampMicroSeconds + ", " +
                "incl=" + this.includedOctetCount + ", " +
                "orig=" + this.originalOctetCount + ")";
    }
}
