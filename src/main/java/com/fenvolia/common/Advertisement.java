package com.fenvolia.common;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents that lead to an app's Google Play page.
 */
public class Advertisement {
	public static Intent getFullVersionFromMarketIntent(String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// This is a web link, so a browser can open it when no store app handles it.
		intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
		return intent;
	}
}
