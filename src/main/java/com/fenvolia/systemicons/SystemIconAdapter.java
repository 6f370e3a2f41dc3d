/*
 * Binds a SystemIcons list to a ListView, with one SystemIconControl per row made by the given
 * factory; all row logic lives in those two types.
 */
package com.fenvolia.systemicons;

import android.app.Activity;
import android.widget.ListView;

import com.fenvolia.common.adapter.ArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControlFactory;

public class SystemIconAdapter extends
		ArrayListAdapter<SystemIcons, SystemIcon, SystemIconControl> {

	public SystemIconAdapter(
			Activity context,
			SystemIcons list,
			ArrayListAdapterControlFactory<SystemIconControl, SystemIcon, SystemIcons> controlFactory, ListView listView) {
		super(context, list, controlFactory, listView);
	}

}
