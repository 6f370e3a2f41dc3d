package com.fenvolia.systemicons;

import com.fenvolia.common.entities.ArrayListAdapterItem;

/**
 * A drawable resource id with its resource name.
 */
public class SystemIcon extends ArrayListAdapterItem<SystemIcons, SystemIcon, SystemIconControl> {
	private int resId;
	private String resName;

	public SystemIcon(int resId, String resName) {
		this.resId = resId;
		this.resName = resName;
	}

	public int getResId() {
		return resId;
	}

	public String getResName() {
		return resName;
	}

	/**
	 * Icons are told apart by resource name.
	 */
	@Override
	public Object getAdapterItemId() {
		// Two icons with the same resource name count as one item, even when their resource ids
		// differ.
		return getResName();
	}
}
