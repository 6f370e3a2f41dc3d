/*
 * Builds the custom long-press entries for one item: getOptions creates an empty LongClickOptions,
 * lets the subclass's fillOptions add entries for that item and returns the list. The activity
 * calls it both when building the menu and when an entry is chosen, so both calls must produce the
 * same ids for the choice to find its handler.
 */
package com.fenvolia.common8.activity;

import com.fenvolia.common.adapter.ArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.entities.ArrayListAdapterItem;
import com.fenvolia.common8.db.ItemDB;

import java.util.ArrayList;

public abstract class LongClickHandlerFactory<TDB extends ItemDB<TArrayList, TItem, TControl>, TAdapter extends ArrayListAdapter<TArrayList, TItem, TControl>, TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem,TArrayList,TControl>> {

	public LongClickOptions<TDB, TAdapter, TArrayList, TItem, TControl> getOptions(TItem item) {
		LongClickOptions<TDB, TAdapter, TArrayList, TItem, TControl> options = new LongClickOptions<TDB, TAdapter, TArrayList, TItem, TControl>();
		fillOptions(options, item);
		return options;
	}
	
	public abstract void fillOptions(LongClickOptions<TDB, TAdapter, TArrayList, TItem, TControl> options, TItem item);
}
