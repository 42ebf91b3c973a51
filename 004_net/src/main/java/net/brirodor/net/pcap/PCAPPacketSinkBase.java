package net.brirodor.net.pcap;

import java.io.IOException;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.support.PacketSinkBase;
import net.brirodor.util.Logger;

/**
 * Base of packet sinks writing PCAP files. Each packet must carry {@link PCAPPacketData}; its record
 * header and octets are written to the stream the subclass provides.
 */
public abstract class PCAPPacketSinkBase extends PacketSinkBase {

    private static final Logger logger = Logger.getLogger(PCAPPacketSinkBase.class);

    /**
     * Constructor.
     */
    protected PCAPPacketSinkBase() {
        super();
    }

    /**
     * Returns the stream to write the given packet to, after making room for it.
     *
     * @param pPacketData the packet about to be written, or <code>null</code> to get the current
     *                    stream without opening anything.
     * @return the stream, or <code>null</code> if none is open.
     * @throws IOException when opening or closing a file failed.
     */
    protected abstract PCAPOutputStream getPCAPStream(PCAPPacketData pPacketData) throws IOException;

    /**
     * Writes the packet as a PCAP record, then passes it on to the delegates.
     *
     * @param packet the packet to write.
     * @throws PacketException when the packet has no PCAP data or writing failed.
     */
    @Override
    protected void doWritePacket(final Packet packet) throws PacketException {
        final PCAPPacketData packetData = (PCAPPacketData) packet.getDataAs(PCAPPacketData.class);
        if (packetData == null) {
            throw new PacketException("no PCAP packet data: " + packet);
        }
        try {
            getPCAPStream(packetData).writePacket(packetData.getPacketHeader(), packetData.getData());
        } catch (IOException e) {
            throw new PacketException("cannot write PCAP packet " + packetData, e);
        }
        super.doWritePacket(packet);
    }

    /**
     * Closes the current stream.
     */
    @Override
    protected void doClose() {
        try {
            final PCAPOutputStream stream = getPCAPStream(null);
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            logger.warn("cannot close PCAP stream", e);
        }
    }
}
