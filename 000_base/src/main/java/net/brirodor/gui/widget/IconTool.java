package net.brirodor.gui.widget;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import net.brirodor.util.Logger;

/**
 * Loads icons named in the resources of a class.
 */
public final class IconTool {
	private static final Logger LOG = Logger.getLogger(IconTool.class);

	private IconTool() {
	}

	/**
	 * @param pScope the class whose resources (<code>&lt;Class&gt;.properties</code>) name the icon.
	 * @param pKey the key whose value is the file name of the image, beside the class.
	 * @return the icon, or <code>null</code> if the key or the image is missing.
	 */
	public static Icon loadIcon(Class<?> pScope, String pKey) {
		try {
			final String lFileName = ResourceBundle.getBundle(pScope.getName(), java.util.Locale.getDefault(),
				pScope.getClassLoader()).getString(pKey);
			final URL lURL = pScope.getResource(lFileName);
			if (lURL != null) {
				return new ImageIcon(lURL);
			}
			LOG.warn("icon not found: " + lFileName + " (" + pScope.getName() + ")");
		}
		catch (MissingResourceException lExc) {
			LOG.warn("icon key not found: " + pKey + " (" + pScope.getName() + ")");
		}
		return null;
	}
}
