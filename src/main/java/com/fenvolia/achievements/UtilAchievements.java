/*
 * Static helpers that tie achievements, local unlock flags and leaderboard scoring together.
 * AchievementsFenvolia, LeaderboardsFenvolia and GameHelper are each created lazily once and then
 * shared. Unlock state is kept in screen preferences in two places: a boolean keyed by the
 * achievement id, and a separator-joined list of ids unlocked offline. An achievement's point
 * value comes from an integer resource named after its id. getScores sums those values over the
 * loaded achievement list, and the unlocked sum is what gets submitted to the leaderboard.
 */
package com.fenvolia.achievements;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Debug;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.example.games.basegameutils.GameHelper;
import com.fenvolia.common.Preferences;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;

import java.util.ArrayList;

public class UtilAchievements {
	/**
	 * Preference key holding every offline-unlocked id in one string joined with SEPARATOR.
	 */
	private static final String ACHIEVEMENTSOFFLINE = "achievementsoffline";
	private static final String SEPARATOR = "&&#";
	public static final String ANALYTICS_CATEGORY_ACHIEVEMENTS_REFERRAL = "AchievementsReferral";

	/**
	 * Point totals over the loaded achievements. Each unlocked achievement adds to both fields, so
	 * unlocked never exceeds total.
	 */
	public static class TotalAchievementScore {
		public int unlocked;
		public int total;
	}

	private static GameHelper mHelper;

	/**
	 * The helper built for the first Activity passed in is returned for every later call, whatever
	 * activity is given.
	 */
	public static GameHelper getGameHelper(Activity activity) {
		if (mHelper == null)
			mHelper = new GameHelper(activity, GameHelper.CLIENT_ALL);
		return mHelper;
	}

	private static AchievementsFenvolia achievements;

	/**
	 * Cached like the game helper, so the Context from the first call is the one the shared
	 * instance keeps.
	 */
	public static AchievementsFenvolia getAchievements(Context context) {
		if (achievements == null)
			achievements = new AchievementsFenvolia(context);
		return achievements;
	}

	private static LeaderboardsFenvolia leaderboards;

	public static LeaderboardsFenvolia getLeaderboards(Context context) {
		if (leaderboards == null)
			leaderboards = new LeaderboardsFenvolia(context);
		return leaderboards;
	}

	public static void getAchievementsList(final Context context, Action<AchievementBuffer> callback) {
		UtilAchievements.getAchievements(context).getAchievementsList(callback);

	}

	public static void unlockAchievement(Context context, int achievementId) {
		UtilAchievements.unlockAchievement(context, context.getString(achievementId));
	}

	public static void unlockAchievement(Context context, String achievementId) {
		UtilAchievements.getAchievements(context).unlockAchievement(achievementId);
	}

	/**
	 * Resolves the string resource to the achievement id, then unlocks it by the given increment
	 * steps.
	 */
	public static void unlockAchievement(Context context, int achievementId, int increment) {
		UtilAchievements.getAchievements(context).unlockAchievement(context.getString(achievementId), increment);
	}

	public static void getAchievement(Context context, int id, final Action<Achievement> callback) {
		UtilAchievements.getAchievements(context).getAchievement(id, callback);
	}

	public static boolean isAchievementUnlockedLocally(Context context, int achievementId) {
		return isAchievementUnlockedLocally(context, context.getString(achievementId));
	}

	public static boolean isAchievementUnlockedLocally(Context context, String achievementId) {
		// Reports false while a debugger is attached, so unlocks are attempted again during
		// debugging.
		return Preferences.getScreenPreferenceBoolean(context, achievementId) && !Debug.isDebuggerConnected();
	}

	public static void setAchievementUnlockedLocally(Context context, String achievementId) {
		Preferences.setScreenPreference(context, achievementId, true);
	}

	public static ArrayList<String> getUnlockedOfflineIds(Context context) {
		ArrayList<String> unlockedOffline = Util.getArrayListFromCsv(Preferences.getScreenPreference(context, ACHIEVEMENTSOFFLINE), SEPARATOR);
		return unlockedOffline;
	}

	public static boolean isAchievementUnlockedOffline(Context context, String achievementId) {
		ArrayList<String> unlockedOffline = Util.getArrayListFromCsv(Preferences.getScreenPreference(context, ACHIEVEMENTSOFFLINE), SEPARATOR);
		return unlockedOffline.contains(achievementId);
	}

	/**
	 * Duplicates are ignored: the preference is rewritten only when the id is new, with the id
	 * appended to the stored list.
	 */
	public static void setAchievementUnlockedOffline(Context context, String achievementId) {
		ArrayList<String> unlockedOffline = Util.getArrayListFromCsv(Preferences.getScreenPreference(context, ACHIEVEMENTSOFFLINE), SEPARATOR);
		if (!unlockedOffline.contains(achievementId)) {
			unlockedOffline.add(achievementId);
			Preferences.setScreenPreference(context, ACHIEVEMENTSOFFLINE, Util.getCsvFromArrayList(unlockedOffline, SEPARATOR));
		}
	}

	/**
	 * Builds the resource name from the id, replacing dashes with underscores and appending
	 * _score. For example, "ach-1" looks up integer "ach_1_score". If the resource is missing,
	 * getIdentifier gives 0, getInteger throws NotFoundException, and the score stays 0.
	 */
	public static int getAchievementScore(Context context, String achievementId) {
		int returnScore = 0;
		try {
			int idAchievementScore = context.getResources().getIdentifier(achievementId.replace("-", "_") + "_score", "integer", context.getPackageName());
			returnScore = context.getResources().getInteger(idAchievementScore);
		} catch (Resources.NotFoundException e) {

		}
		return returnScore;
	}

	/**
	 * The callback receives null when the achievement list cannot be loaded. Otherwise it receives
	 * the summed totals, which are zero for an empty buffer.
	 */
	public static void getScores(final Context context, final Action<TotalAchievementScore> callback) {
		getAchievementsList(context, new Action<AchievementBuffer>() {

			@Override
			public void run(AchievementBuffer achievementBuffer) {
				TotalAchievementScore score = new TotalAchievementScore();
				if (achievementBuffer != null) {
					for (Achievement achievement : achievementBuffer) {
						int achievementScore = getAchievementScore(context, achievement.getAchievementId());
						score.total += achievementScore;
						if (achievement.getState() == Achievement.STATE_UNLOCKED)
							score.unlocked += achievementScore;
					}
					callback.run(score);
				} else {
					callback.run(null);
				}
			}
		});
	}

	public static void submitCurrentScoresToLeaderboards(final Context context) {
		getScores(context, new Action<TotalAchievementScore>() {

			@Override
			public void run(TotalAchievementScore score) {
				// scores are null when the achievements couldn't be loaded
				if (score != null)
					getLeaderboards(context).submitScore(score.unlocked);
			}
		});

	}

	/**
	 * Submits the given unlocked total without reloading. The score must be non-null here, unlike
	 * the overload above.
	 */
	public static void submitCurrentScoresToLeaderboards(final Context context, TotalAchievementScore score) {
		getLeaderboards(context).submitScore(score.unlocked);
	}

}
