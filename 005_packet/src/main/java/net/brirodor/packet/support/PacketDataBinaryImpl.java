package net.brirodor.packet.support;

import net.brirodor.packet.PacketDataBinary;
import net.brirodor.util.Binary;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * This is the implementation of packet data which consists of a byte array.
 */
public class PacketDataBinaryImpl extends PacketDataBase implements PacketDataBinary {
	/**
	 * The binary data of the packet.
	 */
	private final Binary binary = new Binary();

	/**
	 * Constructs the instance.
	 */
	public PacketDataBinaryImpl() {
	}

	/**
	 * Constructs the instance with the given binary data.
	 * @param binary the binary data.
	 */
	public PacketDataBinaryImpl(byte[] binary) {
		// A null array is passed on to Binary unchanged; this constructor does not check it.
		this.binary.setBytes(binary);
	}

	/**
	 * Altering copy constructor.
	 * @param from the instance that serves as template; this argument must not be <code>null</code>.
	 */
	public PacketDataBinaryImpl(PacketDataBinaryImpl from) {
		super(from);
		copyFrom(from);
	}

	/**
	 * @see PacketDataBinary#duplicate()
	 */
	@Override
	public PacketDataBinaryImpl duplicate() {
		return DuplicateTool.checkDuplicated(this,new PacketDataBinaryImpl(this));
	}

	/**
	 * @see PacketDataBinary#getBinary()
	 */
	@Override
	public final Binary getBinary() {
		return binary;
	}

	/**
	 * @see PacketDataBinary#getData()
	 */
	@Override
	public final byte[] getData() {
		return binary.getBytes();
	}

	/**
	 * @see PacketData#isValid()
	 */
	@Override
	public boolean isValid() {
		// Data that is otherwise valid also needs a Binary that is not in its reset state.
		return super.isValid() && !binary.isReset();
	}

	/**
	 * @see #getSize()
	 */
	@Override
	protected final int determineSize() {
		// getSize rejects negative values, so the Binary must report a size of 0 or more.
		return binary.getSize();
	}

	/**
	 * @see PacketDataBase#doAssign(Object)
	 */
	@Override
	protected void doAssign(Object source) {
		super.doAssign(source);
		// The cast always holds because assign has already checked that both classes match.
		copyFrom((PacketDataBinaryImpl)source);
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	protected boolean isEqual(Object other) {
		PacketDataBinaryImpl that=(PacketDataBinaryImpl)other;
		// Equality and the hash code both depend only on the Binary content, so they stay
		// consistent with each other.
		return super.isEqual(that) && EqualTool.equals(binary,that.binary);
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	protected int computeHashCode() {
		return HashTool.combine(super.computeHashCode(),HashTool.compute(binary));
	}

	/**
	 * Determines a human-readable representation of this packet data useful for debugging.
	 * @return the string representation of this packet data.
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		// Prints only the bytes in hex. PacketImpl.toString prints exactly this, so there is no
		// class name or prefix.
		return binary.getBytesHex();
	}
	
	/*
	 * Copies the information from the given instance to this instance.
	 */
	private void copyFrom(PacketDataBinaryImpl impl) {
		// The field is final, so the source content is assigned into this instance's own Binary
		// object instead of sharing the source's reference.
		binary.assign(impl.binary);
	}
}
