/*
 * List of strings saved as one string, joined by a separator that each subclass picks.
 */
package com.fenvolia.common.entities;

import java.util.ArrayList;

public abstract class StringList extends ArrayList<String> {
	public StringList(String pref)
	{
		String seperator = getSeperator();
		// split reads the separator as a regex and drops trailing empty parts, so the separator
		// toString appends after every item adds no extra entry.
		String[] split = pref.split(seperator);
		for(String aItem:split)
		{
			add(aItem);
		}
	}
	public StringList()
	{
		super();
	}

	protected abstract String getSeperator();

	private static final long serialVersionUID = -1088615661447726635L;
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for(String aItem:this)
		{
			sb.append(aItem);
			sb.append(getSeperator());
		}
		return sb.toString();
	}

}
