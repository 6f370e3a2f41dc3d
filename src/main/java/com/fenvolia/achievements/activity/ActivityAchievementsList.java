/*
 * Lists the signed-in player's visible achievements and offers to share unlocked ones. A
 * per-activity GameHelper drives loading: a successful sign-in loads the list, replays
 * achievements unlocked while offline, and records a one-time analytics event. While the activity
 * is resumed, a local broadcast of ACTION_ACHIEVEMENT_UNLOCKED reloads the list. The receiver and
 * ads are paused and resumed with the activity. The options menu offers sign-out, which closes the
 * screen.
 */
package com.fenvolia.achievements.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.example.games.basegameutils.GameHelper;
import com.fenvolia.achievements.AchievementsFenvolia;
import com.fenvolia.achievements.UtilAchievements;
import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Ads;
import com.fenvolia.common.LocalBroadcastManagerActivity;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.dialogs.Dialog3Choices;
import com.fenvolia.common.dialogs.DialogOk;
import com.fenvolia.common.dialogs.DialogOkCancel;
import com.fenvolia.common.dialogs.DialogProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityAchievementsList extends ListActivity implements GameHelper.GameHelperListener {

	ArrayAdapterAchievements adapter;
	LocalBroadcastManagerActivity receiver;
	ActivityAchievementsList context;
	Ads ads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		// This GameHelper belongs to this activity, separate from the shared one in
		// UtilAchievements, and is set up before super.onCreate.
		mHelper = new GameHelper(context, GameHelper.CLIENT_ALL);
		mHelper.setup(this);
		setContentView(R.layout.achievement_list);
		super.onCreate(savedInstanceState);
		// The receiver is created once per instance and only reacts between onResume and onPause.
		if (receiver == null)
			receiver = new LocalBroadcastManagerActivity(context, AchievementsFenvolia.ACTION_ACHIEVEMENT_UNLOCKED, new Runnable() {
				@Override
				public void run() {
					loadAchievements();
				}
			});
		// Ads treat the screen as the non-lite variant unless the starting intent sets
		// EXTRA_IS_LITE.
		boolean isLite = getIntent().getBooleanExtra("EXTRA_IS_LITE", false);
		ads = new Ads(this, isLite, true);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final Achievement achievement = getAdapterAchievements().getItem(position);
		// Only unlocked achievements open the dialog. The first choice shares without prefilled
		// recipients, the second prefills best contacts, and the third does nothing.
		if (achievement.getState() == Achievement.STATE_UNLOCKED)
			Dialog3Choices.show(context, "Share", "Share your achievement?\n\nWhen people click on your share you'll win extra points on the Leaderboards!", "Share", "Share to Best Contacts", "Don't Share", new Runnable() {

				@Override
				public void run() {
					startActivity(AchievementsFenvolia.getShareIntent(context, achievement, false));

				}
			}, new Runnable() {

				@Override
				public void run() {
					startActivity(AchievementsFenvolia.getShareIntent(context, achievement, true));

				}
			}, new Runnable() {

				@Override
				public void run() {

				}
			});
		super.onListItemClick(l, v, position, id);
	}

	private ArrayAdapterAchievements getAdapterAchievements() {
		return (ArrayAdapterAchievements) getListAdapter();
	}

	private GameHelper mHelper;

	@Override
	protected void onPause() {
		ads.pause();
		super.onPause();
		// The receiver is paused after super.onPause, matching the onResume call below.
		receiver.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		receiver.onResume();
		ads.resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// GameHelper must get the start, stop and activity-result callbacks to connect and to
		// finish a sign-in resolution.
		mHelper.onStart(this);
		Analytics.trackActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		mHelper.onActivityResult(requestCode, responseCode, intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHelper.onStop();
	}

	/**
	 * On a failed sign-in the list simply stays empty.
	 */
	@Override
	public void onSignInFailed() {

	}

	@Override
	public void onSignInSucceeded() {
		loadAchievements();
		ArrayList<String> unlockedOfflineIds = UtilAchievements.getUnlockedOfflineIds(context);
		// Replays each offline unlock once signed in. The offline list is not cleared here, so the
		// same ids are replayed on every sign-in.
		for (String id : unlockedOfflineIds) {
			UtilAchievements.unlockAchievement(context, id);
		}
		Util.doOnceForAppLifetime(this, "signinachievemnts", new Runnable() {

			@Override
			public void run() {
				Analytics.trackEvent(context, AchievementsFenvolia.ANALYTICS_ACHIEVEMENTS_CATEGORY, "SignedIn");
			}
		});
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = false;
		// Only the sign-out item is handled. Any other item returns false.
		if (item.getItemId() == R.id.config_achievements_sign_out) {
			DialogOkCancel.show(context, "Sign Out", "Do you want to sign out?\n\nYou won't be able to earn achievements while signed out.", new Runnable() {
				@Override
				public void run() {
					// Signs out and closes the screen once the user confirms.
					mHelper.signOut();
					finish();
				}
			});
			result = true;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_achievements_sign_out, menu);
		return true;
	}

	/**
	 * Shows a progress dialog while the list loads and dismisses it before handling the result.
	 * Hidden achievements are dropped, and the rest are ordered by descending getState() value.
	 * Collections.sort is stable, so achievements with equal state keep their buffer order.
	 */
	public synchronized void loadAchievements() {
		final DialogProgress progress = DialogProgress.show(context, "Please Wait", "Fetching Achievements...");
		UtilAchievements.getAchievementsList(context, new Action<AchievementBuffer>() {

			@Override
			public void run(AchievementBuffer achs) {
				progress.finished();
				// A null buffer means loading failed: the error dialog closes the screen when
				// acknowledged.
				if (achs != null) {
					ArrayList<Achievement> achievements = new ArrayList<Achievement>();
					for (Achievement achievement : achs) {
						if (achievement.getState() != Achievement.STATE_HIDDEN)
							achievements.add(achievement);
					}
					Collections.sort(achievements, new Comparator<Achievement>() {
						@Override
						public int compare(Achievement lhs, Achievement rhs) {
							return ((Integer) rhs.getState()).compareTo(lhs.getState());
						}
					});
					// A new adapter replaces the old one on each reload, so a broadcast refreshes
					// the whole list.
					adapter = new ArrayAdapterAchievements(context, achievements.toArray(new Achievement[achievements.size()]));
					setListAdapter(adapter);

				} else {
					DialogOk.show(context, "Error", "Sorry, couldn't load achievements. Please try again later.", new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
				}
			}
		});
	}
}
