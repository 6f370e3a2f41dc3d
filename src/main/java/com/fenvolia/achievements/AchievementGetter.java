/*
 * Looks up one achievement by id in the Play Games achievement list and hands it, or null, to the
 * callback given to get. run first takes this class's semaphore through super.run, so one lookup
 * of this kind runs at a time, and the lock stays held until finishGetting. A disconnected client
 * or a SecurityException answers null straight away.
 */
package com.fenvolia.achievements;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;

import java.util.concurrent.Semaphore;

public class AchievementGetter extends AsyncGetter<Achievement> {
    /**
     * One permit shared by every AchievementGetter, so lookups queue behind each other across
     * threads.
     */
    private static Semaphore semaphore = new Semaphore(1);
    /**
     * Read and changed only while the semaphore is held, and used only in the lock log lines.
     */
    private static int count = 0;
    private GoogleApiClient googleApiClient;
    private String idToUnlock;

    public AchievementGetter(Context context, GoogleApiClient googleApiClient, String idToUnlock) {
        super(context);
        this.googleApiClient = googleApiClient;
        this.idToUnlock = idToUnlock;
    }

    @Override
    public void run() {
        super.run();
        try {
            if (googleApiClient.isConnected()) {
                // Passing true for forceReload asks the service for fresh data rather than its
                // cache; the result comes later on the callback, and the lock is held until then.
                Games.Achievements.load(googleApiClient, true).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                    @Override
                    public void onResult(Achievements.LoadAchievementsResult result) {
                        boolean found = false;
                        for (Achievement achievement : result.getAchievements()) {
                            if (achievement.getAchievementId().equals(idToUnlock)) {
                                found = true;
                                finishGetting(achievement);
                            }
                        }
                        // No achievement matched the id, so the caller gets null.
                        if (!found)
                            finishGetting(null);
                    }
                });

            } else finishGetting(null);
        } catch (SecurityException ex) {
            finishGetting(null);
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
        return "Achievement";
    }
}
