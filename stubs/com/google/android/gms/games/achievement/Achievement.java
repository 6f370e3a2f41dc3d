// Stand-in for Google Play games' Achievement: one achievement as the stand-in service holds it.
package com.google.android.gms.games.achievement;

import android.net.Uri;

public interface Achievement {
    int STATE_UNLOCKED = 0;
    int STATE_REVEALED = 1;
    int STATE_HIDDEN = 2;
    int TYPE_INCREMENTAL = 1;

    String getAchievementId();

    int getState();

    int getType();

    String getName();

    String getDescription();

    int getCurrentSteps();

    int getTotalSteps();

    String getFormattedCurrentSteps();

    String getFormattedTotalSteps();

    Uri getUnlockedImageUri();

    Uri getRevealedImageUri();
}
