// Stand-in for Google Analytics' GoogleAnalytics: hands out in-memory trackers; nothing is sent.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Shared instance; dry-run and dispatch-period settings are ignored, unlike the library.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public void setDryRun(boolean dryRun) {
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
