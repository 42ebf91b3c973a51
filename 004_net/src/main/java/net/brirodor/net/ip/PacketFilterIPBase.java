/*
 * Base for packet filters that judge the IPv4 frame. isAcceptable looks up the attribute named
 * "IP" and passes its frame to the subclass's isFrameAcceptable only if the attribute is a
 * PacketAttributeIPFrame and the frame is valid.
 */
package net.brirodor.net.ip;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketAttribute;
import net.brirodor.packet.support.PacketFilterBase;
import net.brirodor.util.Logger;

/**
 ** Abstract class for all filters for IP packets.
 */
public abstract class PacketFilterIPBase extends PacketFilterBase
{
  private static final Logger logger = Logger.getLogger(PacketFilterIPBase.class);


  protected PacketFilterIPBase()
  {
  }

  protected final boolean isAcceptable(final Packet pPacket)
  {
    boolean bAcceptable = false;

    // check for IP
    final PacketAttribute attribute = pPacket.getAttribute("IP");
    // A missing attribute and one of another type both lead to the warning below; in either case,
    // as with an invalid frame, the packet is rejected.
    final PacketAttributeIPFrame frameAttribute = (attribute instanceof PacketAttributeIPFrame) ? (PacketAttributeIPFrame) attribute : null;
    if (null != frameAttribute)
    {
      final IPFrame ipFrame = frameAttribute.getFrame();
      if (ipFrame.isValid())
      {
        bAcceptable = isFrameAcceptable(ipFrame);
      }
    }
    else
    {
      logger.warn("no IP attribute on packet");
    }

    return bAcceptable;
  }

  /** check for IP specific (i.e. the IP within the packet) */
  protected abstract boolean isFrameAcceptable(IPFrame pIPFrame);
}
