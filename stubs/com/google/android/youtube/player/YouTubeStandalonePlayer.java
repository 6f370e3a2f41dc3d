// Stand-in for the YouTube player API's YouTubeStandalonePlayer: a plain ACTION_VIEW intent that
// carries the video id (data vnd.youtube:<id>).
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {
    /**
     * Start time, autoplay and lightbox are ignored.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
    }
}
