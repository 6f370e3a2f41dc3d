package com.fenvolia.common;

import com.google.gson.Gson;

/**
 * The one place Gson is built; a plain Gson skips transient fields.
 */
public class UtilGson {
	public static Gson getGson() {
		// A fresh default instance on every call, so settings added here apply to every caller.
		return new Gson();
	}
}
