package net.brirodor.modules.tabulardata;

/**
 * A cell of a sheet holding one value.
 *
 * @param <T> the type of the value
 */
public interface TableCell<T> extends TableElement {

	/**
	 * @return the value, may be <code>null</code>.
	 */
	T getValue();

	/**
	 * @param pValue the value, may be <code>null</code>.
	 */
	void setValue(T pValue);
}
