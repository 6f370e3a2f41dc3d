/*
 * Backs a ListView with a typed ArrayList, building one control per row through a factory and
 * rebinding recycled controls to new items. On every getView call the item is pointed at the
 * control that shows it. Deletions change the list at once, play a slide-out on the row if it is
 * on screen, and refresh the ListView only after the 500 ms animation has had time to run.
 */
package com.fenvolia.common.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.control.ArrayListAdapterControlFactory;
import com.fenvolia.common.entities.ArrayListAdapterItem;

import java.util.ArrayList;

public class ArrayListAdapter<TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>>
		extends BaseAdapter implements IArrayListAdapter<TArrayList, TItem> {
	private Activity context;
	private TArrayList list;
	private ArrayListAdapterControlFactory<TControl, TItem, TArrayList> controlFactory;

	private ListView listView;

	public ArrayListAdapter(Activity context, TArrayList list,
			ArrayListAdapterControlFactory<TControl, TItem, TArrayList> controlFactory,
			ListView listView) {
		super();
		this.context = context;
		this.list = list;
		this.controlFactory = controlFactory;
		this.listView = listView;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	public void remove(TItem item) {
		list.remove(item);
	}

	public void insert(TItem item, int to) {
		list.add(to, item);
	}

	/**
	 * Uses the hash of the item's adapter id, so an id follows its item rather than its position;
	 * a position at or past the end yields 0 instead of throwing.
	 */
	public long getItemId(int arg0) {
		return list.size() > arg0 ? list.get(arg0).getAdapterItemId().hashCode()
				: 0;
	}

	private View getChildAtList(int index) {
		// ListView keeps child views only for visible rows, counted from the first visible one:
		// with first visible position 10, list index 12 maps to child 2.
		int realIndex = index - listView.getFirstVisiblePosition();
		return listView.getChildAt(realIndex);
	}

	public void deleteItem(TItem item) {
		int index = list.indexOf(item);
		if (index >= 0)
			deleteItem(index);
	}

	public void deleteItem(int index) {
		list.remove(index);
		Animation anim = AnimationUtils.loadAnimation(context,
				android.R.anim.slide_out_right);
		anim.setDuration(500);
		// the row has no view when it is scrolled out of sight
		View child = getChildAtList(index);
		if (child != null)
			child.startAnimation(anim);
		// Waiting the animation's length before notifyDataSetChanged lets the row slide out before
		// the ListView redraws without it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
		}, anim.getDuration());
	}

	public void deleteAllItems() {
		int size = list.size();
		for (int i = 0; i < size; i++)
			list.remove(0);
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TControl control;
		// A null convertView means there is no row to recycle, so the factory builds a new control
		// for this item.
		if (convertView == null) {
			TItem item = list.get(position);
			control = controlFactory.create(context, item, this);
			item.setControl(control);
		} else {
			// Rows handed back here were made by getView as controls, so the cast holds; the
			// control is then rebound and repopulated with the new item.
			control = (TControl) convertView;
			TItem item = list.get(position);
			item.setControl(control);
			control.setItem(item);
			control.populateControl(item);
		}
		return control;
	}

	@Override
	public TArrayList getList() {
		return list;
	}
}
