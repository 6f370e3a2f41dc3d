package com.fenvolia.common.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.fenvolia.common.UIHandler;
import com.fenvolia.common.UtilFile;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.action.Func2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads images on a worker thread. The cache methods keep the file under the given cache name
 * in the app's cache folder and reuse it on later calls. Each callback runs exactly once, with null
 * when the URL is null or there is no image; image views are set on the main thread.
 */
public class ImageManager {
	private static final String TAG = "ImageManager";

	/**
	 * The cache lives in the external cache folder when there is one, so other apps can read a
	 * shared cached picture, and in the internal one otherwise.
	 */
	public static File getCacheFile(Context context, String cacheFileName) {
		// getExternalCacheDir gives null when external storage is not available.
		File folder = context.getExternalCacheDir();
		if (folder == null)
			folder = context.getCacheDir();
		// The same name always maps to the same file, so the loaders and ServiceDeletePicture
		// agree on which file it is.
		return new File(folder, cacheFileName);
	}

	/**
	 * Shows the image in the view once it is there; with no image the view is left as it is.
	 */
	public static void getCacheImage(Context context, String url, String cacheName, ImageView imageView) {
		getCacheImage(context, url, cacheName, imageView, null);
	}

	/**
	 * As above, with the drawable passed through transform (when given) before it is shown; if
	 * the transform fails the plain image is shown.
	 */
	public static void getCacheImage(final Context context, String url, String cacheName, final ImageView imageView,
			final Func2<Drawable, Drawable> transform) {
		// No resize is asked for, so the full image is decoded, not one fitted to the view.
		getCacheImageBitmap(context, url, cacheName, new Action<Bitmap>() {
			@Override
			public void run(Bitmap bitmap) {
				// With no image, nothing is posted and the view keeps what it showed.
				if (bitmap == null)
					return;
				Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
				if (transform != null) {
					try {
						// If the transform throws, drawable keeps the untransformed image.
						drawable = transform.call(drawable);
					} catch (Exception e) {
						Log.w(TAG, "Image transform failed", e);
					}
				}
				final Drawable drawableToShow = drawable;
				// The callback runs on the worker thread, and views may only be touched on the
				// main thread.
				new UIHandler().post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageDrawable(drawableToShow);
					}
				});
			}
		}, false, 0, 0);
	}

	/**
	 * Downloads without caching and decodes at about width x height (never much smaller).
	 */
	public static void getImage(Context context, final String url, final Action<Bitmap> callback, final int width, final int height) {
		if (url == null) {
			// A null URL is answered at once on the caller's thread, not on a worker.
			callback.run(null);
			return;
		}
		// A new thread per request; the callback runs on that thread.
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					download(url, bytes);
					// The whole image is held in memory and decoded twice: once for its size, once
					// for its pixels.
					byte[] data = bytes.toByteArray();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// This pass only fills outWidth and outHeight, without allocating any pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length, options);
					// These are fresh options, so inJustDecodeBounds is off for the real decode.
					options = getSampledOptions(options, width, height);
					// Data that is not an image decodes to null, and the callback gets that null.
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				} catch (IOException | RuntimeException e) {
					// a failed download still answers, with null
					Log.w(TAG, "Can't get image " + url, e);
				}
				callback.run(bitmap);
			}
		}.start();
	}

	/**
	 * A BitmapDrawable's own bitmap, or the drawable drawn at its intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		// A drawable with no size reports -1. At least 1 px each way is used, as createBitmap
		// rejects 0.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * The cached image, downloaded first if it is not cached yet. With resize it is decoded at
	 * about width x height (never much smaller), otherwise at full size.
	 */
	public static void getCacheImageBitmap(final Context context, final String url, final String cacheFileName,
			final Action<Bitmap> callback, final boolean resize, final int width, final int height) {
		if (url == null) {
			// A null URL is answered at once on the caller's thread, not on a worker.
			callback.run(null);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				// This may block on a download, which is why it runs on the worker thread.
				File file = getCachedFile(context, url, cacheFileName);
				if (file != null) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					if (resize) {
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(file.getPath(), options);
						options = getSampledOptions(options, width, height);
					}
					// Without resize the options are plain, giving a full-size decode; a file that
					// is not an image gives null.
					bitmap = BitmapFactory.decodeFile(file.getPath(), options);
				}
				callback.run(bitmap);
			}
		}.start();
	}

	/**
	 * The file:// Uri of the cached image, downloaded first if it is not cached yet.
	 */
	public static void getCacheImageContent(final Context context, final String url, final String cacheFileName,
			final Action<Uri> callback) {
		if (url == null) {
			// A null URL is answered at once on the caller's thread, not on a worker.
			callback.run(null);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				File file = getCachedFile(context, url, cacheFileName);
				callback.run(file == null ? null : Uri.fromFile(file));
			}
		}.start();
	}

	/**
	 * The cache file, downloaded when missing; null when the download fails. The download goes to
	 * a temporary file first, so a broken download never looks cached. Without a cache name there
	 * is nowhere to keep it: null, so the callback still runs.
	 */
	private static File getCachedFile(Context context, String url, String cacheFileName) {
		if (cacheFileName == null)
			return null;
		File file = getCacheFile(context, cacheFileName);
		// Any existing file counts as cached, whatever URL it came from, so different URLs need
		// different cache names.
		if (file.exists())
			return file;
		// For example, "a.png" is downloaded to "a.png.part" first.
		File partFile = new File(file.getPath() + ".part");
		try {
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(partFile);
			try {
				download(url, out);
			} finally {
				// Closed before the rename so that all bytes are written first.
				out.close();
			}
			// renameTo reports failure by returning false, so it is turned into an IOException and
			// the catch cleans up.
			if (!partFile.renameTo(file))
				throw new IOException("Can't store " + file);
			return file;
		} catch (IOException | RuntimeException e) {
			// a failed download still answers, with null
			Log.w(TAG, "Can't get image " + url, e);
			// Removes any half-written part so the next call starts fresh.
			partFile.delete();
			return null;
		}
	}

	/**
	 * Writes what the URL points to into out; an HTTP error status throws.
	 */
	private static void download(String url, OutputStream out) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		try {
			if (connection instanceof HttpURLConnection) {
				// A non-2xx status throws before anything is written to out.
				int statusCode = ((HttpURLConnection) connection).getResponseCode();
				if (statusCode < 200 || statusCode >= 300)
					throw new IOException("HTTP " + statusCode + " for " + url);
			}
			// URLs that are not HTTP, such as file:, are read without any status check.
			InputStream in = connection.getInputStream();
			try {
				UtilFile.copyStream(in, out);
			} finally {
				in.close();
			}
		} finally {
			if (connection instanceof HttpURLConnection)
				((HttpURLConnection) connection).disconnect();
		}
	}

	/**
	 * Options that halve the image while it stays at least width x height; bounds holds the size
	 * read with inJustDecodeBounds.
	 */
	private static BitmapFactory.Options getSampledOptions(BitmapFactory.Options bounds, int width, int height) {
		int sampleSize = 1;
		// A width or height of 0 or less keeps a sample size of 1, i.e. full size.
		if (width > 0 && height > 0) {
			// Doubles while the result stays at least the target size. For example, 1000x800 into
			// 200x150: 2 gives 500x400, 4 gives 250x200, 8 would give 125x100, so 4 is used. If
			// the bounds could not be read, outWidth is -1 and the size stays 1.
			while (bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A value of 4 keeps a quarter of each side, which is 1/16 of the pixels.
		options.inSampleSize = sampleSize;
		return options;
	}
}
