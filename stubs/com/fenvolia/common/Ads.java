// Stand-in for com.fenvolia.common.Ads, the ad banner the screens create, resume and pause: it
// shows no ad.
package com.fenvolia.common;

import android.app.Activity;

public class Ads {
    public Ads(Activity activity, boolean show, boolean option) {
    }

    public void resume() {
    }

    public void pause() {
    }
}
