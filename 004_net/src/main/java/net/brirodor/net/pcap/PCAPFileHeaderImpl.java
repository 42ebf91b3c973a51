package net.brirodor.net.pcap;

import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

/**
 * A concrete PCAP file global header implementation.
 */
public final class PCAPFileHeaderImpl implements PCAPFileHeader {

    /**
     * Holds one of the two values that isValid accepts. One of them marks swapped byte order (see
     * isSwapped).
     */
    private long magicNumber;
    private int versionMajor;
    private int versionMinor;
    private int gmtTimeZoneCorrection;
    private long timeStampAccuracy;
    private long maxPacketOctetCount;
    private long dataLinkLayerType;

    /**
     * Returns a newly instantiated file header with the known default values for all
     * PCAP specific fixed fields.
     *
     * @return a newly allocated supported PCAP file global header.
     */
    public static PCAPFileHeaderImpl createSupportedInstance() {
        // No template and unswapped order, so every field gets its default.
        return createSupportedInstance(null, false);
    }

    /**
     * Returns a newly instantiated file header with the given swapping strategy and
     * otherwise the known default values for all PCAP specific fixed fields.
     *
     * @param swapped whether to swap the byte order
     * @return a newly allocated supported PCAP file global header.
     */
    public static PCAPFileHeaderImpl createSupportedInstance(final boolean swapped) {
        return createSupportedInstance(null, swapped);
    }

    /**
     * Returns a newly instantiated file header based on the given template but with
     * the known default values for all PCAP specific fixed fields.
     *
     * @param pTemplate used to initialize the returned instance.
     * @return a newly allocated supported PCAP file global header.
     */
    public static PCAPFileHeaderImpl createSupportedInstance(final PCAPFileHeaderInfo pTemplate) {
        return createSupportedInstance(pTemplate, false);
    }

    /**
     * Returns a newly instantiated file header based on the given template but with
     * the given swapping strategy and otherwise the known default values for all
     * PCAP specific fixed fields.
     *
     * @param pTemplate used to initialize the returned instance.
     * @param swapped   whether to swap the byte order
     * @return a newly allocated supported PCAP file global header.
     */
    public static PCAPFileHeaderImpl createSupportedInstance(final PCAPFileHeaderInfo pTemplate, boolean swapped) {
        // The magic number and version are always set here and never copied from the template, so
        // the result reports 2.4 whatever the template holds.
        final PCAPFileHeaderImpl fileHeader = new PCAPFileHeaderImpl();

        // The same two constants appear in setSwapped, isSwapped and isValid. Keep all four in
        // step.
        fileHeader.magicNumber = swapped ? 3569595041L : 2712847316L;
        // 2.4 is the only version that isSupported accepts.
        fileHeader.versionMajor = 2;
        fileHeader.versionMinor = 4;

        // Only these four fields come from the template. They are copied without range checks, so
        // the result is valid only if the template's values are in range.
        if (pTemplate != null) {
            fileHeader.maxPacketOctetCount = pTemplate.getMaxPacketOctetCount();
            fileHeader.dataLinkLayerType = pTemplate.getDataLinkLayerType();
            fileHeader.gmtTimeZoneCorrection = pTemplate.getGMTTimeZoneCorrection();
            fileHeader.timeStampAccuracy = pTemplate.getTimeStampAccuracy();
        } else {
            // Both defaults lie within the ranges that isValid checks.
            fileHeader.maxPacketOctetCount = 65535L;
            fileHeader.dataLinkLayerType = 1L;

            fileHeader.gmtTimeZoneCorrection = 0;
            fileHeader.timeStampAccuracy = 0;
        }

        return fileHeader;
    }

    public final long getMagicNumber() {
        return magicNumber;
    }

    public final void setMagicNumber(long magicNumber) {
        this.magicNumber = magicNumber;
    }

    public final int getVersionMajor() {
        return versionMajor;
    }

    public final void setVersionMajor(final int versionMajor) {
        this.versionMajor = versionMajor;
    }

    public final int getVersionMinor() {
        return versionMinor;
    }

    public final void setVersionMinor(final int versionMinor) {
        this.versionMinor = versionMinor;
    }

    public final int getGMTTimeZoneCorrection() {
        return gmtTimeZoneCorrection;
    }

    public final void setGMTTimeZoneCorrection(final int gmtTimeZoneCorrection) {
        this.gmtTimeZoneCorrection = gmtTimeZoneCorrection;
    }

