package com.fenvolia.common.entities;

import com.fenvolia.common.control.ArrayListAdapterControl;

import java.util.ArrayList;

/**
 * Base of an item shown by ArrayListAdapter: an id, a name and the row control that currently
 * shows it.
 */
public abstract class ArrayListAdapterItem<TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>> {
	private String id;
	private String name;
	/**
	 * Null until setControl is called; after that it holds whichever control set it last.
	 */
	protected TControl control;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Identifies the item: its hash is the adapter's row id and its text the database id, so it
	 * must not be null. The id by default; items without one override this.
	 */
	public Object getAdapterItemId() {
		// getId() is null until setId runs, so the id must be set before the item reaches the
		// adapter.
		return getId();
	}

	public void setControl(TControl control) {
		this.control = control;
	}
}
