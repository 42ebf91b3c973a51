package net.brirodor.packet.support;

import net.brirodor.packet.PacketAttribute;
import net.brirodor.packet.PacketData;
import net.brirodor.util.NamedItemBase;

/**
 * Provides the common functionality for an packet attribute.
 */
public abstract class PacketAttributeBase extends NamedItemBase implements PacketAttribute {
	/**
	 * Serialization identifier.
	 */
	private static final long serialVersionUID = -8564662638218871785L;

	/**
	 * Constructs the object with the given name.
	 * @param name the name of the attribute.
	 * @see PacketAttribute#getName()
	 */
	protected PacketAttributeBase(String name) {
		// Subclasses pass a fixed name such as "CRC" or "Index", and the name is kept by the base
		// class.
		super(name);
	}

	/**
	 * Altering copy constructor.
	 * Subclasses should call this constructor using <code>super(from)</code>.
	 * @param from the instance that serves as template; this argument must not be <code>null</code>.
	 * @see #duplicate()
	 */
	protected PacketAttributeBase(PacketAttributeBase from) {
		// Copies only the base state; each subclass copies its own fields right after this call.
		super(from);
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
	public abstract PacketAttributeBase duplicate();

	/**
	 * @see PacketAttribute#isValid(PacketData)
	 */
	@Override
	public boolean isValid(PacketData packetData) {
		// Base rule for all attributes: missing packet data is never valid. Subclasses AND their
		// own checks onto this result.
		return packetData != null;
	}

	/**
	 * @see PacketAttribute#refresh()
	 */
	@Override
	public void refresh() {
	}
}
