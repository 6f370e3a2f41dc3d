/*
 * Fetches a tutorial video id for a screen name over HTTP on a background thread. It then calls
 * the callback through the UI handler with either a player intent and true, or a help-request
 * email intent and false.
 */
package com.fenvolia.common8;

import android.app.Activity;
import android.content.Intent;

import com.fenvolia.common.Util;
import com.fenvolia.common.UIHandler;
import com.fenvolia.common.action.Action2;
import com.fenvolia.common.web.HttpRequest;
import com.fenvolia.common.web.HttpResult;

public class YoutubeVideoManager {

	public static void getId(final Activity context,
			final String activityClassName, final String developerKey,
			final Action2<Intent, Boolean> callback) {
		final UIHandler handler= new UIHandler();
		new Thread() {
			// The message argument does not reach the callback, so every failure produces the same
			// email intent, posted to the UI thread.
			private void reportError(final Activity context,
					final String activityClassName,
					final Action2<Intent, Boolean> callbackError,
					final UIHandler handler, String message) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callbackError.run(Util.generateEmailIntent(
								context,
								"Help me!",
								"I need help with the "
										+ activityClassName
										+ " screen. Please make a video tutorial for it!"),false);
					}
				});
			}
			@Override
			public void run() {
				HttpRequest req = new HttpRequest();
				String url = "http://tutorials.example/Help/Tutorials/Video/"
						+ activityClassName;
				try {
					final HttpResult result = req.sendGet(url);
					// A response containing 404 anywhere means no video; any other response body
					// is used in full as the video id.
					if (result.getResult().contains("404")) {
						reportError(context, activityClassName, callback, handler, "Video not defined");
						return;
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.run(Util8.getTutorialVideoIntent(
									context, result.getResult(),
									developerKey), true);
						}
					});
				} catch (Exception e) {
					// Network or other exceptions fall back to the same email intent as a missing
					// video.
					reportError(context, activityClassName, callback, handler, e.getMessage());
				}
			}
		}.start();
	}
}
