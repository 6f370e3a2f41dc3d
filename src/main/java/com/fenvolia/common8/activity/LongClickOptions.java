/*
 * Ordered list of the custom long-press entries for one item, with an add overload that wraps an
 * id, name and handler in a LongClickOption.
 */
package com.fenvolia.common8.activity;

import com.fenvolia.common.adapter.ArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.entities.ArrayListAdapterItem;
import com.fenvolia.common8.db.ItemDB;

import java.util.ArrayList;

public class LongClickOptions<TDB extends ItemDB<TArrayList, TItem, TControl>, TAdapter extends ArrayListAdapter<TArrayList, TItem, TControl>, TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem,TArrayList,TControl>> extends ArrayList<LongClickOption<TDB, TAdapter, TArrayList, TItem, TControl>>{
	

	private static final long serialVersionUID = 8888982182562573908L;

	public void add(int id,String name,LongClickHandler<TDB, TAdapter, TArrayList, TItem, TControl> handler){
		add(new LongClickOption<TDB, TAdapter, TArrayList, TItem, TControl>(id, name, handler));
		
	}

	/**
	 * Scans in insertion order and returns the handler of the first entry with this id, so a
	 * duplicate id hides later entries; returns null when nothing matches.
	 */
	public LongClickHandler<TDB, TAdapter, TArrayList, TItem, TControl> getOption(int itemId) {
		for (LongClickOption<TDB, TAdapter, TArrayList, TItem, TControl> option:this){
			if(option.getId()==itemId)
				return option.getHandler();
		}
		return null;
	}
}
