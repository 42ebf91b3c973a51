package net.brirodor.gui.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.brirodor.util.lang.Message;

/**
 * Image helpers.
 */
public final class ImageTool {
	private ImageTool() {
	}

	/**
	 * Gives the component a right-click menu that copies the image to the system clipboard.
	 *
	 * @param pComponent the component that shows the image.
	 * @param pImage the image.
	 */
	public static void attachImageCopyPopupMenu(final JComponent pComponent, final Image pImage) {
		final JMenuItem lCopyItem = new JMenuItem(new Message(ImageTool.class, "copy_image").format());
		lCopyItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent pEvent) {
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageTransferable(pImage), null);
			}
		});
		final JPopupMenu lMenu = new JPopupMenu();
		lMenu.add(lCopyItem);
		pComponent.setComponentPopupMenu(lMenu);
	}

	/**
	 * Loads an image file that lies beside a class.
	 *
	 * @param pScope the class beside which the image lies.
	 * @param pFileName the file name of the image.
	 * @param pSize the width and height of the icon; 0 keeps the image's own size.
	 * @return the icon, or <code>null</code> if there is no such image.
	 */
	public static Icon loadIcon(final Class<?> pScope, final String pFileName, final int pSize) {
		final URL lURL = pScope.getResource(pFileName);
		if (lURL == null) {
			return null;
		}
		final ImageIcon lIcon = new ImageIcon(lURL);
		if (pSize > 0 && (lIcon.getIconWidth() != pSize || lIcon.getIconHeight() != pSize)) {
			return new ImageIcon(lIcon.getImage().getScaledInstance(pSize, pSize, Image.SCALE_SMOOTH));
		}
		return lIcon;
	}

	/**
	 * Carries one image to the clipboard.
	 */
	private static final class ImageTransferable implements Transferable {
		private final Image mImage;

		ImageTransferable(final Image pImage) {
			mImage = pImage;
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		@Override
		public boolean isDataFlavorSupported(final DataFlavor pFlavor) {
			return DataFlavor.imageFlavor.equals(pFlavor);
		}

		@Override
		public Object getTransferData(final DataFlavor pFlavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(pFlavor)) {
				throw new UnsupportedFlavorException(pFlavor);
			}
			return mImage;
		}
	}
}
