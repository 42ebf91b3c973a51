package net.brirodor.security;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

/**
 * Lists the entries of a key store in a chosen order. Each entry keeps its position in the key
 * store (the order in which the store lists its aliases).
 */
public class KeyStoreEntrySorter {
	/** Mode: by alias, ignoring case. */
	public static final int BY_ALIAS = 0;

	private final int mnMode;

	/**
	 * @param pnMode {@link #BY_ALIAS}, or else by position in the key store.
	 */
	public KeyStoreEntrySorter(int pnMode) {
		mnMode = pnMode;
	}

	/**
	 * @param pKeyStore a loaded key store.
	 * @return its entries, sorted.
	 * @exception KeyStoreException if the key store is not loaded.
	 */
	public KeyStoreEntryInfo[] getSortedEntries(KeyStore pKeyStore) throws KeyStoreException {
		final List<KeyStoreEntryInfo> entries = new ArrayList<KeyStoreEntryInfo>();
		int position = 0;
		for (Enumeration<String> en = pKeyStore.aliases(); en.hasMoreElements();) {
			entries.add(new KeyStoreEntryInfo(pKeyStore, en.nextElement(), position++));
		}
		final KeyStoreEntryInfo[] result = entries.toArray(new KeyStoreEntryInfo[entries.size()]);
		if (mnMode == BY_ALIAS) {
			Arrays.sort(result, new Comparator<KeyStoreEntryInfo>() {
				public int compare(KeyStoreEntryInfo pA, KeyStoreEntryInfo pB) {
					return pA.getAlias().compareToIgnoreCase(pB.getAlias());
				}
			});
		}
		return result;
	}
}
