/*
 * One list row that shows a SystemIcon's image and name. It implements Checkable over a single
 * flag, so toggle flips the same state that setSelectedIcon writes.
 */
package com.fenvolia.systemicons;

import android.app.Activity;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.common.R;
import com.fenvolia.common.adapter.IArrayListAdapter;
import com.fenvolia.common.control.ArrayListAdapterControl;

public class SystemIconControl extends
		ArrayListAdapterControl<SystemIcon, SystemIcons, SystemIconControl> implements Checkable {

	private boolean isSelectedIcon;

	public SystemIconControl(Activity context, SystemIcon item,
			IArrayListAdapter<SystemIcons, SystemIcon> adapter) {
		super(context, item, adapter);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.control_system_icon;
	}

	@Override
	public void populateControl(SystemIcon item) {
		ImageView imageViewIcon = (ImageView) findViewById(R.id.imageViewIcon);
		// The resource id comes straight from the reflected field, so it resolves only in the
		// package that owns that drawable class.
		imageViewIcon.setImageResource(item.getResId());
		
		TextView textViewIconName = (TextView) findViewById(R.id.textViewIconName);
		textViewIconName.setText(item.getResName());
	}

	@Override
	public boolean isChecked() {

		return isSelectedIcon();
	}

	@Override
	public void setChecked(boolean checked) {
		setSelectedIcon(checked);
	}

	@Override
	public void toggle() {
		// Inverts the current flag, so two toggles restore the starting state.
		setSelectedIcon(!isSelectedIcon());		
	}

	public boolean isSelectedIcon() {
		return isSelectedIcon;
	}

	public void setSelectedIcon(boolean isSelectedIcon) {
		this.isSelectedIcon = isSelectedIcon;
	}

}
