/*
 * Base view for one list row bound to one item of an ArrayList-backed adapter. The constructor
 * stores the item and adapter, inflates the subclass layout into this LinearLayout, and then calls
 * populateControl. A row can delete its own item through the adapter or ask for a refresh posted
 * through UIHandler.
 */
package com.fenvolia.common.control;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenvolia.common.UIHandler;
import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.entities.ArrayListAdapterItem;

import java.util.ArrayList;

public abstract class ArrayListAdapterControl<TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TArrayList extends ArrayList<TItem>, TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>>
		extends LinearLayout {

	protected IArrayListAdapter<TArrayList, TItem> adapter;
	protected Activity context;

	public ArrayListAdapterControl(Activity context, TItem item,
			IArrayListAdapter<TArrayList, TItem> adapter) {
		super(context);
		// populateControl runs inside the base constructor, before any subclass field initializers
		// have run, so overrides must not depend on them.
		init(context, item, adapter);
	}

	private void init(Activity context, TItem item,
			IArrayListAdapter<TArrayList, TItem> adapter) {
		this.context = context;
			// The item is assigned before the layout is inflated and populated, so populateControl
			// and deleteSelf both see it.
			this.item = item;
		this.adapter = adapter;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(getLayoutResId(), this);
		populateControl(item);
	}

	protected abstract int getLayoutResId();

	public abstract void populateControl(TItem item);

	protected void deleteSelf() {
		adapter.deleteItem(item);

	}

	protected TItem item;

	public TItem getItem() {
		return item;
	}

	public void setItem(TItem item) {
		this.item = item;
	}
	/**
	 * The refresh is posted through UIHandler rather than called directly on the adapter.
	 */
	protected void notifyDataChanged(){
		new UIHandler().post(new Runnable() {
			
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				
			}
		});
	}
}
