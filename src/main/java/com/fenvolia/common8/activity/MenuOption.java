/*
 * Binds one options-menu item id to two optional actions: one run when that item is selected and
 * one run while the menu is prepared. Both are null-checked, so the two-argument constructor gives
 * an option with no prepare step.
 */
package com.fenvolia.common8.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.fenvolia.common.action.Action;

public class MenuOption {
	private int menuItemResId;
	private Action<MenuItem> onSelectedAction;
	private Action<MenuItem> onPrepareAction;

	public MenuOption(int menuItemResId, Action<MenuItem> onSelectedAction, Action<MenuItem> onPrepareAction) {
		super();
		this.menuItemResId = menuItemResId;
		this.onSelectedAction = onSelectedAction;
		this.onPrepareAction = onPrepareAction;
	}

	public MenuOption(int menuItemResId, Action<MenuItem> onSelectedAction) {
		this(menuItemResId, onSelectedAction,null);
	}

	public Action<MenuItem> getOnPrepareAction() {
		return onPrepareAction;
	}

	public void setOnPrepareAction(Action<MenuItem> onPrepareAction) {
		this.onPrepareAction = onPrepareAction;
	}

	public Action<MenuItem> getOnSelectedAction() {
		return onSelectedAction;
	}

	public void setOnSelectedAction(Action<MenuItem> onSelectedAction) {
		this.onSelectedAction = onSelectedAction;
	}

	public void select(MenuItem item) {
		if (getOnSelectedAction() != null)
			getOnSelectedAction().run(item);
	}

	/**
	 * The item is looked up by id in the passed menu; if the menu has no such item, findItem
	 * returns null and the prepare action receives null.
	 */
	public void prepare(Menu menu) {
		if (getOnPrepareAction() != null)
			getOnPrepareAction().run(menu.findItem(menuItemResId));
	}

	public int getMenuItemResId() {
		return menuItemResId;
	}

	public void setMenuItemResId(int menuItemResId) {
		this.menuItemResId = menuItemResId;
	}
	
	
}
