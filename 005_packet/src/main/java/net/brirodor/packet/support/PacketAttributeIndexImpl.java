package net.brirodor.packet.support;

import net.brirodor.packet.PacketAttributeIndex;
import net.brirodor.packet.PacketData;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

/**
 * This is the implementation of an index attribute for a packet.
 */
public final class PacketAttributeIndexImpl extends PacketAttributeBase implements PacketAttributeIndex {
	/**
	 * Serialization identifier.
	 */
	private static final long serialVersionUID = 586538376980502755L;

	/**
	 * The index.
	 */
	private int mnIndex;

	/**
	 * Constructs the instance with the <code>Index</code> as name.
	 */
	public PacketAttributeIndexImpl() {
		// The index starts at 0, which isValid accepts.
		super("Index");
	}

	/**
	 * Constructs the instance with the <code>Index</code> as name.
	 * @param index the index of the packet.
	 */
	public PacketAttributeIndexImpl(int index) {
		super("Index");
		// A negative index is stored as given; it does not fail here, it only makes isValid return
		// false.
		this.mnIndex=index;
	}

	/**
	 * Altering copy constructor.
	 * @param from the instance that serves as template; this argument must not be <code>null</code>.
	 */
	public PacketAttributeIndexImpl(PacketAttributeIndexImpl from) {
		super(from);
		copyFrom(from);
	}

	/**
	 * @see PacketAttributeIndex#duplicate()
	 */
	@Override
	public PacketAttributeIndexImpl duplicate() {
		return DuplicateTool.checkDuplicated(this,new PacketAttributeIndexImpl(this));
	}

	/**
	 * @see PacketAttributeIndex#getIndex()
	 */
	@Override
	public final int getIndex() {
		return mnIndex;
	}

	/**
	 * Sets the index of the packet.
	 * @param index the index of the packet.
	 */
	public final void setIndex(int index) {
		// The index is part of equality and the hash code, so do not change it while this
		// attribute is a hashed key.
		mnIndex=index;
	}

	/**
	 * @see PacketAttributeIndex#isValid(PacketData)
	 */
	@Override
	public boolean isValid(PacketData packetData) {
		// Needs data to be present and an index of 0 or more. The data contents are never checked
		// against the index, so an index past the end still passes.
		return super.isValid(packetData) && mnIndex>=0;
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	protected boolean isEqual(Object other) {
		PacketAttributeIndexImpl that=(PacketAttributeIndexImpl)other;
		return super.isEqual(that) && EqualTool.equals(mnIndex,that.mnIndex);
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	protected int computeHashCode() {
		return HashTool.combine(super.computeHashCode(),HashTool.compute(mnIndex));
	}

	/**
	 * Determines a human-readable representation of this attribute useful for debugging.
	 * @return the string representation of this attribute.
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return super.toString()+"="+StringTool.toHexString(mnIndex);
	}

	/*
	 * Copies the information from the given instance to this instance.
	 */
	private void copyFrom(PacketAttributeIndexImpl impl) {
		// Only the index is copied; the name was copied by the base copy constructor.
		mnIndex=impl.mnIndex;
	}
}
