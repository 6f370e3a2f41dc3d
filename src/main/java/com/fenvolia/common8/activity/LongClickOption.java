/*
 * Holds one custom long-press entry: the menu item id, the label shown in the context menu and the
 * handler run when that id is chosen. The activity reads id and name when building the menu, while
 * LongClickOptions returns the handler for a matching id.
 */
package com.fenvolia.common8.activity;

import com.fenvolia.common.adapter.ArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.entities.ArrayListAdapterItem;
import com.fenvolia.common8.db.ItemDB;

import java.util.ArrayList;

public class LongClickOption<TDB extends ItemDB<TArrayList, TItem, TControl>, TAdapter extends ArrayListAdapter<TArrayList, TItem, TControl>, TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem,TArrayList,TControl>> {
	int id;
	String name;
	LongClickHandler<TDB, TAdapter, TArrayList, TItem, TControl> handler;
	
	
	public int getId() {
		return id;
	}
	/**
	 * Values are stored as given; the id should avoid the activity's fixed rename and delete ids.
	 */
	public LongClickOption(int id, String name, LongClickHandler<TDB, TAdapter, TArrayList, TItem, TControl> handler) {
		super();
		this.id = id;
		this.name = name;
		this.handler = handler;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public LongClickHandler<TDB, TAdapter, TArrayList, TItem, TControl> getHandler() {
		return handler;
	}
	public void setHandler(LongClickHandler<TDB, TAdapter, TArrayList, TItem, TControl> handler) {
		this.handler = handler;
	}

	
}
