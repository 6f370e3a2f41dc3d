/*
 * Binds an Ads list to a ListView by handing all work to ArrayListAdapter; the given factory
 * decides which control each row gets.
 */
package com.fenvolia.common.adapter;

import android.app.Activity;
import android.widget.ListView;

import com.fenvolia.common.control.ArrayListAdapterControlFactory;

public class AdAdapter extends ArrayListAdapter<Ads, Ad, AdControl> {
	public AdAdapter(Activity context, Ads list,
			ArrayListAdapterControlFactory<AdControl, Ad, Ads> controlFactory,
			ListView listView) {
		super(context, list, controlFactory, listView);
	}
}
