/*
 * Parses a JSON object holding a header string and an ads array into an Ads list, one Ad per array
 * entry, with the header stored on the list.
 */
package com.fenvolia.common.adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ads extends ArrayList<Ad> {
	private static final long serialVersionUID = 6476065849420620924L;
	public static Ads fromJson(String jsonString)
	{
		Ads ads = new Ads();
		// On a JSONException, such as a missing header, ads or field key, parsing stops and the
		// list built up to that point is returned, which may be empty or partial.
		try {
			JSONObject jsonBase = new JSONObject(jsonString);
			ads.setHeader(jsonBase.getString("header"));
			JSONArray jsonAds = jsonBase.getJSONArray("ads");
			for(int i = 0; i < jsonAds.length(); i++)
			{
				JSONObject jsonAd = jsonAds.getJSONObject(i);
				Ad ad = new Ad();
				ad.setDesc(jsonAd.getString("desc"));
				ad.setName(jsonAd.getString("name"));
				ad.setPackageName(jsonAd.getString("package"));
				ad.setIcon(jsonAd.getString("icon"));
				ads.add(ad);
			}
			return ads;
		} catch (JSONException e) {
		}
		return ads;
	}
	private String header;
	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
}
