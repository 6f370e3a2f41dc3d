/*
 * Handles an incoming Google+ deep link carrying a referral. The link id is URL-decoded, parsed
 * from JSON into an AchievementReferral, saved through CloudSaveReferral, and counted with a
 * ClickedReferral analytics event. The achievements list is always opened afterwards, even when
 * parsing fails, and this activity then finishes.
 */
package com.fenvolia.achievements.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.plus.PlusShare;
import com.google.gson.JsonParseException;
import com.fenvolia.achievements.AchievementReferral;
import com.fenvolia.achievements.CloudSaveReferral;
import com.fenvolia.achievements.UtilAchievements;
import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.UtilGson;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ActivityParseDeepLink extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String deepLinkId = PlusShare.getDeepLinkId(getIntent());
		// A link without an id, or whose id is not the escaped JSON of a referral, stores nothing.
		try {
			if (deepLinkId != null)
				parseDeepLinkId(deepLinkId);
		} catch (IllegalArgumentException | JsonParseException e) {
			e.printStackTrace();
		}

		// Open the achievements list once the referral is stored
		Intent target = new Intent(this, ActivityAchievementsList.class);

		if (target != null) {
			startActivity(target);
		}

		finish();

	}

	/**
	 * URLDecoder turns percent escapes back into JSON characters, for example "%7B" into "{".
	 * Malformed escapes throw IllegalArgumentException and bad JSON throws JsonParseException,
	 * both caught in onCreate before anything is saved. UTF-8 is required on every Java platform,
	 * so the encoding catch is not expected to run.
	 */
	private void parseDeepLinkId(String deepLinkId) {
		try {
			deepLinkId = URLDecoder.decode(deepLinkId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		AchievementReferral referral = UtilGson.getGson().fromJson(deepLinkId,
				AchievementReferral.class);
		CloudSaveReferral cloudSaveReferral = new CloudSaveReferral(this).setReferral(referral);
		// The referral is saved before the analytics event, so a save that throws skips the event.
		cloudSaveReferral.save();
		Analytics.trackEvent(this, UtilAchievements.ANALYTICS_CATEGORY_ACHIEVEMENTS_REFERRAL,
                "ClickedReferral");
	}
}
