package com.zl.pickdatalibrary.pickdata.adapter;

/**
 * Wheel adapter.
 */

public interface WheelAdapter<T> {

	/**
	 * @return the item at the given index
	 */
	T getItem(int index);

	/**
	 *@return the items count
	 */
	int getItemsCount();

	/**
	 * Returns the position from the given label
	 *
	 * @param label
	 * @return index
	 */
	int indexOf(T label);
}
