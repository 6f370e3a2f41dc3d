/*
 * Groups a menu resource id with its MenuOption entries and an optional action run after the menu
 * is created. The activity inflates getMenuResId, then calls create, and later routes each
 * selected MenuItem to select.
 */
package com.fenvolia.common8.activity;

import android.view.Menu;
import android.view.MenuItem;

import com.fenvolia.common.action.Action;

import java.util.ArrayList;

public class OptionsMenu {
	private Action<Menu> onCreateAction;
	private int menuResId;
	private ArrayList<MenuOption> menuOptions;
	/**
	 * The create action is set after the delegated constructor; the other constructor leaves it
	 * null, so create does nothing.
	 */
	public OptionsMenu(int menuResId,Action<Menu> onCreateAction, MenuOption... menuOptions) {
		this(menuResId,menuOptions);
		this.onCreateAction = onCreateAction;
	}
	public OptionsMenu(int menuResId, MenuOption... menuOptions) {
		setMenuResId(menuResId);
		// The options are copied into a new list in the order given.
		this.menuOptions = new ArrayList<>();
		for (MenuOption menuOption : menuOptions) {
			this.menuOptions.add(menuOption);			
		}
	}

	public int getMenuResId() {
		return menuResId;
	}

	public void setMenuResId(int menuResId) {
		this.menuResId = menuResId;
	}

	public ArrayList<MenuOption> getMenuOptions() {
		return menuOptions;
	}

	public void setMenuOptions(ArrayList<MenuOption> menuOptions) {
		this.menuOptions = menuOptions;
	}

	/**
	 * Returns the first option whose id matches, or null, so select ignores items without an
	 * option.
	 */
	private MenuOption findMenuOption(int itemId) {
		for (MenuOption menuOption : getMenuOptions()) {
			if (menuOption.getMenuItemResId() == itemId)
				return menuOption;
		}
		return null;
	}

	public void select(MenuItem item) {
		MenuOption option = findMenuOption(item.getItemId());
		if (option!=null)
			option.select(item);
	}
	public void create(Menu menu) {
		if (onCreateAction!=null)
			onCreateAction.run(menu);
	}
}
