/*
 * Views an IPv4 packet as a window (offset, length) over a byte array it does not copy, and
 * decodes the header lazily. Every getter calls ensureParsed, which runs parse once and caches the
 * fields until invalidateCachedInfo clears the flag. parse reads the fixed 20-byte header, then
 * keeps valid only if the version, the header and total lengths and the header checksum agree.
 * Payload accessors use the header length only when the frame is valid and fall back to the whole
 * window otherwise. Equality and hashing compare the bytes inside the window, not the decoded
 * fields.
 */
package net.brirodor.net.ip;

import java.io.Serializable;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public final class IPFrameImpl implements IPFrame, Duplicatable<IPFrameImpl>, Serializable
{
  /** implement java.io.Serializable */
  private static final long serialVersionUID = 5515530777904819083L;

  //--------------------------------------------------------------------
  // IPv4 Header Constants
  //--------------------------------------------------------------------
  /** Version of IP protocol: 4 */
  private static final int IPV4_VERSION = 4;

  /** minimum header length of IPv4 packet */
  private static final int MIN_HEADER_LENGTH = 20;

  /** maximum header length of IPv4 packet */
  private static final int MAX_HEADER_LENGTH = 60;

  //--------------------------------------------------------------------
  // Frame Data
  //--------------------------------------------------------------------
  /** pointer to the raw byte array that denotes the IP frame. */
  private final byte[] mRawData;

  /** points to the offset within the current frame */
  private final int mnFrameOffset;

  /** the length of the current frame */
  private final int mnFrameLength;

  //--------------------------------------------------------------------
  // Decoded Frame Data
  //--------------------------------------------------------------------
  private transient boolean parsed;
  /**
   * Set only by parse and stays false for windows shorter than 20 bytes. All decoded fields are
   * transient, so a deserialized frame has parsed false and decodes again on first use.
   */
  private transient boolean valid;
  private transient int version;
  private transient int headerLength;
  private transient int typeOfService;
  private transient int totalLength;
  private transient int identification;
  private transient int flags;
  private transient int fragmentOffset;
  private transient int timeToLive;
  private transient int protocol;
  private transient int headerChecksum;
  private transient IPAddressImpl sourceAddress;
  private transient IPAddressImpl destinationAddress;


  /** creates an IP frame based on the specified raw data as binary */
  public IPFrameImpl(final byte[] pRawData)
  {
    mRawData = ArgumentTool.nonNullArgument(pRawData, "pRawData");
    mnFrameOffset = 0;
    mnFrameLength = mRawData.length;
  }

  public IPFrameImpl(final byte[] pRawData, final int pnFrameOffset, final int pnFrameLength)
  {
    mRawData        = ArgumentTool.nonNullArgument(pRawData, "pRawData");
    // The window must fit inside the array: the offset is checked against the array length and the
    // length against the bytes left after the offset.
    mnFrameOffset   = ArgumentTool.valueInRange(pnFrameOffset, 0, mRawData.length, "pnFrameOffset");
    mnFrameLength   = ArgumentTool.valueInRange(pnFrameLength, 0, mRawData.length - mnFrameOffset, "pnFrameLength");
  }

  public IPFrameImpl(IPFrameImpl pCopy)
  {
    pCopy = ArgumentTool.nonNullArgument(pCopy, "pCopy");
    // The copy shares the array, so writes through either object affect both; decoded fields are
    // not copied, and the copy parses on first use.
    mRawData = pCopy.mRawData;  // reference shallow copy
    mnFrameOffset = pCopy.mnFrameOffset;
    mnFrameLength = pCopy.mnFrameLength;
  }

  @Override
  public IPFrameImpl duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new IPFrameImpl(this));
  }

  @Override
  public final boolean isValid()
  {
    return ensureParsed().valid;
  }
  
  public final void invalidateCachedInfo()
  {
    // Only clears the flag; the old values stay until the next getter calls parse, which reads the
    // current bytes again. Call it after changing the shared array.
    parsed = false;
  }

  public final byte[] copyFrame()
  {
    final byte[] pBuffer = new byte[mnFrameLength];
    // Returns a new array holding exactly the window, unaffected by later changes to the shared
    // array.
    System.arraycopy(mRawData, mnFrameOffset, pBuffer, 0, mnFrameLength);
    return pBuffer;
  }

  @Override
  public final int getFramePayloadOffset()
  {
    // For a valid frame this is an absolute index into the shared array, the frame offset plus the
    // header length; an invalid frame reports 0.
    return ensureParsed().valid ? mnFrameOffset + headerLength : 0;
  }

  @Override
  public final int getFramePayloadLength()
  {
    // The payload runs from the end of the header to the end of the window, so bytes past
    // totalLength count as payload; e.g. a 60-byte window with a 20-byte header gives 40.
    return ensureParsed().valid ? mnFrameLength - headerLength : mnFrameLength;
  }

  @Override
  public final byte[] copyFramePayload()
  {
    if (ensureParsed().valid)
    {
      final int nPayloadLength = mnFrameLength - headerLength;
      final byte[] pBuffer = new byte[nPayloadLength];
      System.arraycopy(mRawData, mnFrameOffset + headerLength, pBuffer, 0, nPayloadLength);
      return pBuffer;
    }
    else
    {
      // When the header fails the checks, the whole window is returned as payload.
      return copyFrame();
    }
  }

  @Override
  public final int getVersion()
  {
    // For windows shorter than 20 bytes parse sets nothing, so the numeric getters return 0 and
    // the address getters null.
    return ensureParsed().version;
  }

  @Override
  public final int getHeaderLength()
  {
    return ensureParsed().headerLength;
  }

  @Override
  public final int getTypeOfService()
  {
    return ensureParsed().typeOfService;
  }

  @Override
  public final int getTotalLength()
  {
    return ensureParsed().totalLength;
  }

  public final int getIdentification()
  {
    return ensureParsed().identification;
  }

  public final int getFlags()
  {
    return ensureParsed().flags;
  }

  public final int getFragmentOffset()
  {
    return ensureParsed().fragmentOffset;
  }

  public final int getTimeToLive()
  {
    return ensureParsed().timeToLive;
  }

  public final int getProtocol()
  {
    return ensureParsed().protocol;
  }

  public final int getHeaderChecksum()
  {
    return ensureParsed().headerChecksum;
  }

  @Override
  public final IPAddress getSourceAddress()
  {
    // Source and destination come from header bytes 12..15 and 16..19, as new objects on each
    // parse.
    return ensureParsed().sourceAddress;
  }

  @Override
  public final IPAddress getDestinationAddress()
  {
    return ensureParsed().destinationAddress;
  }

  /** returns <code>this</code> after making sure the frame was parsed */
  private IPFrameImpl ensureParsed()
  {
    if (!parsed)
      parse();
    return this;
  }

  /** parse the actual IP frame and set the meta-information */
  private void parse()
  {
    if (!parsed)
    {
      // short-cut
      if ((null != mRawData) && (mnFrameLength >= MIN_HEADER_LENGTH))
      {
        // assume validity until an error is found
        valid = true;

        // Version is the high nibble of byte 0 and header length the low nibble counted in 32-bit
        // words, e.g. 0x45 gives version 4 and 5 * 4 = 20 bytes.
        version           = (mRawData[mnFrameOffset + 0] & 0xF0) >> 4;
        headerLength      = (mRawData[mnFrameOffset + 0] & 0x0F) * 4;

        typeOfService     = (mRawData[mnFrameOffset + 1] & 0xFF);

        // A 16-bit big-endian value covering header plus data, so 0..65535; it must fit inside the
        // window, e.g. totalLength 120 in a 100-byte window makes the frame invalid.
        totalLength       = ((mRawData[mnFrameOffset + 2] & 0xFF) << 8) |
                            ((mRawData[mnFrameOffset + 3] & 0xFF)     );

        identification    = ((mRawData[mnFrameOffset + 4] & 0xFF) << 8) |
                            ((mRawData[mnFrameOffset + 5] & 0xFF)     );

        // Flags are the top three bits of byte 6 and fragmentOffset the other 13 bits plus byte 7;
        // byte 6 = 0x40 and byte 7 = 0 give flags 2 and offset 0.
        flags             = (mRawData[mnFrameOffset + 6] & 0xE0) >> 5;
        fragmentOffset    = ((mRawData[mnFrameOffset + 6] & 0x1F) << 8) |
                            ((mRawData[mnFrameOffset + 7] & 0xFF)     );

        timeToLive        = (mRawData[mnFrameOffset + 8] & 0xFF);
        protocol          = (mRawData[mnFrameOffset + 9] & 0xFF);
        headerChecksum    = ((mRawData[mnFrameOffset + 10] & 0xFF) << 8) | (mRawData[mnFrameOffset + 11] & 0xFF);
        sourceAddress     = new IPAddressImpl(mRawData, mnFrameOffset + 12);
        destinationAddress = new IPAddressImpl(mRawData, mnFrameOffset + 16);

        // start testing the parsed data for consistency

        // invalid version -> no valid IP frame
        if (IPV4_VERSION != version)
          valid = false;

        // invalid header length
        else if ((MIN_HEADER_LENGTH > headerLength) || (MAX_HEADER_LENGTH < headerLength))
          valid = false;

        // invalid total length field
        else if ((MIN_HEADER_LENGTH > totalLength) || (0xFFFF < totalLength))
          valid = false;

        // check for inconsistencies of total length <-> header length
        else if ((totalLength < headerLength) || (mnFrameLength < totalLength))
          valid = false;

        // check for inconsistencies of the fragment offset
        else if ((0 > fragmentOffset) || (0xFFF8 < fragmentOffset))
          valid = false;

        // compute the checksum and check for consistency
        else if (! verifyChecksum(mRawData, mnFrameOffset, headerLength))
        {
          // inconsistent checksum
          valid = false;
          final int nComputedChecksum = computeChecksum(mRawData, mnFrameOffset, headerLength);
          if (headerChecksum != nComputedChecksum)
            valid = false;
        }
      }
      // Set even when the window was too short, so a short frame is not re-examined on every
      // getter call.
      parsed = true;
    }
  }

  /** compute the checksum in a given interval specified by the array, the offset and the length. */
  private static int computeChecksum(final byte[] byte_buffer, final int byte_offset, final int nHeaderLength)
  {
    // Sums the header as 16-bit big-endian words, skipping the word at offset 10 that holds the
    // stored checksum, folds the carries and returns the one's complement. If the guard fails it
    // returns 0xFFFFFFFF, which never equals the 16-bit stored value.
    int nComputedChecksum = 0xFFFFFFFF;

    // short cut
    if  ((null != byte_buffer) &&
         ((nHeaderLength % 4) == 0) &&
         (nHeaderLength >= MIN_HEADER_LENGTH) &&
         (nHeaderLength <= MAX_HEADER_LENGTH) &&
         (byte_buffer.length >= byte_offset+nHeaderLength)
        )
    {
      int nChecksumOffset = 10;
      int checksum = 0;

      for (int i = 0; i < nHeaderLength; i+=2)
      {
        // skip the checksum field of the header in the computation
        if (i != nChecksumOffset)
        {
          final int nHigher = (byte_buffer[byte_offset + i] & 0xFF) << 8;
          final int nLower  = (byte_buffer[byte_offset + i + 1] & 0xFF);
          final int nHalfWord = nHigher | nLower;
          checksum += nHalfWord;
        }
      }

      while (checksum > 0xFFFF)
      {
        // Folding adds the carry back into the low 16 bits, e.g. 0x23456 becomes 0x3456 + 0x2 =
        // 0x3458; it loops because one fold can carry again. At most 30 words below 0x10000 cannot
        // overflow the int.
        checksum = (checksum & 0xFFFF) + (checksum >> 16);
      }

      nComputedChecksum = (~checksum & 0xFFFF);
    }

    return nComputedChecksum;
  }

  /** verify the checksum in a given interval specified by the array, the offset and the length. */
  private static boolean verifyChecksum(final byte[] byte_buffer, final int byte_offset, final int nHeaderLength)
  {
    // Unlike computeChecksum this includes the stored checksum word, so a correct header folds to
    // 0xFFFF. Returns false when the guard fails, e.g. for a header length that is not a multiple
    // of 4 or an array shorter than offset plus header length.
    boolean bValid = false;

    // short cut
    if  ((null != byte_buffer) &&
         ((nHeaderLength % 4) == 0) &&
         (nHeaderLength >= MIN_HEADER_LENGTH) &&
         (nHeaderLength <= MAX_HEADER_LENGTH) &&
         (byte_buffer.length >= byte_offset+nHeaderLength)
        )
    {
      int checksum = 0;

      for (int i = 0; i < nHeaderLength; i+=2)
      {
        final int nHigher = (byte_buffer[byte_offset + i] & 0xFF) << 8;
        final int nLower  = (byte_buffer[byte_offset + i + 1] & 0xFF);
        final int nHalfWord = nHigher | nLower;
        checksum += nHalfWord;
      }

      while (checksum > 0xFFFF)
      {
        checksum = (checksum & 0xFFFF) + (checksum >> 16);
      }

      bValid = (0xFFFF == checksum);
    }

    return bValid;
  }

  //- implementations of object tools ---------------------------------

  @Override
  public final boolean equals(final Object o)
  {
    if (o == this)
      return true;
    else if (null == o || getClass() != o.getClass())
      return false;
    else
      return isEqual(o);
  }

  /**
   ** Compare IPFrameImpl.
   **
   ** @return <code>true</code> if this and the specified {@link Object} are equal
   */
  protected boolean isEqual(final Object o)
  {
    final IPFrameImpl that = (IPFrameImpl)o;
    // Compares only the bytes inside the two windows, so frames at different offsets or in
    // different arrays are equal when their contents match.
    return EqualTool.equals(mRawData, mnFrameOffset, mnFrameLength, that.mRawData, that.mnFrameOffset, that.mnFrameLength);
  }

  @Override
  public final int hashCode()
  {
    return HashTool.combine(getClass().hashCode(), computeHashCode());
  }

  protected int computeHashCode()
  {
    return HashTool.compute(mRawData, mnFrameOffset, mnFrameLength);
  }

  @Override
  public String toString()
  {
    // Does not trigger parsing, so it prints "unparsed" until some getter has run.
    if (parsed)
      return "ip-frame: "+(valid ? "valid" : "invalid")+", src: "+sourceAddress+", dst: "+destinationAddress;
    else
      return "ip-frame: unparsed";
  }
}
