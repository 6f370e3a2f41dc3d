/*
 * Creates a row control for one item from the hosting activity and the adapter; the type
 * parameters tie the control, item and list types together as in the control base class.
 */
package com.fenvolia.common.control;

import android.app.Activity;

import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.entities.ArrayListAdapterItem;

import java.util.ArrayList;

public interface ArrayListAdapterControlFactory<TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TArrayList extends ArrayList<TItem>> {
	public TControl create(Activity activity, TItem item, IArrayListAdapter<TArrayList, TItem> adapter);
}
