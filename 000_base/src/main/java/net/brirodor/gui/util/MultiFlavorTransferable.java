package net.brirodor.gui.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Clipboard contents in several formats at once, each given as bytes. A format whose
 * representation is a stream yields a new stream over its bytes on every request. The first
 * <code>text/plain</code> entry is also offered as {@link DataFlavor#stringFlavor}.
 */
public class MultiFlavorTransferable implements Transferable {

	/**
	 * One format of the contents.
	 */
	public static class ClipboardEntry {
		private final DataFlavor flavor;
		private final byte[] data;

		/**
		 * @param pFlavor the format.
		 * @param pData the contents in that format.
		 */
		public ClipboardEntry(DataFlavor pFlavor, byte[] pData) {
			flavor = pFlavor;
			data = pData;
		}

		/**
		 * @return the format.
		 */
		public DataFlavor getFlavor() {
			return flavor;
		}

		/**
		 * @return the contents in that format.
		 */
		public byte[] getData() {
			return data;
		}
	}

	private final ClipboardEntry[] entries;
	private final ClipboardEntry plainText;
	private final DataFlavor[] flavors;

	/**
	 * @param pEntries the formats, the richest first.
	 */
	public MultiFlavorTransferable(ClipboardEntry[] pEntries) {
		entries = pEntries.clone();
		ClipboardEntry lPlainText = null;
		final ArrayList<DataFlavor> lFlavors = new ArrayList<DataFlavor>();
		for (ClipboardEntry lEntry : entries) {
			lFlavors.add(lEntry.getFlavor());
			if (lPlainText == null && lEntry.getFlavor().isMimeTypeEqual("text/plain")) {
				lPlainText = lEntry;
			}
		}
		if (lPlainText != null && !lFlavors.contains(DataFlavor.stringFlavor)) {
			lFlavors.add(DataFlavor.stringFlavor);
		}
		plainText = lPlainText;
		flavors = lFlavors.toArray(new DataFlavor[lFlavors.size()]);
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return flavors.clone();
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor pFlavor) {
		for (DataFlavor lFlavor : flavors) {
			if (lFlavor.equals(pFlavor)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Object getTransferData(DataFlavor pFlavor) throws UnsupportedFlavorException, IOException {
		for (ClipboardEntry lEntry : entries) {
			if (lEntry.getFlavor().equals(pFlavor)) {
				return toRepresentation(lEntry, pFlavor);
			}
		}
		if (plainText != null && DataFlavor.stringFlavor.equals(pFlavor)) {
			return toRepresentation(plainText, pFlavor);
		}
		throw new UnsupportedFlavorException(pFlavor);
	}

	private static Object toRepresentation(ClipboardEntry pEntry, DataFlavor pFlavor) throws UnsupportedFlavorException {
		final Class<?> lClass = pFlavor.getRepresentationClass();
		if (InputStream.class.isAssignableFrom(lClass)) {
			return new ByteArrayInputStream(pEntry.getData());
		} else if (String.class.equals(lClass)) {
			final String lCharset = pEntry.getFlavor().getParameter("charset");
			return new String(pEntry.getData(), Charset.forName(lCharset != null ? lCharset : "UTF-8"));
		} else if (byte[].class.equals(lClass)) {
			return pEntry.getData().clone();
		}
		throw new UnsupportedFlavorException(pFlavor);
	}
}