    public final long getTimeStampAccuracy() {
        return timeStampAccuracy;
    }

    public final void setTimeStampAccuracy(final long timeStampAccuracy) {
        this.timeStampAccuracy = timeStampAccuracy;
    }

    public final long getMaxPacketOctetCount() {
        return maxPacketOctetCount;
    }

    public final void setMaxPacketOctetCount(final long maxPacketOctetCount) {
        this.maxPacketOctetCount = maxPacketOctetCount;
    }

    public final long getDataLinkLayerType() {
        return dataLinkLayerType;
    }

    public final void setDataLinkLayerType(final long dataLinkLayerType) {
        this.dataLinkLayerType = dataLinkLayerType;
    }

    /**
     * Any other magic value, including an invalid one, reads as unswapped.
     */
    public final boolean isSwapped() {
        return magicNumber == 3569595041L;
    }

    public final void setSwapped(boolean swapped) {
        magicNumber = swapped ? 3569595041L : 2712847316L;
    }

    /**
     * Versions must fit 1 to 0xFFFF. The other fields must fit unsigned 32 bits, and the maximum
     * octet count must also be above 0. For example, versionMajor 0x10000 or maxPacketOctetCount 0
     * fails. The time zone correction is not checked.
     */
    public final boolean isValid() {
        return (this.magicNumber == 2712847316L ||
                this.magicNumber == 3569595041L) &&
                0 < this.versionMajor && this.versionMajor <= 0xFFFF &&
                0 < this.versionMinor && this.versionMinor <= 0xFFFF &&
                0 <= this.timeStampAccuracy && this.timeStampAccuracy <= 0xFFFFFFFFL &&
                0 < this.maxPacketOctetCount && this.maxPacketOctetCount <= 0xFFFFFFFFL &&
                0 <= this.dataLinkLayerType && this.dataLinkLayerType <= 0xFFFFFFFFL;
    }

    /**
     * Valid and exactly version 2.4. 2.3, for example, is valid but not supported.
     */
    public final boolean isSupported() {
        return isValid() &&
                this.versionMajor == 2 &&
                this.versionMinor == 4;
    }

    public final boolean equals(final Object other) {
        if (other == this) return true;
        // An exact class match, not instanceof, keeps equals symmetric.
        if (other == null || this.getClass() != other.getClass()) return false;
        return isEqual(other);
    }

    protected boolean isEqual(final Object other) {
        final PCAPFileHeaderImpl headerOther = (PCAPFileHeaderImpl) other;
        return
                this.magicNumber == headerOther.magicNumber &&
                        this.versionMajor == headerOther.versionMajor &&
                        this.versionMinor == headerOther.versionMinor &&
                        this.gmtTimeZoneCorrection == headerOther.gmtTimeZoneCorrection &&
                        this.timeStampAccuracy == headerOther.timeStampAccuracy &&
                        this.maxPacketOctetCount == headerOther.maxPacketOctetCount &&
                        this.dataLinkLayerType == headerOther.dataLinkLayerType;
    }

    public final int hashCode() {
        // Uses the same fields as isEqual, so equal headers hash equally. The fields are mutable,
        // so changing a header while it sits in a hash collection makes it unreachable.
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    protected int computeHashCode() {
        return HashTool.combine(new int[]{
                HashTool.compute(this.magicNumber),
                HashTool.compute(this.versionMajor),
                HashTool.compute(this.versionMinor),
                HashTool.compute(this.gmtTimeZoneCorrection),
                HashTool.compute(this.timeStampAccuracy),
                HashTool.compute(this.maxPacketOctetCount),
                HashTool.compute(this.dataLinkLayerType)
        });
    }

    /**
     * @return a string representation of the header.
     */
    public final String toString() {
        // The magic is printed as 8 hex digits. The labels mnSigfigs, mnSnaplen and mnNetwork
        // stand for timeStampAccuracy, maxPacketOctetCount and dataLinkLayerType.
        return "PCAP-" + this.versionMajor + "." + this.versionMinor + "(" +
                "magic=" + StringTool.toHexString(this.magicNumber, 8) + ", " +
                "tz=" + this.gmtTimeZoneCorrection + ", " +
                "mnSigfigs=" + this.timeStampAccuracy + ", " +
                "mnSnaplen=" + this.maxPacketOctetCount + ", " +
                "mnNetwork=" + this.dataLinkLayerType + ")";
    }
}
