// Stand-in for Google Play games' achievements service: holds in process memory the achievements a
// caller defined (none by default); unlock and increment change their state; answers are posted to
// the main looper.
package com.google.android.gms.games.achievement;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievements {
    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    public interface UpdateAchievementResult extends Result {
    }

    // Any non-zero code is a failure; this one answers an update of an id never defined.
    private static final int STATUS_UNKNOWN_ID = 1;
    private final Map<String, Entry> achievements = new LinkedHashMap<String, Entry>();

    /**
     * For tests only: defines (or redefines) an achievement; totalSteps above 0 makes it
     * incremental.
     */
    public synchronized void defineForTest(String id, String name, String description, int state, int totalSteps) {
        achievements.put(id, new Entry(id, name, description, state, totalSteps, 0));
    }

    /**
     * Answers copies, so a loaded achievement keeps the state it had when loaded.
     */
    public synchronized PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final List<Achievement> loaded = new ArrayList<Achievement>();
        for (Entry entry : achievements.values())
            loaded.add(entry.copy());
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override
            public Status getStatus() {
                return new Status(GamesStatusCodes.STATUS_OK);
            }

            @Override
            public AchievementBuffer getAchievements() {
                return new AchievementBuffer(loaded);
            }
        });
    }

    public synchronized PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        Entry entry = achievements.get(id);
        if (entry != null) {
            entry.currentSteps = entry.totalSteps;
            entry.state = Achievement.STATE_UNLOCKED;
        }
        return updateResult(entry != null);
    }

    /**
     * Adds the steps; reaching the total unlocks the achievement.
     */
    public synchronized PendingResult<UpdateAchievementResult> incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        Entry entry = achievements.get(id);
        if (entry != null) {
            // Steps are capped at the total, and the type is never checked: with totalSteps 0 (a
            // plain achievement), any increment gives min(0 + n, 0) = 0 steps, and 0 >= 0 unlocks
            // it, whereas Google Play games refuses increments on a plain achievement.
            entry.currentSteps = Math.min(entry.currentSteps + numSteps, entry.totalSteps);
            if (entry.currentSteps >= entry.totalSteps)
                entry.state = Achievement.STATE_UNLOCKED;
        }
        return updateResult(entry != null);
    }

    private PendingResult<UpdateAchievementResult> updateResult(boolean known) {
        final int statusCode = known ? GamesStatusCodes.STATUS_OK : STATUS_UNKNOWN_ID;
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
            @Override
            public Status getStatus() {
                return new Status(statusCode);
            }
        });
    }

    private static class Entry implements Achievement {
        private final String id;
        private final String name;
        private final String description;
        private final int totalSteps;
        private int state;
        private int currentSteps;

        Entry(String id, String name, String description, int state, int totalSteps, int currentSteps) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.state = state;
            this.totalSteps = totalSteps;
            this.currentSteps = currentSteps;
        }

        Entry copy() {
            return new Entry(id, name, description, state, totalSteps, currentSteps);
        }

        @Override
        public String getAchievementId() {
            return id;
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public int getType() {
            // 0 = a plain (not incremental) achievement.
            return totalSteps > 0 ? TYPE_INCREMENTAL : 0;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public int getCurrentSteps() {
            return currentSteps;
        }

        @Override
        public int getTotalSteps() {
            return totalSteps;
        }

        @Override
        public String getFormattedCurrentSteps() {
            return String.valueOf(currentSteps);
        }

        @Override
        public String getFormattedTotalSteps() {
            return String.valueOf(totalSteps);
        }

        @Override
        public Uri getUnlockedImageUri() {
            return null;
        }

        @Override
        public Uri getRevealedImageUri() {
            return null;
        }
    }
}
