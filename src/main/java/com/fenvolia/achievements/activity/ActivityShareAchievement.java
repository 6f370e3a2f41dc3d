/*
 * Composes a Google+ share post for an achievement named in the intent extras. It first gets a
 * connected client and loads the visible people ordered by BEST. onResult then builds the post
 * text from the achievement name, description and app label, adds a referral deep link and the
 * app's Play Store URL, and optionally prefills those people as recipients. The activity finishes
 * after launching the share, and also when loading people fails.
 */
package com.fenvolia.achievements.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.fenvolia.achievements.AchievementReferral;
import com.fenvolia.achievements.GoogleApiClientGamesGetter;
import com.fenvolia.achievements.UtilAchievements;
import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.UtilGson;
import com.fenvolia.common.action.Action;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class ActivityShareAchievement extends Activity implements
		ResultCallback<People.LoadPeopleResult> {

	private static final String TAG = "SHARE_ACHIEVEMENT";
	public static final String EXTRA_ACHIEVEMENT_NAME = "AchievementName";
	public static final String EXTRA_ACHIEVEMENT_DESCRIPTION = "AchievementDescription";
	public static final String EXTRA_ACHIEVEMENT_SHARE_PREFILL_CONTACTS = "AchievementPrefillContacts";
	/**
	 * Encoded referral, created once per activity instance on first use.
	 */
	private String deepLinkId;
	private GoogleApiClient googleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new GoogleApiClientGamesGetter(this).get(new Action<GoogleApiClient>() {

			@Override
			public void run(GoogleApiClient client) {
				googleApiClient = client;
				// A null page token requests the first page of visible people.
				Plus.PeopleApi.loadVisible(client, People.OrderBy.BEST, null)
						.setResultCallback(ActivityShareAchievement.this);
			}
		});

	}

	

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
	}



	@Override
	public void onResult(People.LoadPeopleResult peopleData) {
		// Any non-success status only logs the error. No share is launched and the activity still
		// finishes.
		if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) {
			PersonBuffer personBuffer = peopleData.getPersonBuffer();
			// The finally block closes the person buffer even if building or launching the share
			// throws.
			try {
				int count = personBuffer.getCount();
				ArrayList<Person> recipients = new ArrayList<Person>();
				for (int i = 0; i < count; i++) {
					Person person = personBuffer.get(i);
					recipients.add(person);
					Log.d(TAG, "Display name: " + person.getDisplayName());
				}
				Intent intentFromShare = getIntent();
				String achievementName = intentFromShare
						.getStringExtra(EXTRA_ACHIEVEMENT_NAME);
				String achievementDescription = intentFromShare
						.getStringExtra(EXTRA_ACHIEVEMENT_DESCRIPTION);
				// Recipients are left unset unless the caller asks for prefill, which defaults to
				// false.
				boolean prefill = intentFromShare.getBooleanExtra(
						EXTRA_ACHIEVEMENT_SHARE_PREFILL_CONTACTS, false);
				String appName = getString(getApplicationInfo().labelRes);
				PlusShare.Builder builder = new PlusShare.Builder(this)
						.setText(String
								.format("I just unlocked the  \"%s\" Achievement in %s!\n\nThis is what I had to do to get it: %s\n\nOpen this link on your Android device to check out all the achievements!",
										achievementName, appName,
										achievementDescription));
				builder.setContentDeepLinkId(getDeepLinkId());
				Uri uri = Uri
						.parse("https://play.google.com/store/apps/details?id="
								+ getPackageName());
				builder.setContentUrl(uri);
				if (prefill)
					builder.setRecipients(recipients);
				Intent shareIntent = builder.getIntent();
				// The activity finishes right after this launch, so this screen does not handle
				// the share result.
				startActivityForResult(shareIntent, 123);

			} finally {
				personBuffer.close();
			}
		} else {
			Log.e(TAG,
					"Error requesting people data: "
							+ peopleData.getStatus());
		}
		finish();

	}

	/**
	 * Builds a referral with a random UUID and the current date, serializes it with Gson, and
	 * URL-encodes it so it survives as a link id. The result is cached, so the SentReferral event
	 * is tracked once per instance. If encoding failed, the id would stay null and a later call
	 * would retry.
	 */
	private String getDeepLinkId() {
		if (deepLinkId == null) {
			Date date = new Date();
			AchievementReferral referral = new AchievementReferral().setId(UUID.randomUUID()).setDate(date);
			try {
				deepLinkId = URLEncoder.encode(UtilGson.getGson().toJson(referral), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Analytics.trackEvent(this, UtilAchievements.ANALYTICS_CATEGORY_ACHIEVEMENTS_REFERRAL,
					"SentReferral");
		}
		return deepLinkId;
	}
}
