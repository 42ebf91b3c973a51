package net.brirodor.util;

import java.io.Serializable;

/**
 * The base of items known by their name. Equality is a template: objects of the same class are
 * compared by {@link #isEqual(Object)}, which subclasses extend.
 */
public abstract class NamedItemBase implements NamedItem, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The name.
	 */
	private final String name;

	/**
	 * Constructs the item.
	 * @param pName the name.
	 */
	protected NamedItemBase(String pName) {
		name = pName;
	}

	/**
	 * Copy constructor.
	 * @param pFrom the template.
	 */
	protected NamedItemBase(NamedItemBase pFrom) {
		name = pFrom.name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public final boolean equals(Object pOther) {
		return pOther == this || (pOther != null && pOther.getClass() == getClass() && isEqual(pOther));
	}

	@Override
	public final int hashCode() {
		return computeHashCode();
	}

	/**
	 * @param pOther an object of the same class.
	 * @return whether it equals this one.
	 */
	protected boolean isEqual(Object pOther) {
		return EqualTool.equals(name, ((NamedItemBase)pOther).name);
	}

	/**
	 * @return the hash code.
	 */
	protected int computeHashCode() {
		return HashTool.compute(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
