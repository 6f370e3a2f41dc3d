/*
 * Wraps the item list parsed from the updates JSON and forwards execution and discarding to it.
 * When no items were parsed it does nothing.
 */
package com.fenvolia.appupdates;

import android.content.Context;

public class Updates {
	private UpdatesItems items;

	public UpdatesItems getItems() {
		return items;
	}

	public void setItems(UpdatesItems items) {
		this.items = items;
	}

	public void executeUpdates( Context context, int lastVersion) {
		if(items!=null) {
			items.executeUpdates(context, lastVersion);
		}
		
	}

	public void discardOldUpdates(Context context, int lastVersion) {
		if(items!=null) {
			items.discardOldUpdates(context, lastVersion);
		}
		
	}
}
