package net.brirodor.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds a byte array. The array is kept as given, not copied, so a change of its bytes shows
 * through; {@link #assign(Binary)} copies. Equality and hash code follow the bytes.
 */
public final class Binary implements Assignable<Binary>, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The bytes; <code>null</code> in the reset state.
	 */
	private byte[] bytes;

	/**
	 * Constructs the binary in the reset state.
	 */
	public Binary() {
	}

	/**
	 * @param pBytes the bytes, kept as given; <code>null</code> resets this binary.
	 */
	public void setBytes(byte[] pBytes) {
		bytes = pBytes;
	}

	/**
	 * @return the bytes themselves, not a copy; <code>null</code> in the reset state.
	 */
	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * @return whether no bytes are set.
	 */
	public boolean isReset() {
		return bytes == null;
	}

	/**
	 * @return the count of bytes, 0 in the reset state.
	 */
	public int getSize() {
		return bytes == null ? 0 : bytes.length;
	}

	/**
	 * @return the bytes as two lower-case hex digits each, empty in the reset state.
	 */
	public String getBytesHex() {
		final StringBuilder lBuilder = new StringBuilder(getSize() * 2);
		for (int i = 0; i < getSize(); ++i) {
			StringTool.toHexString(lBuilder, bytes[i], 2, false);
		}
		return lBuilder.toString();
	}

	/**
	 * Takes over a copy of the bytes of the source.
	 * @param pSource the source binary.
	 */
	@Override
	public void assign(Binary pSource) {
		bytes = pSource.bytes == null ? null : pSource.bytes.clone();
	}

	@Override
	public boolean equals(Object pOther) {
		return pOther == this || (pOther instanceof Binary && Arrays.equals(bytes, ((Binary)pOther).bytes));
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	@Override
	public String toString() {
		return getBytesHex();
	}
}
