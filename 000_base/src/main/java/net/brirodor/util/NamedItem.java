package net.brirodor.util;

/**
 * An item that is known by its name, as kept in a {@link ReadOnlyNamedItemMap}.
 */
public interface NamedItem {
	/**
	 * @return the name.
	 */
	String getName();
}
