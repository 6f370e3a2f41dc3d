/*
 * Keeps the player's score leaderboard in step with unlocked achievements, using Play Games
 * leaderboards. Every public path first gets a connected client through
 * GoogleApiClientGamesGetter's callback. The leaderboard id always comes from the
 * leaderboard_score string resource. incrementScore(String) loads the player's all-time public
 * score, then either adds the achievement's point value or rebuilds the total from unlocked
 * achievements. submitScore posts the result. Only the increment path also writes the new total to
 * the localLeaderboardScore preference.
 */
package com.fenvolia.achievements;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.action.Action;

import java.lang.reflect.Field;

public class LeaderboardsFenvolia {
	private Context context;
	private static final String LOCAL_LEADERBOARD_SCORE = "localLeaderboardScore";

	public LeaderboardsFenvolia(Context context) {
		super();
		this.context = context;

	}

	private void getApiClient(Action<GoogleApiClient> callback) {
		new GoogleApiClientGamesGetter(context).get(callback);
	}

	/**
	 * Reads a static int field by name through reflection, for example an id from a generated
	 * resource class. For a static field, the object passed to getInt is ignored. Any failure,
	 * such as a missing field or a non-int type, prints the trace and returns -1.
	 */
	public static int getResId(String variableName, Class<?> c) {
		try {
			Field idField = c.getDeclaredField(variableName);
			return idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public void incrementScore(final String achievementId) {
		final String leaderBoardId = getScoreLeaderboardId();
		getApiClient(new Action<GoogleApiClient>() {

			@Override
			public void run(final GoogleApiClient googleApiClient) {
				Games.Leaderboards
						.loadCurrentPlayerLeaderboardScore(googleApiClient,
								leaderBoardId,
								LeaderboardVariant.TIME_SPAN_ALL_TIME,
								LeaderboardVariant.COLLECTION_PUBLIC)
						.setResultCallback(
								new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {

									@Override
									public void onResult(
											Leaderboards.LoadPlayerScoreResult result) {
										final int increment = UtilAchievements
												.getAchievementScore(context,
														achievementId);
										// When the load does not report STATUS_OK, nothing is
										// submitted and the increment is dropped.
										if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
											// A null score means the player has no recorded entry
											// on this leaderboard. The total is then recomputed
											// from the achievement list instead of added to.
											if (result.getScore() != null) {
												long currentScore = result
														.getScore()
														.getRawScore();
												incrementScore(leaderBoardId,
														googleApiClient,
														increment, currentScore);
											} else {
												UtilAchievements
														.getAchievementsList(
																context,
																new Action<AchievementBuffer>() {

																	@Override
																	public void run(
																			AchievementBuffer achievementBuffer) {
																		// The rebuilt total is submitted as-is and, unlike
																		// the increment path, is not written to the local
																		// preference; with no list, nothing is submitted.
																		if (achievementBuffer == null)
																			return;
																		// Sums the point values of achievements already in
																		// the unlocked state. For example, unlocked
																		// achievements worth 10 and 25 submit 35, and locked
																		// ones add nothing.
																		int newScore = 0;
																		for (Achievement achievement : achievementBuffer) {
																			if (achievement
																					.getState() == Achievement.STATE_UNLOCKED)
																				newScore += UtilAchievements
																						.getAchievementScore(
																								context,
																								achievement
																										.getAchievementId());
																		}
																		submitScore(
																				leaderBoardId,
																				googleApiClient,
																				newScore);
																	}
																});
											}
										}
									}
								});
			}
		});
	}

	public String getScoreLeaderboardId() {
		String leaderBoardId = context
				.getString(com.fenvolia.common.R.string.leaderboard_score);
		return leaderBoardId;
	}

	/**
	 * Adds the increment to the loaded score, stores it locally, then submits it. For example,
	 * oldScore 120 and increment 15 store and submit 135. An achievement with no score resource
	 * gives increment 0, so the same score is resubmitted.
	 */
	public void incrementScore(String leaderBoardId,
			GoogleApiClient googleApiClient, int increment, long oldScore) {
		long newScore = oldScore + increment;
		Preferences.setScreenPreference(context, LOCAL_LEADERBOARD_SCORE,
				newScore);
		submitScore(leaderBoardId, googleApiClient, newScore);
	}

	/**
	 * Convenience overload that obtains the client and the leaderboard id itself before submitting
	 * the given score.
	 */
	public void submitScore(final long score) {
		getApiClient(new Action<GoogleApiClient>() {

			@Override
			public void run(GoogleApiClient googleApiClient) {
				String leaderBoardId = getScoreLeaderboardId();
				submitScore(leaderBoardId, googleApiClient, score);
			}
		});
	}

	public void submitScore(String leaderBoardId,
			GoogleApiClient googleApiClient, long score) {
		// Submits immediately. Only a STATUS_OK result is logged, with the all-time formatted
		// score, and other statuses are ignored.
		Games.Leaderboards
				.submitScoreImmediate(googleApiClient, leaderBoardId, score)
				.setResultCallback(
						new ResultCallback<Leaderboards.SubmitScoreResult>() {

							@Override
							public void onResult(
									Leaderboards.SubmitScoreResult scoreResult) {
								if (scoreResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
									Log.v("LEADERBOARDS",
											"YES!"
													+ scoreResult
															.getScoreData()
															.getScoreResult(
																	LeaderboardVariant.TIME_SPAN_ALL_TIME).formattedScore);
								}
							}
						});
	}

}
