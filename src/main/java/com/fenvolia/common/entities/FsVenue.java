/*
 * Represents a venue saved as one '@'-joined string of id, name, visit count and optional category
 * ids; the string constructor parses what toString writes, and equality and hashing rest on the id
 * alone.
 */
package com.fenvolia.common.entities;

import java.util.regex.Pattern;

public class FsVenue {
	private String venueId;
	private String venueName;
	private int timesVisited;
	Pattern intPattern = Pattern.compile("[0-9]+");
	private CategoryIds categoryIds;

	public FsVenue()
	{
		
	}
	/**
	 * Parses "id@name@count@categories": for "v1@Bar@Grill@12@c1§§§§" the name becomes
	 * "Bar@Grill", timesVisited becomes 12 and the category list holds "c1"; when no count part is
	 * present, timesVisited stays 0.
	 */
	public FsVenue(String prefString)
	{
		String[] split = prefString.split("@");
		this.venueId = split[0];
		this.venueName = split[1];
		int i;
		// Venue names may contain '@', so join parts until the visit count is found
		for(i=2; i < split.length && !(intPattern.matcher(split[i]).matches()); i++)
		{
			this.venueName += "@" + split[i];
		}
		// i now points at the first all-digit part, so a name part made only of digits is read as
		// the count.
		if(split.length > i)
		{
			timesVisited = Integer.parseInt(split[i]);
		}
		if(split.length > i+1)
		{
			this.categoryIds = new CategoryIds(split[i+1]);
		}
	}
	
	public void setVenueName(String venueName) {
		this.venueName = venueName;
	}
	public String getVenueName() {
		return venueName;
	}
	public void setVenueId(String venueId) {
		this.venueId = venueId;
	}
	public String getVenueId() {
		return venueId;
	}
	@Override
	public String toString()
	{
		String retorno = String.format("%s@%s", getVenueId(), getVenueName());
		retorno+="@"+getTimesVisited();
		if(categoryIds != null)
		{
			retorno+="@"+this.categoryIds.toString();
		}
		return retorno;
	}
	public void setTimesVisited(int timesVisited) {
		this.timesVisited = timesVisited;
	}
	public int getTimesVisited() {
		return timesVisited;
	}
	/**
	 * Creates the category list on first use.
	 */
	public void addCategoryId(String catId)
	{
		if(this.categoryIds == null)
		{
			this.categoryIds = new CategoryIds();
		}
		this.categoryIds.add(catId);
	}
	public StringList getCategoryIds()
	{
		return this.categoryIds;
	}
	
	@Override
	public boolean equals(Object v) {
	    return getVenueId().equals(((FsVenue) v).getVenueId());
	}

	@Override
	public int hashCode() {
	    return getVenueId().hashCode();
	}
}
