package com.fenvolia.common.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TaskerImageProvider {

	@SuppressWarnings("unused")
	public static String addImage(Context context, String taskerCategory, Drawable d, int time, boolean forceRewrite) {
		String path = null;
		try {

			Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 does not change the output size.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] bitMapData = stream.toByteArray();

			String imageId = getImageId(taskerCategory, time);
			path = createExternalStoragePrivateFile(context, imageId, bitMapData, forceRewrite);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return path;
	}

	public static String getImagePath(Context context, String taskerCategory, int time) {
		File taskerImageFile = new File(context.getExternalFilesDir(null), getImageId(taskerCategory, time));
		return taskerImageFile.getAbsolutePath();
	}

	public static String getImageBase64(Context context, String imagePath) {
		imagePath = imagePath.replace("file://", "");
		byte[] bitmapData = null;
		try {
			bitmapData = getExternalStoragePrivateFile(context, imagePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmapData == null)
			return null;

		return Base64.encodeToString(bitmapData, Base64.DEFAULT);
	}

	// Write a file to external storage
	private static String createExternalStoragePrivateFile(Context context, String imageId, byte[] bitMapData, boolean forceRewrite)
			throws IOException {
		// Create a path where we will place our private file on external
		// storage.
		File file = new File(context.getExternalFilesDir(null), imageId);
		// Skips writing when the file exists unless forceRewrite is set; close runs in finally so
		// the stream is released even if write throws.
		if (!file.exists() || forceRewrite) {
			OutputStream os = new FileOutputStream(file);
			try {
				os.write(bitMapData);
				os.flush();
			} finally {
				os.close();
			}
		}
		return file.getAbsolutePath();
	}

	// Read a file into a byte array
	private static byte[] getExternalStoragePrivateFile(Context context, String imagePath) throws IOException {
		File imageFile = new File(imagePath);
		InputStream inputStream = new FileInputStream(imageFile);
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		try {
			int len = 0;
			// Reads 1024-byte chunks until read returns -1 at end of file, copying only len bytes
			// of each chunk.
			while ((len = inputStream.read(buffer)) != -1) {
				byteBuffer.write(buffer, 0, len);
			}
		} finally {
			inputStream.close();
		}
		byte[] bitmapData = byteBuffer.toByteArray();
		return bitmapData;
	}

	public static boolean imageAlreadyPersisted(Context context, String taskerCategory, int time) {
		File file = new File(context.getExternalFilesDir(null), getImageId(taskerCategory, time));
		if (file != null)
			return file.exists();
		return false;
	}

	private static String getImageId(String taskerCategory, int time) {
		return taskerCategory + "_" + time;
	}
}
