/*
 * Shows a Controls list in an AdapterView through the platform ArrayAdapter. The constructor hands
 * the same list to the base class, links each control back to this adapter, and installs a click
 * listener that lets the tapped control react before an optional callback receives the whole list
 * and that control. getView inflates a row from the list's item layout only when no recycled row
 * is given, then lets the control fill it.
 */
package com.fenvolia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.fenvolia.common.action.Action2;

import java.util.ArrayList;

public abstract class ArrayAdapterFenvolia<TItem, TItems extends ArrayList<TItem>, TControl extends Control<TArgs, TItem>, TControls extends Controls<TArgs, TItem, TControl, TItems>, TArgs>
		extends ArrayAdapter<TControl> {
	private TControls objects;
	private Action2<TControls, TControl> onItemClickedListener = null;

	public ArrayAdapterFenvolia(Context context, AdapterView<?> adapterView,
			TControls objects) {
		super(context, objects.getItemResource(), objects);
		this.objects = objects;
		// Controls need this link for notifyItemsChanged, which calls notifyDataSetChanged on the
		// adapter they were given.
		for (TControl item : objects)
			item.setAdapter(this);
		adapterView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
							final View view, int position, long id) {
						TControl item = getItem(position);
						item.handleClick(view);
						if (onItemClickedListener != null)
							onItemClickedListener.run(
									ArrayAdapterFenvolia.this.objects, item);
					}
				});
	}

	public void setOnItetmClickedListener(
			Action2<TControls, TControl> callback) {
		onItemClickedListener = callback;
	}

	protected int getItemResource() {
		return objects.getItemResource();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// reuse views

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(getItemResource(), parent, false);
		}

		// The same row view may arrive here for many positions, so updateItem must set everything
		// the row shows.
		TControl item = getItem(position);
		item.updateItem(getContext(), rowView);
		return rowView;
	}
}
