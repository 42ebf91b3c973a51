package net.brirodor.util;

import java.util.ArrayList;

/**
 * An array list that its owner hands out as a {@link ReadOnlyList}.
 */
public class ShieldableArrayList<T> extends ArrayList<T> implements ReadOnlyList<T> {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an empty list.
	 */
	public ShieldableArrayList() {
	}

	/**
	 * Constructs an empty list.
	 * @param pCapacity the initial capacity.
	 */
	public ShieldableArrayList(int pCapacity) {
		super(pCapacity);
	}
}
