/*
 * Unlocks achievements, fetches one or all of them, and builds the notification and share intents
 * for an unlock. Each public call first gets a GoogleApiClient from GoogleApiClientGamesGetter,
 * then hands off to AchievementUnlocker or AchievementGetter, and results come back on callbacks.
 * An unlock is skipped when the id is already marked unlocked locally. When the service reports it
 * unlocked now, the code marks it locally, adds to the leaderboard score, tracks an analytics
 * event, posts a notification with the achievement's image, and reports an action.
 */
package com.fenvolia.achievements;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.fenvolia.achievements.activity.ActivityAchievementsList;
import com.fenvolia.achievements.activity.ActivityShareAchievement;
import com.fenvolia.analytics.Analytics;
import com.fenvolia.common.Util;
import com.fenvolia.common.action.Action;
import com.fenvolia.common8.Api;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.systemicons.SystemIcon;

public class AchievementsFenvolia {
    private Context context;
    public static final String ANALYTICS_ACHIEVEMENTS_CATEGORY = "Achievements";
    public static final String ACTION_ACHIEVEMENT_UNLOCKED = "com.fenvolia.achievements.ACTION_ACHIEVEMENT_UNLOCKED";

    public AchievementsFenvolia(Context context) {
        this.context = context;
    }

    /**
     * Each call starts a new getter thread, but the connected client itself is kept static in
     * GoogleApiClientGamesGetter and reused.
     */
    private void getApiClient(Action<GoogleApiClient> callback) {
        new GoogleApiClientGamesGetter(context).get(callback);
    }

    /**
     * An increment of 0 makes AchievementUnlocker do a plain unlock.
     */
    public void unlockAchievement(String achievementId) {
        unlockAchievement(achievementId, 0);
    }

