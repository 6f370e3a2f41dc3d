// Stand-in for Google Play services' ImageManager: fetches no image; the listener form answers
// once, on the main looper, with the placeholder resource as a BitmapDrawable.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Loading into a view does nothing here; Play services fills the view.
 */
public final class ImageManager {
    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    private final Context context;

    private ImageManager(Context context) {
        this.context = context;
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    /**
     * Leaves the view as it is.
     */
    public void loadImage(ImageView imageView, Uri uri) {
    }

    public void loadImage(final OnImageLoadedListener listener, final Uri uri, final int placeholderResId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onImageLoaded(uri, new BitmapDrawable(context.getResources(),
                        BitmapFactory.decodeResource(context.getResources(), placeholderResId)), false);
            }
        });
    }
}
