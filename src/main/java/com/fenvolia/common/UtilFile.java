package com.fenvolia.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvolia.common.action.Action;
import com.fenvolia.common.web.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: copying picked files into app storage, finding the path behind a Uri and loading
 * bitmaps.
 */
public class UtilFile {

	/**
	 * Copies the file behind the Uri into the app's own files folder under the given name and
	 * returns the copy's path; on failure the action gets the error and null is returned.
	 */
	public static String savefileToLocalFolder(Context context, Uri uri, String fileName, Action<IOException> onError) {
		// The copy goes straight into getFilesDir() under fileName, and an existing file of that
		// name is overwritten.
		return copyFile(context, uri.toString(), context.getFilesDir().getPath(), fileName, onError);
	}

	/**
	 * Null when the file is missing or is not an image.
	 */
	public static Bitmap getBitmapFromFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap getBitmapFromDrawable(Context context, int resId) {
		return ImageManager.drawableToBitmap(context.getResources().getDrawable(resId));
	}

	/**
	 * A plain path ("/...") comes back unchanged; a file:// or content:// Uri gives the path of
	 * the file behind it; anything else, or a content Uri with no known file, gives null.
	 */
	public static String getRealPathFromURI(Context context, String uri) {
		if (uri == null)
			return null;
		// A bare absolute file path is handed back as it is, without parsing it as a Uri.
		if (uri.startsWith("/"))
			return uri;
		return getRealPathFromURI(context, Uri.parse(uri));
	}

	public static String getRealPathFromURI(Context context, Uri uri) {
		String scheme = uri.getScheme();
		// With no scheme, only an absolute path is taken; a relative one gives null.
		if (scheme == null) {
			String path = uri.getPath();
			return path != null && path.startsWith("/") ? path : null;
		}
		if (scheme.equals("file"))
			return uri.getPath();
		if (!scheme.equals("content"))
			return null;
		// Only the DATA column is asked for. A provider that keeps no file path leaves it out or
		// null, and either way the result is null.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null)
			return null;
		try {
			int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
			// A missing column or an empty cursor with no row gives null too.
			if (column >= 0 && cursor.moveToFirst())
				return cursor.getString(column);
			return null;
		} finally {
			// The cursor is closed on every path, including the early returns.
			cursor.close();
		}
	}

	/**
	 * Copies everything left in in to out; closing both is the caller's.
	 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks; read gives -1 only at the end of the stream.
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public static File getFileFromFolderAndFileName(String folder, String fileName) {
		return new File(folder, fileName);
	}

	/**
	 * Copies what the Uri points to (content:// or file://) into folder/fileName, creating the
	 * folder if needed, and returns the new file's path; on failure the action gets the error and
	 * null is returned.
	 */
	public static String copyFile(Context context, String srcUri, String folder, String fileName, Action<IOException> onError) {
		File target = getFileFromFolderAndFileName(folder, fileName);
		try {
			// The folder may not exist yet. mkdirs' result is ignored; a failure shows up as the
			// FileOutputStream's IOException.
			target.getParentFile().mkdirs();
			InputStream in = context.getContentResolver().openInputStream(Uri.parse(srcUri));
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					copyStream(in, out);
				} finally {
					// Each stream is closed in its own finally, so a failing close of out still
					// closes in.
					out.close();
				}
			} finally {
				in.close();
			}
			return target.getPath();
		} catch (IOException e) {
			// Only IOExceptions reach onError; any other exception goes to the caller.
			onError.run(e);
			return null;
		}
	}
}
