package net.brirodor.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of strings, equal to another by content.
 */
public class StringList {
	private final List<String> entries = new ArrayList<String>();

	/**
	 * Constructs an empty list.
	 */
	public StringList() {
	}

	/**
	 * Removes all entries.
	 */
	public void clear() {
		entries.clear();
	}

	/**
	 * Appends an entry at the end.
	 * @param pEntry the entry.
	 */
	public void appendEntry(String pEntry) {
		entries.add(pEntry);
	}

	/**
	 * Sorts the entries in their natural order (<code>null</code> first).
	 */
	public void sortEntries() {
		Collections.sort(entries, Comparator.nullsFirst(Comparator.<String>naturalOrder()));
	}

	/**
	 * @return the entries in order (read-only).
	 */
	public Iterator<String> getEntries() {
		return Collections.unmodifiableList(entries).iterator();
	}

	@Override
	public boolean equals(Object pObj) {
		return (pObj == this) || ((pObj != null) && (pObj.getClass() == getClass()) && entries.equals(((StringList) pObj).entries));
	}

	@Override
	public int hashCode() {
		return entries.hashCode();
	}

	@Override
	public String toString() {
		return entries.toString();
	}
}
