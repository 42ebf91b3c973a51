package net.brirodor.util;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map of items by their names that its owner hands out as a {@link ReadOnlyNamedItemMap}.
 */
public class ShieldableNamedItemMap<T extends NamedItem> implements ReadOnlyNamedItemMap<T> {
	/**
	 * The items by name, in the order they were added.
	 */
	private final LinkedHashMap<String, T> items = new LinkedHashMap<String, T>();

	/**
	 * Adds an item; an item with the same name is replaced.
	 * @param pItem the item.
	 */
	public void add(T pItem) {
		items.put(pItem.getName(), pItem);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public boolean containsName(String pName) {
		return items.containsKey(pName);
	}

	@Override
	public T get(String pName) {
		return items.get(pName);
	}

	@Override
	public T getByName(String pName) {
		return items.get(pName);
	}

	@Override
	public Iterator<T> iterator() {
		return items.values().iterator();
	}

	@Override
	public boolean equals(Object pOther) {
		return pOther instanceof ShieldableNamedItemMap && items.equals(((ShieldableNamedItemMap<?>)pOther).items);
	}

	@Override
	public int hashCode() {
		return items.hashCode();
	}

	@Override
	public String toString() {
		return items.values().toString();
	}
}
