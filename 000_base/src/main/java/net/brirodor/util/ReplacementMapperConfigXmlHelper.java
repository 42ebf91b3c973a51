package net.brirodor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Sets up {@link ReplacementMapper}s with the variables the user configured in the XML file
 * <code>~/.brirodor/ReplacementMapper.xml</code> (a <code>java.util.Properties</code> XML file: one
 * <code>&lt;entry key="name"&gt;value&lt;/entry&gt;</code> per variable). Without that file no
 * variables are added.
 */
public final class ReplacementMapperConfigXmlHelper {
	/**
	 * Generic logging object.
	 */
	private static final Logger LOG = Logger.getLogger(ReplacementMapperConfigXmlHelper.class);

	private ReplacementMapperConfigXmlHelper() {
	}

	/**
	 * @return a new mapper (without the configured variables, see {@link #updateMapper(ReplacementMapper)}).
	 */
	public static ReplacementMapper setupMapper() {
		return new ReplacementMapper();
	}

	/**
	 * Adds the configured variables to a mapper.
	 * @param pMapper the mapper.
	 */
	public static void updateMapper(ReplacementMapper pMapper) {
		final File file = new File(System.getProperty("user.home"), ".brirodor" + File.separator + "ReplacementMapper.xml");
		if (file.isFile()) {
			final Properties props = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				props.loadFromXML(in);
			} catch (IOException ex) {
				LOG.warn("cannot read replacement variables from " + file, ex);
			}
			for (Map.Entry<Object, Object> entry : props.entrySet()) {
				pMapper.setVariable((String) entry.getKey(), (String) entry.getValue());
			}
		}
	}
}