    public void unlockAchievement(final String achievementId, final int increment) {
        // The local mark skips the whole round trip for achievements already known to be unlocked.
        if (!UtilAchievements.isAchievementUnlockedLocally(context, achievementId)) {
            // Only plain unlocks are marked offline up front; incremental ones are not, because
            // one increment may not finish them.
            if (increment == 0)
                UtilAchievements.setAchievementUnlockedOffline(context, achievementId);

            getApiClient(new Action<GoogleApiClient>() {
                @Override
                public void run(GoogleApiClient googleApiClient) {
                    // A null client means the connection failed; nothing more happens, and only
                    // the offline mark from above remains.
                    if (googleApiClient != null) {
                        final AchievementUnlocker achievementUnlocker = new AchievementUnlocker(context, googleApiClient, achievementId, increment);
                        achievementUnlocker.get(new Action<Achievements.UpdateAchievementResult>() {
                            @Override
                            public void run(Achievements.UpdateAchievementResult result) {
                                // A null result comes from AchievementUnlocker's already-unlocked
                                // and not-found paths, which need no notification.
                                if (result != null) {
                                    // Non-null here, because the unlocker stores the achievement
                                    // before it makes the update call that produces a non-null
                                    // result.
                                    Achievement achievement = achievementUnlocker.getAchievement();
                                    int statusCode = result.getStatus().getStatusCode();

                                    boolean hasIncrement = achievementUnlocker.hasIncrement();
                                    // A deferred unlock counts as a successful one here.
                                    boolean wasUnlockedNow = statusCode == GamesStatusCodes.STATUS_OK || statusCode == GamesStatusCodes.STATUS_NETWORK_ERROR_OPERATION_DEFERRED;
                                    Log.v("ACHIEVEMENTS", String.format("Status Code:%d", statusCode));
                                    if (hasIncrement) {
                                        int total = achievement.getTotalSteps();
                                        int current = achievement.getCurrentSteps();
                                        // The steps were read before the increment, so this holds
                                        // when the increment reaches the total; e.g. current 8 of
                                        // total 10 finishes now with an increment of 2, not of 1.
                                        wasUnlockedNow &= current + increment >= total;
                                        Log.v("ACHIEVEMENTS_INCREMENTAL", String.format("Current:%d\nTotal: %d\nWas Unlocked Now:%s", current, total, wasUnlockedNow));
                                    } else {
                                        Log.v("ACHIEVEMENTS", String.format("Was Unlocked Now:%s", wasUnlockedNow));
                                    }

                                    if (wasUnlockedNow) {
                                        UtilAchievements.setAchievementUnlockedLocally(context, achievementId);
                                        UtilAchievements.getLeaderboards(context).incrementScore(achievementId);
                                        Analytics.trackEvent(context, ANALYTICS_ACHIEVEMENTS_CATEGORY, "Unlocked", achievementId);
                                        Uri imageUri = achievement.getUnlockedImageUri();
                                        // A holder object is needed because the anonymous listener
                                        // can only capture final locals, yet it must set a flag
                                        // that the delayed fallback reads.
                                        final ImageManagerController controller = new ImageManagerController();
                                        final NotificationInfo ni = getAchievementNotification(context, achievement);
                                        ImageManager.OnImageLoadedListener onImageLoadedListener = new ImageManager.OnImageLoadedListener() {
                                            @Override
                                            public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
                                                controller.success = true;
                                                // The loaded image is scaled to 96 by 96 before it
                                                // becomes the notification icon.
                                                drawable = resize(context, drawable);
                                                ni.setIconDrawable(drawable);
                                                ni.notifyAutomaticType();
                                            }
                                        };
                                        // Delayed fallback: if the image listener has not set
                                        // success by then, the notification is posted without the
                                        // image, so a slow or failed load still shows it.
                                        Util.doAfterSeconds(5, new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!controller.success)
                                                    ni.notifyAutomaticType();
                                            }
                                        }, false);

                                        ImageManager imageManager = ImageManager.create(context);
                                        // ic_launcher is the default resource ImageManager uses in
                                        // place of the unlocked image when that image cannot be
                                        // loaded.
                                        imageManager.loadImage(onImageLoadedListener, imageUri, com.fenvolia.common.R.drawable.ic_launcher);
                                        Util.reportAction(context, ACTION_ACHIEVEMENT_UNLOCKED);
                                    }
                                }

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Builds an explicit intent to ActivityShareAchievement with the name and description; the
     * notification uses it twice, once with prefillContacts false and once with true.
     */
    public static Intent getShareIntent(Context context, Achievement achievement, boolean prefillContacts) {
        Intent actionShareIntent = new Intent(context, ActivityShareAchievement.class);
        actionShareIntent.putExtra(ActivityShareAchievement.EXTRA_ACHIEVEMENT_NAME, achievement.getName());
        actionShareIntent.putExtra(ActivityShareAchievement.EXTRA_ACHIEVEMENT_DESCRIPTION, achievement.getDescription());
        actionShareIntent.putExtra(ActivityShareAchievement.EXTRA_ACHIEVEMENT_SHARE_PREFILL_CONTACTS, prefillContacts);
        return actionShareIntent;
    }


    private static class ImageManagerController {
        public boolean success;
    }

    private Drawable resize(Context context, Drawable image) {
        // The cast needs a BitmapDrawable; any other Drawable type throws ClassCastException.
        Bitmap bitmapOrg = ((BitmapDrawable) image).getBitmap();

        int width = 96;
        int height = 96;
        // Fixed size with filtering off and the aspect ratio not kept, so a 128 by 64 image
        // becomes 96 by 96.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmapOrg, width, height, false);
        return new BitmapDrawable(context.getResources(), bitmapResized);
    }

    /**
     * The achievement id is read from a string resource; a null client answers null, otherwise
     * AchievementGetter answers.
     */
    public void getAchievement(int achievementResId, final Action<Achievement> callback) {
        final String idToUnlock = context.getString(achievementResId);
        getApiClient(new Action<GoogleApiClient>() {
            @Override
            public void run(GoogleApiClient googleApiClient) {
                if (googleApiClient != null) {
                    new AchievementGetter(context, googleApiClient, idToUnlock).get(callback);
                } else {
                    callback.run(null);
                }
            }
        });
    }

    /**
     * Hands over the raw AchievementBuffer from a forced reload; a null or disconnected client or
     * a SecurityException answers null.
     */
    public void getAchievementsList(final Action<AchievementBuffer> callback) {
        getApiClient(new Action<GoogleApiClient>() {
            @Override
            public void run(GoogleApiClient googleApiClient) {
                try {
                    if (googleApiClient == null || !googleApiClient.isConnected())
                        callback.run(null);
                    else {
                        Games.Achievements.load(googleApiClient, true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                            @Override
                            public void onResult(Achievements.LoadAchievementsResult result) {
                                callback.run(result.getAchievements());
                            }
                        });
                    }
                } catch (SecurityException ex) {
                    callback.run(null);
                }
            }
        });
    }

    /**
     * The notification opens the achievement list and carries two share actions that differ only
     * in the prefill flag.
     */
    public static NotificationInfo getAchievementNotification(Context context, Achievement achievement) {
        NotificationInfo ni = new NotificationInfo(context)
                .setTitle(achievement.getName())
                .setSubText("Achievement Unlocked!")
                .setText(achievement.getDescription())
                .setAction(new Intent(context, ActivityAchievementsList.class))
                .setActionIntentType(NotificationInfo.NotificationInfoActionType.Activity);
        // Notification.PRIORITY_MAX exists only from API 16 (Jelly Bean), so the priority is set
        // only on that level or later.
        if (Api.isMin(Build.VERSION_CODES.JELLY_BEAN))
            ni.setPriority(Notification.PRIORITY_MAX);
        ni.setAction1Icon(new SystemIcon(android.R.drawable.ic_menu_share, "Default")).setAction1(getShareIntent(context, achievement, false)).setAction1Label("Share").setAction1IntentType(NotificationInfo.NotificationInfoActionType.Activity);
        ni.setAction2Icon(new SystemIcon(android.R.drawable.ic_menu_share, "Default")).setAction2(getShareIntent(context, achievement, true)).setAction2Label("Share to Best Contacts").setAction2IntentType(NotificationInfo.NotificationInfoActionType.Activity);
        return ni;
    }
}
