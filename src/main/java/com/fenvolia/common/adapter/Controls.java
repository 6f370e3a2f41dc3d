/*
 * Keeps a list of controls built from a separate item list, adding at most one control per item as
 * judged by item equality. Subclasses supply how a control is made, its row layout, optional
 * filters and an optional sort order. Each added control gets the shared args, and when a
 * comparator exists the whole list is re-sorted after every add.
 */
package com.fenvolia.common.adapter;

import android.util.Log;

import com.fenvolia.common.action.Action;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class Controls<TArgs, TItem, TControl extends Control<TArgs, TItem>, TItems extends ArrayList<TItem>>
		extends ArrayList<TControl> {

	private static final long serialVersionUID = -4948559472086581230L;

	private TItems items;
	private TArgs args;

	private Comparator<TControl> comparator;

	public TItems getItems() {
		return items;
	}

	public void setItems(TItems items) {
		this.items = items;
	}

	public abstract TControl getNewControlSpecific(TItem item);

	/**
	 * Every new control passes through here, so each one carries the args given to this list.
	 */
	private TControl getNewControl(TItem item) {
		TControl control = getNewControlSpecific(item);
		control.setArgs(getArgs());
		return control;
	}

	public Controls(TItems items, TArgs args) {
		setItems(items);
		setArgs(args);
	}

	public abstract int getItemResource();

	public void initFromItems() {
		for (TItem item : getItems())
			addIfDoesntExist(item);
	}

	public void initFromItemsAsync(final Action<Boolean> actionToRunOnEachAdd) {
		for (final TItem item : getItems())
			addIfDoesntExist(item, new Action<Boolean>() {

				@Override
				public void run(Boolean result) {
					Log.v("CONTROLS", "Result from addIfDoesntExist: " + result);
					actionToRunOnEachAdd.run(result);
				}
			});
	}

	protected boolean shouldAdd(TItem item) {
		return true;
	}

	protected boolean shouldAdd(TControl control) {
		return true;
	}

	protected void getShouldAddAsync(TItem item, Action<Boolean> callback) {
		callback.run(true);
	}

	protected void getShouldAddAsync(TControl control, Action<Boolean> callback) {
		callback.run(true);
	}

	/**
	 * Returns true only when a control was added; the item filter, the duplicate test and the
	 * control filter, checked in that order, can each stop it.
	 */
	public boolean addIfDoesntExist(TItem item) {
		if (shouldAdd(item) && !contains(item)) {
			TControl control = getNewControl(item);
			if (shouldAdd(control)) {
				add(control);
				Comparator<TControl> comparator = getComparator();
				if (comparator != null)
					Collections.sort(this, comparator);
				return true;
			}
		}
		return false;
	}

	public void addIfDoesntExist(final TItem item,
			final Action<Boolean> callback) {
		// Each path calls callback once, as long as each check calls back once: false for a
		// rejected or duplicate item, otherwise the control check's answer. The base checks answer
		// at once, so the chain runs synchronously unless a subclass defers its callbacks.
		getShouldAddAsync(item, new Action<Boolean>() {

			@Override
			public void run(Boolean shouldAdd) {
				if (shouldAdd) {
					if (!contains(item)) {
						final TControl newControl = getNewControl(item);
						getShouldAddAsync(newControl,
								new Action<Boolean>() {

									@Override
									public void run(Boolean shouldAdd) {
										if (shouldAdd) {
											add(newControl);
											Comparator<TControl> comparator = getComparator();
											if (comparator != null)
												Collections.sort(
														Controls.this,
														comparator);
										}
										callback.run(shouldAdd);
									}
								});
					} else {
						callback.run(false);
					}
				} else {
					callback.run(shouldAdd);
				}
			}
		});
	}

	@Override
	public boolean contains(Object object) {
		// Takes an item, not a control, and compares it with each control's item using equals;
		// null is never contained.
		if (object == null)
			return false;
		TItem item = (TItem) object;
		for (TControl control : this) {
			if (control.getItem().equals(item))
				return true;
		}
		return false;
	}

	public Comparator<TControl> getComparator() {
		// The comparator is cached after the first non-null result; a null from
		// getComparatorSpecific is asked for again on the next call.
		if (comparator == null)
			comparator = getComparatorSpecific();
		return comparator;
	}

	protected Comparator<TControl> getComparatorSpecific() {
		return null;
	}

	public TArgs getArgs() {
		return args;
	}

	public void setArgs(TArgs args) {
		this.args = args;
	}
}
