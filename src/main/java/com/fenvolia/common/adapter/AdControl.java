/*
 * Row view for one Ad in an ArrayListAdapter list: it inflates control_ad, fills its description,
 * icon and name from the bound Ad, and exposes the icon view through IControlWithImageView.
 */
package com.fenvolia.common.adapter;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.common.R;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.entities.IControlWithImageView;
import com.fenvolia.common.web.ImageManager;

public class AdControl extends
		ArrayListAdapterControl<Ad, Ads, AdControl> implements IControlWithImageView {
	public AdControl(Activity context, Ad ad, IArrayListAdapter<Ads, Ad> adapter) {
		super(context, ad, adapter);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.control_ad;
	}

	@Override
	public void populateControl(Ad ad) {
		// ArrayListAdapter.getView calls this again with another Ad when it recycles the row, so
		// all three views are rewritten here and none keeps text or an image from the previous Ad.
		TextView desc = (TextView) this.findViewById(R.id.textViewDesc);
		ImageView icon = (ImageView) this.findViewById(R.id.imageViewIcon);
		TextView textName = (TextView) this.findViewById(R.id.textViewName);
		desc.setText(ad.getDesc());
		ImageManager.getCacheImage(context, ad.getIcon(), ad.getIconFileName(),
				icon);
		textName.setText(ad.getName());
	}

	@Override
	public ImageView getImageView() {
		return (ImageView) this.findViewById(R.id.imageViewIcon);
	}
}
