/*
 * Action run when the user picks a custom long-press entry; ActivityObjectList finds the handler
 * by the menu item id and passes itself, its context and the long-pressed item.
 */
package com.fenvolia.common8.activity;

import android.content.Context;

import com.fenvolia.common.adapter.ArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.entities.ArrayListAdapterItem;
import com.fenvolia.common8.db.ItemDB;

import java.util.ArrayList;

public abstract class LongClickHandler<TDB extends ItemDB<TArrayList, TItem, TControl>, TAdapter extends ArrayListAdapter<TArrayList, TItem, TControl>, TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem,TArrayList,TControl>> {
	public abstract void handle(ActivityObjectList<TDB, TAdapter, TArrayList, TItem, TControl> activity,Context context, TItem item);
}
