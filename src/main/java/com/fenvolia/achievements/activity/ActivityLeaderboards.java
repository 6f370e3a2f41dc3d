/*
 * Signs in through GameHelper, opens the Play Games screen for the score leaderboard, and closes
 * itself. If sign-in fails, the screen closes after a short delay.
 */
package com.fenvolia.achievements.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;

public class ActivityLeaderboards extends Activity implements GameHelper.GameHelperListener {

	private GameHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mHelper = new GameHelper(this, GameHelper.CLIENT_ALL);
		mHelper.setup(this);
		super.onCreate(savedInstanceState);
	}

	private static final int REQUEST_ACHIEVEMENTS = 4232;

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		mHelper.onActivityResult(requestCode, responseCode, intent);
		// A result for REQUEST_ACHIEVEMENTS closes the screen.
		if (requestCode == REQUEST_ACHIEVEMENTS)
			finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHelper.onStart(this);
		Analytics.trackActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHelper.onStop();
	}

	@Override
	public void onSignInFailed() {
		// Waits three seconds before closing, leaving time for any sign-in error UI.
		Util.doAfterSeconds(3, new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, true);
	}

	@Override
	public void onSignInSucceeded() {
		String leaderBoardId = getString(R.string.leaderboard_score);
		Intent intent = Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), leaderBoardId);
		// The leaderboard screen is launched and this activity finishes right away, so the
		// leaderboard screen stays up on its own.
		startActivityForResult(intent, 13141);
		finish();
	}

}
