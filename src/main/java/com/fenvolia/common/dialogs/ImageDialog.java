/*
 * An Activity that shows one image and closes when the image is tapped. Callers start it through
 * show, which passes the image URL and a unique string as intent extras. It finishes at once if
 * either extra is missing. Otherwise it hands the URL, a cache key built from the unique string
 * and the view to ImageManager to fill the image.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenvolia.common.R;
import com.fenvolia.common.web.ImageManager;

public class ImageDialog extends Activity {
	private static String EXTRA_IMAGE_URL="com.fenvolia.dialog.EXTRA_IMAGE_URL";
	private static String EXTRA_UNIQUE_STRING="com.fenvolia.dialog.EXTRA_UNIQUE_STRING";
	private ImageView imageView;

	/**
	 * Starts a new activity rather than a dialog, so the context must be able to start activities.
	 */
	public static void show(Context context, String imageUrl, String uniqueString) {
		Intent intent = new Intent(context, ImageDialog.class);
		intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
		intent.putExtra(EXTRA_UNIQUE_STRING, uniqueString);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_dialog);
		String imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
		String uniqueString = getIntent().getStringExtra(EXTRA_UNIQUE_STRING);
		// Both extras are required; without them the activity closes before touching the layout.
		if (imageUrl==null || uniqueString==null)
		{
			finish();
			return;
		}

		imageView = (ImageView) findViewById(R.id.imageViewDialog);
		imageView.setClickable(true);
		//get it from the url
		ImageManager.getCacheImage(this, imageUrl, "imageDialog"+uniqueString, imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				finish();
			}
		});
	}
}
