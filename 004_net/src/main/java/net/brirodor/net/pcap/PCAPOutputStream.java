package net.brirodor.net.pcap;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.brirodor.util.ArgumentTool;

/**
 * An output stream writing PCAP files (libpcap format): a 24 octet global header, then for each
 * packet a 16 octet record header and the captured octets. All fields are written in big-endian
 * order, or little-endian when the file header is swapped; the magic number reads 0xA1B2C3D4 in
 * the file's own byte order either way.
 * Each record is written through at once; nothing is buffered.
 */
public final class PCAPOutputStream extends OutputStream {

    /**
     * The size of the global header in octets.
     */
    public static final int GLOBAL_HEADER_SIZE = 24;

    /**
     * The size of a packet record header in octets.
     */
    public static final int PACKET_HEADER_SIZE = 16;

    private final PCAPFileHeaderInfo fileHeader;
    private final OutputStream out;
    private boolean closed;

    /**
     * Constructor.
     *
     * @param pFileHeader        the global header of the file; its byte order is used for the records.
     * @param pOut               the stream to write to.
     * @param writeGlobalHeader  whether to write the global header now; <code>false</code> when it has
     *                           already been written.
     * @throws IOException when writing the global header failed.
     */
    public PCAPOutputStream(final PCAPFileHeaderInfo pFileHeader, final OutputStream pOut, final boolean writeGlobalHeader) throws IOException {
        fileHeader = ArgumentTool.nonNullArgument(pFileHeader, "pFileHeader");
        out = ArgumentTool.nonNullArgument(pOut, "pOut");
        if (writeGlobalHeader) {
            writeGlobalHeader(fileHeader, out);
        }
    }

    /**
     * Writes the 24 octet global header of a PCAP file.
     *
     * @param pFileHeader the header to write.
     * @param pOut        the stream to write to.
     * @throws IOException when writing failed.
     */
    public static void writeGlobalHeader(final PCAPFileHeaderInfo pFileHeader, final OutputStream pOut) throws IOException {
        final ByteBuffer buffer = ByteBuffer.allocate(GLOBAL_HEADER_SIZE);
        // The magic number is given as read big-endian, so it is written big-endian, too; the
        // swapped value then appears as d4 c3 b2 a1.
        buffer.putInt((int) pFileHeader.getMagicNumber());
        buffer.order(byteOrderOf(pFileHeader));
        buffer.putShort((short) pFileHeader.getVersionMajor());
        buffer.putShort((short) pFileHeader.getVersionMinor());
        buffer.putInt(pFileHeader.getGMTTimeZoneCorrection());
        buffer.putInt((int) pFileHeader.getTimeStampAccuracy());
        buffer.putInt((int) pFileHeader.getMaxPacketOctetCount());
        buffer.putInt((int) pFileHeader.getDataLinkLayerType());
        pOut.write(buffer.array());
    }

    /**
     * Writes one packet record: the record header, then the octets.
     *
     * @param pPacketHeader the record header.
     * @param pData         the captured octets.
     * @throws IOException when writing failed or the stream is closed.
     */
    public void writePacket(final PCAPPacketHeaderInfo pPacketHeader, final byte[] pData) throws IOException {
        final ByteBuffer buffer = ByteBuffer.allocate(PACKET_HEADER_SIZE + pData.length).order(byteOrderOf(fileHeader));
        buffer.putInt((int) pPacketHeader.getTimeStampSeconds());
        buffer.putInt((int) pPacketHeader.getTimeStampMicroSeconds());
        buffer.putInt((int) pPacketHeader.getIncludedOctetCount());
        buffer.putInt((int) pPacketHeader.getOriginalOctetCount());
        buffer.put(pData);
        write(buffer.array(), 0, buffer.capacity());
    }

    @Override
    public void write(final int b) throws IOException {
        ensureNotClosed();
        out.write(b);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        ensureNotClosed();
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Closes the underlying stream.
     */
    @Override
    public void close() throws IOException {
        if (!closed) {
            closed = true;
            out.close();
        }
    }

    /**
     * @return whether this stream has been closed.
     */
    public boolean isClosed() {
        return closed;
    }

    private void ensureNotClosed() throws IOException {
        if (closed) {
            throw new IOException("PCAP stream closed");
        }
    }

    private static ByteOrder byteOrderOf(final PCAPFileHeaderInfo pFileHeader) {
        return pFileHeader.isSwapped() ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
    }
}
