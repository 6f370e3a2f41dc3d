// Stand-in for Google Analytics' Tracker: keeps every hit it is sent in memory and sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;
    private String appVersion;

    Tracker() {
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Stores a copy of the hit, with the tracker's screen name and app version when set.
     */
    public synchronized void send(Map<String, String> params) {
        // "screenName" and "appVersion" are this stub's keys; the library uses "&cd" and "&av".
        Map<String, String> hit = new HashMap<String, String>(params);
        if (screenName != null)
            hit.put("screenName", screenName);
        if (appVersion != null)
            hit.put("appVersion", appVersion);
        hits.add(hit);
    }

    /**
     * For tests: the hits kept so far, oldest first.
     */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
