/*
 * Holds parsed update items in server order. Old versions are removed, and only the last item left
 * is executed.
 */
package com.fenvolia.appupdates;

import android.content.Context;

import java.util.ArrayList;

public class UpdatesItems extends ArrayList<UpdatesItem> {
	private static final long serialVersionUID = 232663350814008413L;

	public void executeUpdates( Context context,  int lastVersion) {
		int size = this.size();
		if(size>0) {
			UpdatesItem lastItem = this.get(size-1);
			lastItem.executeUpdate(context);
		}
	}

	/**
	 * Old items are collected first and removed afterwards, because removing inside the for-each
	 * would throw ConcurrentModificationException. For example, versions 2, 3 and 4 with
	 * lastVersion 3 keep only 4.
	 */
	public void discardOldUpdates(Context context, int lastVersion) {
		UpdatesItems oldItems = new UpdatesItems();
		for (UpdatesItem item : this) {

			if(item.getVersion()<=lastVersion) {
				oldItems.add(item);
			}
		}
		removeAll(oldItems);
	}
}
