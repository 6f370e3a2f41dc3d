/*
 * Pairs a list item with the logic that draws it into a row view and reacts to clicks, plus shared
 * arguments and the adapter that shows it. Equality and hash come only from the wrapped item, so
 * two controls over equal items count as the same.
 */
package com.fenvolia.common.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

public abstract class Control<TArgs, TItem> {
	private transient TArgs args;
	private transient ArrayAdapter<?> adapter;
	private transient TItem item;

	public Control(TItem item) {
		setItem(item);
	}

	public void setArgs(TArgs args) {
		this.args = args;
	}

	public TArgs getArgs() {
		return args;
	}

	public ArrayAdapter<?> getAdapter() {
		return adapter;
	}

	public void setAdapter(ArrayAdapter<?> adapter) {
		this.adapter = adapter;
	}

	/**
	 * setAdapter must have run first, as ArrayAdapterFenvolia's constructor does; otherwise
	 * getAdapter returns null.
	 */
	protected void notifyItemsChanged() {
		getAdapter().notifyDataSetChanged();
	}

	public TItem getItem() {
		return item;
	}

	public void setItem(TItem item) {
		this.item = item;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object o) {
		Control<TArgs, TItem> other = (Control<TArgs, TItem>) o;
		return this.getItem().equals(other.getItem());
	}

	@Override
	public int hashCode() {
		return getItem().hashCode();
	}

	public abstract void updateItem(Context context, View rowView);

	public abstract void handleClick(View view);

}
