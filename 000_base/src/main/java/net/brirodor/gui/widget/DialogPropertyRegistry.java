package net.brirodor.gui.widget;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JSplitPane;

/**
 * The settings of dialogs and editors (sizes, splitter positions, choices), kept between
 * sessions in one properties file. Each value is stored under the name of its scope class and
 * its key.
 */
public class DialogPropertyRegistry {
	private final Properties mProperties = new Properties();

	/**
	 * Reads the settings from the file; a missing file leaves the settings as they are.
	 *
	 * @param pFile the settings file.
	 * @throws IOException if the file cannot be read.
	 */
	public void load(final File pFile) throws IOException {
		if (pFile.exists()) {
			final InputStream lStream = new FileInputStream(pFile);
			try {
				mProperties.load(lStream);
			} finally {
				lStream.close();
			}
		}
	}

	/**
	 * Writes the settings to the file, creating its folder when needed.
	 *
	 * @param pFile the settings file.
	 * @throws IOException if the file cannot be written.
	 */
	public void store(final File pFile) throws IOException {
		final File lFolder = pFile.getAbsoluteFile().getParentFile();
		if (!lFolder.isDirectory() && !lFolder.mkdirs()) {
			throw new IOException("cannot create folder " + lFolder);
		}
		final OutputStream lStream = new FileOutputStream(pFile);
		try {
			mProperties.store(lStream, "desktop settings");
		} finally {
			lStream.close();
		}
	}

	/**
	 * @param pKey the key.
	 * @param pScope the class the setting belongs to.
	 * @param pDefault the value when none is stored.
	 * @return the stored value or the default.
	 */
	public String getProperty(final String pKey, final Class<?> pScope, final String pDefault) {
		return mProperties.getProperty(toName(pScope, pKey), pDefault);
	}

	/**
	 * @param pKey the key.
	 * @param pScope the class the setting belongs to.
	 * @param pValue the value to store.
	 */
	public void setProperty(final String pKey, final Class<?> pScope, final String pValue) {
		mProperties.setProperty(toName(pScope, pKey), pValue);
	}

	/**
	 * @param pScope the class the setting belongs to.
	 * @param pKey the key.
	 * @param pDefault the size when none (or an unreadable one) is stored.
	 * @return the stored size or the default.
	 */
	public Dimension getSize(final Class<?> pScope, final String pKey, final Dimension pDefault) {
		final String lValue = getProperty(pKey, pScope, null);
		if (lValue != null) {
			final String[] lParts = lValue.split(",");
			try {
				if (lParts.length == 2) {
					return new Dimension(Integer.parseInt(lParts[0].trim()), Integer.parseInt(lParts[1].trim()));
				}
			} catch (final NumberFormatException lExc) {
				// the default is used.
			}
		}
		return pDefault;
	}

	/**
	 * @param pScope the class the setting belongs to.
	 * @param pKey the key.
	 * @param pSize the size to store.
	 */
	public void setSize(final Class<?> pScope, final String pKey, final Dimension pSize) {
		setProperty(pKey, pScope, pSize.width + "," + pSize.height);
	}

	/**
	 * Sets the divider of the splitter to the stored position.
	 *
	 * @param pScope the class the setting belongs to.
	 * @param pKey the key.
	 * @param pSplitter the splitter.
	 * @param pDefault the divider position when none (or an unreadable one) is stored.
	 */
	public void setupSplitter(final Class<?> pScope, final String pKey, final JSplitPane pSplitter, final int pDefault) {
		int lLocation = pDefault;
		try {
			lLocation = Integer.parseInt(getProperty(pKey, pScope, String.valueOf(pDefault)).trim());
		} catch (final NumberFormatException lExc) {
			// the default is used.
		}
		pSplitter.setDividerLocation(lLocation);
	}

	/**
	 * Stores the divider position of the splitter.
	 *
	 * @param pScope the class the setting belongs to.
	 * @param pKey the key.
	 * @param pSplitter the splitter.
	 */
	public void storeSplitter(final Class<?> pScope, final String pKey, final JSplitPane pSplitter) {
		setProperty(pKey, pScope, String.valueOf(pSplitter.getDividerLocation()));
	}

	private static String toName(final Class<?> pScope, final String pKey) {
		return pScope.getName() + "." + pKey;
	}
}
