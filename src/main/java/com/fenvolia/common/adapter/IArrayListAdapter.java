/*
 * Minimal adapter contract: read the backing list, delete an item, and refresh the views.
 */
package com.fenvolia.common.adapter;

import java.util.ArrayList;

public interface IArrayListAdapter<TArrayList extends ArrayList<TItem>, TItem> {
	TArrayList getList();

	void deleteItem(TItem item);

	void notifyDataSetChanged();
}
