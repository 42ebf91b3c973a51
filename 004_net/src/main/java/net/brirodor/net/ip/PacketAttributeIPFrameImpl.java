/*
 * Wraps an IPFrameImpl as a packet attribute named "IP", the name PacketFilterIPBase looks up. The
 * frame is built from raw bytes, a window of bytes or a PacketDataBinary, and null byte input
 * becomes an empty frame, which parses as invalid. refresh clears the frame's cached header fields
 * so the next getter re-reads the bytes. Copies duplicate the frame, which still shares the byte
 * array.
 */
package net.brirodor.net.ip;

import net.brirodor.packet.PacketDataBinary;
import net.brirodor.packet.support.PacketAttributeBase;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public final class PacketAttributeIPFrameImpl extends PacketAttributeBase implements PacketAttributeIPFrame
{
  /** implement java.io.Serializable */
  private static final long serialVersionUID = -8888679994450134143L;

  /** the IP frame associated with this packet attribute */
  private IPFrameImpl mFrame;


  public PacketAttributeIPFrameImpl()
  {
    // An empty array yields a frame that reports itself invalid.
    this(new byte[0]);
  }

  public PacketAttributeIPFrameImpl(final PacketDataBinary pIPFrame)
  {
    // Unlike createIPFrame(PacketDataBinary), this rejects a null argument instead of mapping it
    // to an empty frame.
    this(ArgumentTool.nonNullArgument(pIPFrame).getBinary().getBytes());
  }

  public PacketAttributeIPFrameImpl(final byte[] pRawData)
  {
    super("IP");
    mFrame = createIPFrame(pRawData);
  }

  public PacketAttributeIPFrameImpl(final byte[] pRawData, final int pnFrameOffset, final int pnFrameLength)
  {
    super("IP");
    mFrame = new IPFrameImpl(pRawData, pnFrameOffset, pnFrameLength);
  }

  public PacketAttributeIPFrameImpl(final PacketAttributeIPFrameImpl pCopy)
  {
    super(pCopy);
    copyFrom(pCopy);
  }
  
  @Override
  public PacketAttributeIPFrameImpl duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new PacketAttributeIPFrameImpl(this));
  }

  @Override
  public void refresh()
  {
    super.refresh();
    
    // the frame has changed
    mFrame.invalidateCachedInfo();
  }

  @Override
  public final IPFrame getFrame()
  {
    return mFrame;
  }

  //- internal --------------------------------------------------------

  public static IPFrameImpl createIPFrame(final PacketDataBinary pRawFrame)
  {
    return createIPFrame((null == pRawFrame) ? (byte[]) null : pRawFrame.getBinary().getBytes());
  }

  public static IPFrameImpl createIPFrame(final byte[] pRawData)
  {
    return new IPFrameImpl((null == pRawData) ? new byte[0] : pRawData);
  }
  
  @Override
  protected boolean isEqual(final Object o)
  {
    final PacketAttributeIPFrameImpl that = (PacketAttributeIPFrameImpl) o;
    // Equal only when the base attribute matches and both frames hold the same bytes in their
    // windows.
    return super.isEqual(o) && EqualTool.equals(mFrame, that.mFrame);
  }

  @Override
  protected int computeHashCode()
  {
    return HashTool.combine(super.computeHashCode(), HashTool.compute(mFrame));
  }

  @Override
  public String toString()
  {
    return super.toString() + "=" + mFrame.toString();
  }
  
  private void copyFrom(final PacketAttributeIPFrameImpl pCopy)
  {
    mFrame = pCopy.mFrame.duplicate();
  }
}
