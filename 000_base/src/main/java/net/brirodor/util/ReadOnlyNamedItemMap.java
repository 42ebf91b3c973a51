package net.brirodor.util;

/**
 * A map of items by their names that is handed out for reading only; it iterates in the order
 * the items were added.
 */
public interface ReadOnlyNamedItemMap<T extends NamedItem> extends Iterable<T> {
	/**
	 * @return the count of items.
	 */
	int size();

	/**
	 * @param pName the name.
	 * @return whether an item has the name.
	 */
	boolean containsName(String pName);

	/**
	 * @param pName the name.
	 * @return the item with the name or <code>null</code>.
	 */
	T get(String pName);

	/**
	 * @param pName the name.
	 * @return the item with the name or <code>null</code>.
	 */
	T getByName(String pName);
}
