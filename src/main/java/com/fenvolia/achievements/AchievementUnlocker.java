/*
 * Unlocks or increments one achievement and hands the service's update result to the callback. run
 * takes this class's semaphore, then starts an AchievementGetter on its own thread to read the
 * achievement's current state. That getter's callback either finishes at once with null (already
 * unlocked, or not found) or calls unlockImmediate or incrementImmediate and finishes with that
 * call's result. The fetched Achievement is kept, so the caller can read its steps, name and image
 * once the result arrives.
 */
package com.fenvolia.achievements;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.fenvolia.common.action.Action;

import java.util.concurrent.Semaphore;

public class AchievementUnlocker extends AsyncGetter<Achievements.UpdateAchievementResult> {
    /**
     * Separate from AchievementGetter's semaphore, so the nested lookup in run does not wait on
     * the lock this getter holds.
     */
    private static Semaphore semaphore = new Semaphore(1);
    private static int count = 0;
    private GoogleApiClient googleApiClient;
    private  String achievementId;
    private boolean hasIncrement;

    public boolean hasIncrement() {
        return hasIncrement;
    }

    public void setHasIncrement(boolean hasIncrement) {
        this.hasIncrement = hasIncrement;
    }

    private int increment;

    public AchievementUnlocker(Context context, GoogleApiClient googleApiClient, String achievementId, int increment) {
        super(context);
        this.googleApiClient = googleApiClient;
        this.achievementId = achievementId;
        this.increment = increment;
        // The mode comes from the increment: 1 or more selects incrementing, so an increment of 3
        // adds three steps; 0 or a negative value selects a plain unlock.
        hasIncrement = increment>=1;
    }

    @Override
    public void run() {
        super.run();
        if (googleApiClient != null) {
            final String idToUnlock = achievementId;
            // The lookup runs on another thread and answers through this callback; this getter's
            // lock stays held meanwhile.
            new AchievementGetter(context,googleApiClient, idToUnlock).get(new Action<Achievement>() {
                @Override
                public void run(Achievement achievement) {
                    if (achievement != null) {
                        // Stored before any update call, so any non-null result that reaches the
                        // caller comes with the achievement already set.
                        setAchievement(achievement);
                        int state = achievement.getState();
                        // Already unlocked on the server: the state is recorded locally and null
                        // is returned, so the caller shows nothing.
                        if (state == Achievement.STATE_UNLOCKED) {
                            UtilAchievements.setAchievementUnlockedLocally(context, achievementId);
                            Log.v("ACHIEVEMENTS","Was already unlocked");
                            finishGetting(null);
                        } else {
                            ResultCallback<Achievements.UpdateAchievementResult> resultCallback = new ResultCallback<Achievements.UpdateAchievementResult>() {
                                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                                @Override
                                public void onResult(Achievements.UpdateAchievementResult result) {
                                    finishGetting(result);
                                }
                            };
                            // hasIncrement can be changed through setHasIncrement before get,
                            // overriding the choice made in the constructor.
                            if (!hasIncrement) {
                                Log.v("ACHIEVEMENTS","Unlocking");
                                Games.Achievements.unlockImmediate(googleApiClient, idToUnlock).setResultCallback(resultCallback);
                            } else {
                                Log.v("ACHIEVEMENTS","Incrementing");
                                Games.Achievements.incrementImmediate(googleApiClient, idToUnlock, increment).setResultCallback(resultCallback);
                            }

                        }
                    } else {
                        finishGetting(null);
                    }

                }
            });

        }
    }

    @Override
    protected int increaseCount() {
        return ++count;
    }

    @Override
    protected int decreaseCount() {
        return --count;
    }

    @Override
    protected Semaphore getSemaphore() {
        return semaphore;
    }

    @Override
    protected String getGetterName() {
        return "Achievement Unlock";
    }

    private Achievement achievement;

    public Achievement getAchievement() {
        return achievement;
    }

    public void setAchievement(Achievement achievement) {
        this.achievement = achievement;
    }
}
