/*
 * Builds, and optionally launches, an intent for the YouTube standalone player that shows a video
 * by id with a given developer key.
 */
package com.fenvolia.common8;

import android.app.Activity;
import android.content.Intent;

import com.google.android.youtube.player.YouTubeStandalonePlayer;

public class Util8 {
	public static void playTutorialVideo(Activity context, String videoId, String developerKey)
	{
		Intent intent = getTutorialVideoIntent(context, videoId, developerKey);	
		context.startActivity(intent);		
	}
	
	public static Intent getTutorialVideoIntent(Activity context, String videoId, String developerKey)
	{
		// The trailing arguments start playback at 0 ms, turn autoplay on and lightbox mode off.
		Intent intent = YouTubeStandalonePlayer.createVideoIntent(
				context, developerKey, videoId, 0, true,
				false);
		return intent;
	}
}
