package net.brirodor.net.pcap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import net.brirodor.util.MultiFileOutputStream;
import net.brirodor.util.StreamDecorator;

/**
 * A PCAP packet sink feeding several PCAP files.
 */
public final class PCAPPacketSinkMultiFile extends PCAPPacketSinkBase {

    private final MultiFileOutputStream multiFileStream;
    private final boolean swapped;

    private PCAPFileHeaderInfo fileHeader;
    private PCAPOutputStream pcapStream;

    /**
     * Constructor.
     *
     * @param directory    the output directory.
     * @param namePrefix   the name prefix.
     * @param nameMiddle   the name middle part.
     * @param nameSuffix   the name suffix.
     * @param maxFileSize  the maximum file size.
     * @param swapped      the file swapping strategy
     */
    public PCAPPacketSinkMultiFile(final File directory, final String namePrefix, final String nameMiddle, final String nameSuffix,
                                   final long maxFileSize, final boolean swapped) {
        super();
        try {
            multiFileStream = new MultiFileOutputStream(directory, namePrefix, nameMiddle, nameSuffix, maxFileSize, false);
            // Runs for each newly opened file, so every file starts with its own global header.
            multiFileStream.setStreamDecorator(new StreamDecorator() {
                public OutputStream decorate(final OutputStream out, final File pFile) throws IOException {
                    // On the first file fileHeader is still null and defaults apply. Later files
                    // keep the current link type and lengths but get version 2.4 and this sink's
                    // byte order.
                    fileHeader = PCAPFileHeaderImpl.createSupportedInstance(fileHeader, PCAPPacketSinkMultiFile.this.swapped);
                    PCAPOutputStream.writeGlobalHeader(fileHeader, out);
                    out.flush();
                    // Wraps the multi-file stream, not out, so later packets go through the
                    // multi-file stream and not through this one file's stream.
                    pcapStream = new PCAPOutputStream(fileHeader, multiFileStream, false);
                    return out;
                }
            });
            this.swapped = swapped;
        } catch (Throwable thrown) {
            // Rethrows checked exceptions from construction without declaring them.
            throw sneakyThrow(thrown);
        }
    }

    protected final PCAPOutputStream getPCAPStream(final PCAPPacketData pPacketData) throws IOException {
        if (pPacketData != null) {
            final PCAPFileHeaderInfo packetFileHeader = pPacketData.getPacketHeader().getFileHeader();
            // Only a change of data link type closes the current file. Other header differences
            // keep writing to it.
            if (pcapStream != null && !pcapStream.isClosed() && packetFileHeader != fileHeader) {
                if (packetFileHeader.getDataLinkLayerType() != fileHeader.getDataLinkLayerType()) {
                    multiFileStream.close();
                    // A new file is opened by ensureOpen below, and its header is built from the
                    // packet's file header.
                    pcapStream = null;
                }
            }
            // Set before ensureOpen so that a file opened there gets its header from this packet.
            fileHeader = packetFileHeader;
            // 16 octets of PCAP packet record header precede each packet
            multiFileStream.ensureOpen(pPacketData.getSize() + PCAPOutputStream.PACKET_HEADER_SIZE);
        }
        // Null if no file has been opened yet.
        return pcapStream;
    }

    /**
     * Rethrows the given throwable without requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
