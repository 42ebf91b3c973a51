package net.brirodor.net.ip;

import net.brirodor.packet.PacketAttribute;

/**
 ** Packet attribute holding the IP frame of a packet.
 */
public interface PacketAttributeIPFrame extends PacketAttribute
{
  /** the IP frame of the packet */
  public IPFrame getFrame();
}
