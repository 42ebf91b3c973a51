package net.brirodor.config;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The base of configurations: typed settings kept under string keys.
 * <p>
 * The defaults of a configuration class are shipped as the resource
 * <code>&lt;SimpleClassName&gt;-defaults.properties</code> in the package folder of the class
 * given to {@link #ConfigHolderBase(Class)}. Values are stored as text: booleans as
 * <code>true</code>/<code>false</code>, integers in decimal, enums by constant name and colors as
 * <code>#RRGGBB</code> (or <code>#AARRGGBB</code> when not opaque). A key without a value reads as
 * <code>false</code>, 0 or <code>null</code>.
 * </p>
 */
public abstract class ConfigHolderBase implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The current values, starting with the defaults.
	 */
	private final Properties settings = new Properties();

	/**
	 * Constructs the configuration with the defaults of the given class.
	 * @param pScope the configuration class whose defaults resource is loaded.
	 */
	protected ConfigHolderBase(Class<?> pScope) {
		final String lsResource = pScope.getSimpleName() + "-defaults.properties";
		try (InputStream lIn = pScope.getResourceAsStream(lsResource)) {
			if (lIn != null) {
				settings.load(lIn);
			}
		} catch (IOException e) {
			throw new UncheckedIOException("cannot read " + lsResource, e);
		}
	}

	/**
	 * Copy constructor.
	 * @param pTemplate the configuration whose values are copied.
	 */
	protected ConfigHolderBase(ConfigHolderBase pTemplate) {
		settings.putAll(pTemplate.settings);
	}

	/**
	 * @return an equal copy of this configuration.
	 */
	public abstract ConfigHolderBase duplicate();

	protected final String getString(String pKey) {
		return settings.getProperty(pKey);
	}

	/**
	 * @param pKey the key.
	 * @param pValue the value; <code>null</code> removes it.
	 */
	protected final void setString(String pKey, String pValue) {
		if (pValue == null) {
			settings.remove(pKey);
		} else {
			settings.setProperty(pKey, pValue);
		}
	}

	protected final boolean getBoolean(String pKey) {
		return Boolean.parseBoolean(getString(pKey));
	}

	protected final void setBoolean(String pKey, boolean pValue) {
		setString(pKey, Boolean.toString(pValue));
	}

	protected final int getInteger(String pKey) {
		final String lsValue = getString(pKey);
		return lsValue == null ? 0 : Integer.parseInt(lsValue.trim());
	}

	protected final void setInteger(String pKey, int pValue) {
		setString(pKey, Integer.toString(pValue));
	}

	protected final <E extends Enum<E>> E getEnum(Class<E> pEnumClass, String pKey) {
		final String lsValue = getString(pKey);
		return lsValue == null ? null : Enum.valueOf(pEnumClass, lsValue.trim());
	}

	protected final <E extends Enum<E>> void setEnum(Class<E> pEnumClass, String pKey, E pValue) {
		setString(pKey, pValue == null ? null : pEnumClass.cast(pValue).name());
	}

	protected final Color getColor(String pKey) {
		final String lsValue = getString(pKey);
		if (lsValue == null) {
			return null;
		}
		final String lsHex = lsValue.trim().substring(1);
		return new Color((int)Long.parseLong(lsHex, 16), lsHex.length() > 6);
	}

	protected final void setColor(String pKey, Color pValue) {
		setString(pKey, pValue == null ? null
			: pValue.getAlpha() == 255 ? String.format("#%06X", pValue.getRGB() & 0xFFFFFF) : String.format("#%08X", pValue.getRGB()));
	}

	@Override
	public final boolean equals(Object pOther) {
		return pOther == this || (pOther != null && pOther.getClass() == getClass() && settings.equals(((ConfigHolderBase)pOther).settings));
	}

	@Override
	public final int hashCode() {
		return settings.hashCode();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + settings;
	}
}
