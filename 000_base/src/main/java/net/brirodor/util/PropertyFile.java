package net.brirodor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Loads and stores <code>java.util.Properties</code> in the properties text format. The file name
 * given to the methods only names the file in error messages; it never selects the format.
 */
public final class PropertyFile {
	private PropertyFile() {
	}

	/**
	 * Loads properties.
	 * @param pInput the stream to read (not closed).
	 * @param pFileName the name of the file, or <code>null</code>.
	 * @return the properties read.
	 * @exception IOException on failure to read or on a malformed file.
	 */
	public static Properties loadProperties(InputStream pInput, String pFileName) throws IOException {
		final Properties props = new Properties();
		try {
			props.load(pInput);
		} catch (IllegalArgumentException ex) {
			throw new IOException("malformed properties" + ((pFileName == null) ? "" : " in " + pFileName) + ": " + ex.getMessage(), ex);
		}
		return props;
	}

	/**
	 * Stores properties.
	 * @param pOutput the stream to write (flushed, not closed).
	 * @param pFileName the name of the file, or <code>null</code>.
	 * @param pProperties the properties to store.
	 * @param pHeader the comment written at the top, or <code>null</code>.
	 * @param pSorted whether the keys are written in sorted order.
	 * @exception IOException on failure to write.
	 */
	public static void storeProperties(OutputStream pOutput, String pFileName, Properties pProperties, String pHeader, boolean pSorted) throws IOException {
		try {
			(pSorted ? new SortedProperties(pProperties) : pProperties).store(pOutput, pHeader);
		} catch (IOException ex) {
			throw new IOException("cannot write properties" + ((pFileName == null) ? "" : " to " + pFileName) + ": " + ex.getMessage(), ex);
		}
	}

	/**
	 * Properties that list their entries sorted by key, so <code>store</code> writes them in that order.
	 */
	private static final class SortedProperties extends Properties {
		private static final long serialVersionUID = -1733281426104553516L;

		SortedProperties(Properties pProperties) {
			putAll(pProperties);
		}

		@Override
		public Set<Map.Entry<Object, Object>> entrySet() {
			final List<Map.Entry<Object, Object>> entries = new ArrayList<Map.Entry<Object, Object>>(super.entrySet());
			Collections.sort(entries, Comparator.comparing(pEntry -> pEntry.getKey().toString()));
			return Collections.unmodifiableSet(new LinkedHashSet<Map.Entry<Object, Object>>(entries));
		}
	}
}
