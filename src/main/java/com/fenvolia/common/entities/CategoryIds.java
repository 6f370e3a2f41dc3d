/*
 * Holds category ids as a string list whose saved form joins each id with "§§§§".
 */
package com.fenvolia.common.entities;

public class CategoryIds extends StringList {

	@Override
	protected String getSeperator() {
		return "§§§§";
	}

	private static final long serialVersionUID = 4278145985705059979L;
	
	public CategoryIds(String pref)
	{
		super(pref);
	}
	
	public CategoryIds()
	{
	}

}
