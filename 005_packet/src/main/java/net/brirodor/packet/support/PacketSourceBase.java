package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketInvalidException;
import net.brirodor.packet.PacketNullException;
import net.brirodor.packet.PacketSource;

/**
 * Provides the common functionality for an packet source implementation.
 */
public abstract class PacketSourceBase implements PacketSource {
	/**
	 * Evaluates whether only valid packets are emitted by this source.
	 */
	private boolean emittingOnlyValid;

	/**
	 * Constructs the object emitting only valid packets.
	 * @see #isOnlyEmittingValidPackets()
	 * @see #setEmittingOnlyValidPackets(boolean)
	 */
	protected PacketSourceBase() {
		// Strict by default: null and invalid packets raise an exception unless this is turned
		// off.
		emittingOnlyValid=true;
	}

	/**
	 * Constructs the object.
	 * @param emitOnlyValid define whether to only emit valid packets or allow
	 * <code>null</code> and invalid packets to be emitted by this packet source. This value
	 * can be changed with {@link #setEmittingOnlyValidPackets(boolean)}.
	 * @see #isOnlyEmittingValidPackets()
	 * @see #setEmittingOnlyValidPackets(boolean)
	 */
	protected PacketSourceBase(boolean emitOnlyValid) {
		emittingOnlyValid=emitOnlyValid;
	}

	/**
	 * @see PacketSource#isOnlyEmittingValidPackets()
	 */
	@Override
	public final boolean isOnlyEmittingValidPackets() {
		return emittingOnlyValid;
	}

	/**
	 * @see PacketSource#setEmittingOnlyValidPackets(boolean)
	 */
	@Override
	public final void setEmittingOnlyValidPackets(boolean onlyValidPackets) {
		// Takes effect from the next readNextPacket call.
		emittingOnlyValid=onlyValidPackets;
	}

	/**
	 * @see PacketSource#close()
	 */
	@Override
	public void close() {
	}

	/**
	 * @see PacketSource#hasPacket()
	 */
	@Override
	public abstract boolean hasPacket();

	/**
	 * Reads the next packet from this packet source.
	 * The returned packet can be one of three cases:
	 * <ul><li>a valid packet</li>
	 * <li>an invalid packet</li>
	 * <li>a <code>null</code> value</li></ul>
	 * When only valid packets are emitted, the latter two cases cause an exception.
	 * @return the packet, possibly invalid or a <code>null</code> value if there are no more packets.
	 * @throws PacketException if reading the next packet caused an error or the packet is
	 * <code>null</code> or invalid while only valid packets are emitted.
	 * @see #doReadNextPacket()
	 */
	@Override
	public final Packet readNextPacket() throws PacketException {
		// The subclass returns whatever it read. Filtering happens only here, based on the current
		// setting.
		Packet nextPacket=doReadNextPacket();

		if (emittingOnlyValid) {
			// Null is checked first, so isValid is never called on a null packet.
			if (nextPacket==null)
				throw new PacketNullException();
			// When this throws, the packet returned by doReadNextPacket is not handed to the
			// caller and is lost.
			if (!nextPacket.isValid())
				throw new PacketInvalidException();
		}

		// In lenient mode, null and invalid packets pass through unchanged, so callers must check
		// for them.
		return nextPacket;
	}

	/**
	 * Reads the next packet from this packet source. This method is called
	 * for any case (valid or invalid packets and <code>null</code>), and
	 * it depends on the underlying implementation, to return either a valid,
	 * invalid or <code>null</code> packet. The packet's state is
	 * then evaluated in {@link #readNextPacket()}.
	 * @return the packet, possibly invalid or a <code>null</code> value if there are no more packets.
	 * @throws PacketException if reading the next packet caused an error.
	 */
	protected abstract Packet doReadNextPacket() throws PacketException;
}
