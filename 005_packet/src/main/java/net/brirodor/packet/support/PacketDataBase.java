package net.brirodor.packet.support;

import net.brirodor.packet.PacketData;
import net.brirodor.util.Assignable;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.HashTool;

/**
 * Provides the common functionality for an packet data implementation.
 * This class introduces a final method {@link #getSize()} which rejects
 * negative sizes at runtime. Additionally, it implements the
 * {@link #assign(PacketDataBase)}, {@link #equals(Object)} and {@link #hashCode()}
 * methods, delegating to overridable hooks.
 */
public abstract class PacketDataBase implements PacketData, Assignable<PacketDataBase>, Duplicatable<PacketDataBase> {
	/**
	 * Constructs the object for later initialization.
	 */
	protected PacketDataBase() {
	}

	/**
	 * Altering copy constructor.
	 * @param from the instance that serves as template; this argument must not be <code>null</code>.
	 * @see #duplicate()
	 */
	public PacketDataBase(PacketDataBase from) {
	}

	/**
	 * Creates a duplicate instance.
	 * Subclasses must implement this method by constructing a new instance using their
	 * copy constructor.
	 * This method is declared abstract to ensure the copy constructor is always implemented
	 * by subclasses and is used when possible.
	 * @return the newly created duplicate instance.
	 */
	@Override
	public abstract PacketDataBase duplicate();

	/**
	 * @see PacketData#isValid()
	 */
	@Override
	public boolean isValid() {
		// Base data is always valid; subclasses narrow this rule.
		return true;
	}

	/**
	 * @see PacketData#getSize()
	 */
	@Override
	public final int getSize() {
		// The size comes from the subclass. Checking it here once covers every implementation.
		int length=determineSize();
		// A size of 0 is allowed and returned. Only a negative value counts as a broken
		// implementation.
		if (length<0)
			throw new IllegalStateException(getClass().getName()+" returned negative size: "+length);
		return length;
	}

	/**
	 * Determines the size of this packet data.
	 * @return the size of this packet data in the packet binary form.
	 */
	protected abstract int determineSize();

	/**
	 * @see net.brirodor.util.Assignable#assign(Object)
	 */
	@Override
	public final void assign(PacketDataBase source) {
		// Requires an exact class match, not instanceof, so a subclass and its superclass cannot
		// be assigned to each other. This lets doAssign cast source to its own class. A null
		// source fails here with a NullPointerException.
		if (getClass()!=source.getClass())
			throw new ClassCastException("cannot assign "+source.getClass()+" to "+getClass());
		// Self-assignment does nothing, so doAssign never copies from the object it is
		// overwriting.
		if (source==this)
			return;
		doAssign(source);
	}

	/**
	 * Copies the values of the given source into this instance.
	 * Subclasses with own fields must overwrite this method, call the
	 * <code>super</code> method and copy their fields thereafter.
	 * @param source an object of the same class as this instance.
	 */
	protected void doAssign(Object source) {
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public final boolean equals(Object other) {
		if (other==this)
			return true;
		// Comparing getClass instead of using instanceof keeps equals symmetric across subclasses
		// and lets isEqual cast without a check.
		if (other==null || getClass()!=other.getClass())
			return false;
		return isEqual(other);
	}

	/**
	 * Returns whether this instance is equal to other instance. The precondition here is that the other
	 * instance is of the same class and not <code>null</code>. If a subclass has to overwrite this method,
	 * it should call the <code>super</code> method first.
	 * @param other the other object of the same class as this instance.
	 * @return <code>true</code> if no inequality was detected so far.
	 */
	protected boolean isEqual(Object other) {
		return true;
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		// Mixing in the class hash matches the class check in equals, so instances of different
		// classes with equal fields spread apart.
		return HashTool.combine(getClass().hashCode(),computeHashCode());
	}

	/**
	 * Returns the hash code of this instance. Subclasses must overwrite this method if they add fields.
	 * Each subclass should call its <code>super</code> method and combine its value with the value it computes using
	 * {@link net.brirodor.util.HashTool#combine(int, int)}.
	 * @return the hash code of this instance.
	 */
	protected int computeHashCode() {
		return 0;
	}
}
