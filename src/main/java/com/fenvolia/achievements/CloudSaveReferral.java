/*
 * Cloud save holding an AchievementReferral, stored in app-state slot 1 apart from slot-0 saves;
 * setReferral returns this, so save() can follow on the same line.
 */
package com.fenvolia.achievements;

import android.content.Context;

public class CloudSaveReferral extends CloudSaveState<CloudSaveReferral> {
    private AchievementReferral referral;

    public AchievementReferral getReferral() {
        return referral;
    }

    public CloudSaveReferral setReferral(AchievementReferral referral) {
        this.referral = referral;
        return this;
    }

    public CloudSaveReferral(Context context) {
        super(context);
    }

    @Override
    protected int getSavePosition() {
        return 1;
    }
}
