package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketAttribute;
import net.brirodor.packet.PacketData;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.ReadOnlyNamedItemMap;
import net.brirodor.util.ShieldableNamedItemMap;

/**
 * This class holds the data-reference and all attributes. The data is
 * required; the attributes are created on demand.
 */
public class PacketImpl implements Packet {
	/**
	 * The reference to the packet's data.
	 */
	private final PacketData packetData;
	/**
	 * The list of attributes often needed to evaluate a packet.
	 * May be <code>null</code>.
	 */
	private ShieldableNamedItemMap<PacketAttribute> attributes;

	/**
	 * Constructs the instance with a binary packet as payload.
	 * @param binary the binary data to convert.
	 */
	public PacketImpl(byte[] binary) {
		// A null array is passed on rather than rejected here; either way packetData is never
		// null.
		this.packetData=new PacketDataBinaryImpl(binary);
	}

	/**
	 * Constructs the instance with the given packet data.
	 * @param packetData the reference to the packet data. This argument cannot be <code>null</code>.
	 */
	public PacketImpl(PacketData packetData) {
		// packetData must not be null; every other method uses it without a check.
		this.packetData=ArgumentTool.nonNullArgument(packetData);
	}

	/**
	 * @see Packet#isValid()
	 */
	@Override
	public boolean isValid() {
		// Start with the validity of the data.
		boolean isValid=packetData.isValid();
		// Attributes are checked only when the data itself is valid. The loop stops at the first
		// failing attribute, so later attributes are not evaluated.
		if (isValid)
			// Check all attributes for validity if there are any.
			if (attributes!=null)
				for (PacketAttribute attribute : attributes)
					if (!attribute.isValid(packetData)) {
						isValid=false;
						break;
					}
		return isValid;
	}

	/**
	 * Refreshes all attributes of this packet.
	 */
	public final void refreshAttributes() {
		// Does nothing if the attribute map was never created; it does not create the map.
		if (attributes!=null)
			for (PacketAttribute attribute : attributes)
				attribute.refresh();
	}

	/**
	 * @see Packet#getData()
	 */
	@Override
	public final PacketData getData() {
		return packetData;
	}

	/**
	 * @see net.brirodor.packet.Packet#getDataAs(Class)
	 */
	@Override
	public final PacketData getDataAs(Class packetDataClazz) {
		// Returns the data only if it is an instance of the class, including subclasses and
		// implemented interfaces. A null class gives null, not an exception.
		return packetDataClazz!=null && packetDataClazz.isInstance(packetData) ?
			packetData : null;
	}

	/**
	 * @see Packet#hasAttributes()
	 */
	@Override
	public final boolean hasAttributes() {
		// A map that was created but left empty counts as having no attributes.
		return attributes!=null && attributes.size()>0;
	}

	/**
	 * @see net.brirodor.packet.Packet#hasAttribute(String)
	 */
	@Override
	public final boolean hasAttribute(String name) {
		// Does not create the map; a packet with no map answers false.
		return attributes!=null && attributes.containsName(name);
	}

	/**
	 * @see Packet#getAttributes()
	 */
	@Override
	public final ReadOnlyNamedItemMap<PacketAttribute> getAttributes() {
		// Unlike getAttribute, this creates an empty map on first use, so attributes is no longer
		// null afterwards.
		return getWriteableAttributes();
	}

	/**
	 * @see Packet#getAttribute(String)
	 */
	@Override
	public final PacketAttribute getAttribute(String name) {
		// Does not create the map; a packet with no map answers null.
		return attributes==null ? null : attributes.getByName(name);
	}

	/**
	 * @see net.brirodor.packet.Packet#getAttributeAs(String, Class)
	 */
	@Override
	public final PacketAttribute getAttributeAs(String name, Class packetAttributeClazz) {
		PacketAttribute attribute=null;
		if (attributes!=null && packetAttributeClazz!=null) {
			attribute=attributes.getByName(name);
			// A missing name gives null, and isInstance(null) is false, so the result stays null.
			if (!packetAttributeClazz.isInstance(attribute))
				attribute=null;
		}
		return attribute;
	}

	/**
	 * @see Packet#getWriteableAttributes()
	 */
	@Override
	public final ShieldableNamedItemMap<PacketAttribute> getWriteableAttributes() {
		// The map is created lazily and then kept for the life of the packet.
		if (attributes==null)
			attributes=new ShieldableNamedItemMap<PacketAttribute>();
		return attributes;
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public final boolean equals(Object other) {
		if (other==this)
			return true;
		// The same-class check lets isEqual cast without a check; a subclass instance never equals
		// a PacketImpl.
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
		PacketImpl that=(PacketImpl)other;
		// Equal only when both the data and the attribute maps match; a missing map and an empty
		// one (as getAttributes creates) count the same.
		return EqualTool.equals(packetData,that.packetData)
			&& EqualTool.equals(hasAttributes() ? attributes : null,that.hasAttributes() ? that.attributes : null);
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		return HashTool.combine(getClass().hashCode(),computeHashCode());
	}

	/**
	 * Returns the hash code of this instance. Subclasses must overwrite this method if they add fields.
	 * Each subclass should call its <code>super</code> method and combine its value with the value it computes using
	 * {@link net.brirodor.util.HashTool#combine(int, int)}.
	 * @return the hash code of this instance.
	 */
	protected int computeHashCode() {
		return HashTool.combine(
			HashTool.compute(packetData),
			HashTool.compute(hasAttributes() ? attributes : null)
		);
	}

	/**
	 * Determines a human-readable representation of this packet useful for debugging.
	 * @return the string representation of this packet.
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		// Only the data is printed; attributes do not appear.
		return packetData.toString();
	}
}
