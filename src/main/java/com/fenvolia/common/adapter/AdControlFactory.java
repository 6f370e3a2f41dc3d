/*
 * Builds an AdControl for each Ad that ArrayListAdapter.getView asks for when it has no recycled
 * row to reuse.
 */
package com.fenvolia.common.adapter;

import android.app.Activity;

import com.fenvolia.common.control.ArrayListAdapterControlFactory;

public class AdControlFactory implements
		ArrayListAdapterControlFactory<AdControl, Ad, Ads> {

	@Override
	public AdControl create(Activity context, Ad item,
			IArrayListAdapter<Ads, Ad> adapter) {
		return new AdControl(context, item, adapter);
	}

}
