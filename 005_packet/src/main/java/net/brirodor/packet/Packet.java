package net.brirodor.packet;

import net.brirodor.util.ReadOnlyNamedItemMap;
import net.brirodor.util.ShieldableNamedItemMap;

/**
 * A packet holds its data and any number of named attributes.
 */
public interface Packet {
	/**
	 * Evaluates whether this packet is valid: its data and all its attributes must be valid.
	 * @return <code>true</code> if this packet is valid.
	 */
	boolean isValid();

	/**
	 * Returns the data of this packet.
	 * @return the packet data; never <code>null</code>.
	 */
	PacketData getData();

	/**
	 * Returns the data of this packet if it is an instance of the given class.
	 * @param packetDataClass the class or interface the data must be an instance of.
	 * @return the packet data or <code>null</code> if it is not of the given class.
	 */
	PacketData getDataAs(Class<?> packetDataClass);

	/**
	 * Evaluates whether this packet has at least one attribute.
	 * @return <code>true</code> if there are attributes.
	 */
	boolean hasAttributes();

	/**
	 * Evaluates whether this packet has an attribute of the given name.
	 * @param name the name of the attribute.
	 * @return <code>true</code> if the attribute is present.
	 */
	boolean hasAttribute(String name);

	/**
	 * Returns the attributes of this packet for reading.
	 * @return the attributes of this packet.
	 */
	ReadOnlyNamedItemMap<PacketAttribute> getAttributes();

	/**
	 * Returns the attribute of the given name.
	 * @param name the name of the attribute.
	 * @return the attribute or <code>null</code> if there is none of this name.
	 */
	PacketAttribute getAttribute(String name);

	/**
	 * Returns the attribute of the given name if it is an instance of the given class.
	 * @param name the name of the attribute.
	 * @param packetAttributeClass the class or interface the attribute must be an instance of.
	 * @return the attribute or <code>null</code>.
	 */
	PacketAttribute getAttributeAs(String name, Class<?> packetAttributeClass);

	/**
	 * Returns the attributes of this packet for adding or removing attributes.
	 * @return the modifiable attributes of this packet.
	 */
	ShieldableNamedItemMap<PacketAttribute> getWriteableAttributes();
}
