package com.fenvolia.common.adapter;

import com.fenvolia.common.FileImage;
import com.fenvolia.common.entities.ArrayListAdapterItem;

/**
 * One promoted app from the ads JSON: name, description, package and icon URL.
 */
public class Ad extends ArrayListAdapterItem<Ads, Ad, AdControl> {
	private String desc;
	private String packageName;
	private String icon;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * The name the icon is cached under, made from its URL.
	 */
	public String getIconFileName() {
		// A null icon URL is passed on to getUrlFileName as it is.
		return FileImage.getUrlFileName(getIcon());
	}

	/**
	 * Ads are told apart by package.
	 */
	@Override
	public Object getAdapterItemId() {
		// The package must be set, since the base forbids a null id. Two ads with the same package
		// share one row id.
		return getPackageName();
	}
}
