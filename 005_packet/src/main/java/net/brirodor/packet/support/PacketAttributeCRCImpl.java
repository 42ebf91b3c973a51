package net.brirodor.packet.support;

import java.util.zip.CRC32;

import net.brirodor.packet.PacketAttributeCRC;
import net.brirodor.packet.PacketData;
import net.brirodor.packet.PacketDataBinary;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

/**
 * This is the implementation of a CRC attribute for a packet.
 */
public final class PacketAttributeCRCImpl extends PacketAttributeBase implements PacketAttributeCRC {
	/**
	 * Serialization identifier.
	 */
	private static final long serialVersionUID = 4559605583446198064L;

	/**
	 * The value of the CRC.
	 */
	private long mnCRC;

	/**
	 * Constructs the instance with the <code>CRC</code> as name.
	 */
	public PacketAttributeCRCImpl() {
		// The CRC starts at 0, so until setCRC is called isValid holds only for data whose CRC32
		// is 0, such as empty data.
		super("CRC");
	}

	/**
	 * Constructs the instance with the <code>CRC</code> as name.
	 * @param value the crc value.
	 */
	public PacketAttributeCRCImpl(long value) {
		super("CRC");
		mnCRC=value;
	}

	/**
	 * Constructs the instance with the <code>CRC</code> as name.
	 * @param binary the binary data to calculate the CRC for.
	 */
	public PacketAttributeCRCImpl(byte[] binary) {
		super("CRC");
		// A null array is allowed here and gives the CRC32 of no bytes, which is 0.
		mnCRC=calculateCRCValue(binary);
	}

	/**
	 * Constructs the instance with the <code>CRC</code> as name.
	 * @param packetData the packet data to calculate the CRC for.
	 */
	public PacketAttributeCRCImpl(PacketDataBinary packetData) {
		super("CRC");
		// Null packet data is allowed as well and also gives 0.
		mnCRC=calculateCRCValue(packetData);
	}

	/**
	 * Altering copy constructor.
	 * @param from the instance that serves as template; this argument must not be <code>null</code>.
	 */
	public PacketAttributeCRCImpl(PacketAttributeCRCImpl from) {
		super(from);
		copyFrom(from);
	}

	/**
	 * @see PacketAttributeCRC#duplicate()
	 */
	@Override
	public PacketAttributeCRCImpl duplicate() {
		return DuplicateTool.checkDuplicated(this,new PacketAttributeCRCImpl(this));
	}

	/**
	 * @see PacketAttributeCRC#getCRC()
	 */
	@Override
	public final long getCRC() {
		return mnCRC;
	}

	/**
	 * Sets the CRC value of this CRC.
	 * @param crc the <code>CRC</code> value.
	 */
	public final void setCRC(long crc) {
		// The CRC is part of equality and the hash code, so changing it while this attribute is a
		// key in a hashed collection strands it there.
		mnCRC=crc;
	}

	/**
	 * @see PacketAttributeCRC#isValid(PacketData)
	 */
	@Override
	public boolean isValid(PacketData packetData) {
		// Holds only for binary packet data whose current bytes give the stored CRC. Other data
		// types always fail, and bytes changed after the CRC was set fail until setCRC is called
		// again.
		return super.isValid(packetData) && packetData instanceof PacketDataBinary && mnCRC==calculateCRCValue((PacketDataBinary)packetData);
	}

	/**
	 * Calculates the CRC value for the given packet data.
	 * @param packetData the packet data the CRC has to be calculated for.
	 * @return the calculated CRC value.
	 */
	public static long calculateCRCValue(PacketDataBinary packetData) {
		// Null data becomes a null array, which the byte[] overload turns into 0 instead of
		// failing.
		return calculateCRCValue(packetData==null ? (byte[])null : packetData.getBinary().getBytes());
	}

	/**
	 * Calculates the CRC value for the given binary data.
	 * @param binary the packet data the CRC has to be calculated for.
	 * @return the calculated CRC value.
	 */
	public static long calculateCRCValue(byte[] binary) {
		CRC32 crc=new CRC32();
		// CRC32 over no bytes is 0, so null and empty arrays give the same value.
		if (binary!=null)
			crc.update(binary);
		// CRC32 returns the unsigned 32-bit value in the low bits of a long, so the result lies
		// between 0 and 0xFFFFFFFF and is never negative.
		return crc.getValue();
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	protected boolean isEqual(Object other) {
		PacketAttributeCRCImpl that=(PacketAttributeCRCImpl)other;
		return super.isEqual(that) && EqualTool.equals(mnCRC,that.mnCRC);
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	protected int computeHashCode() {
		return HashTool.combine(super.computeHashCode(),HashTool.compute(mnCRC));
	}

	/**
	 * Determines a human-readable representation of this attribute useful for debugging.
	 * @return the string representation of this attribute.
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return super.toString()+"="+StringTool.toHexString(mnCRC);
	}

	/*
	 * Copies the information from the given instance to this instance.
	 */
	private void copyFrom(PacketAttributeCRCImpl impl) {
		// Only the CRC is copied here; the name was already copied by the base copy constructor.
		mnCRC=impl.mnCRC;
	}
}
