package com.fenvolia.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names for cached image files.
 */
public class FileImage {
	/**
	 * The MD5 of the URL in hex, so any URL gives a short name that is safe as a file name and the
	 * same URL always gives the same name; a null URL gives null.
	 */
	public static String getUrlFileName(String url) {
		if (url == null)
			return null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			StringBuilder name = new StringBuilder();
			// The 16 digest bytes give 32 hex characters. %02x keeps the leading zero, so byte 5
			// becomes "05", and a negative byte such as -1 prints as "ff".
			for (byte b : md5.digest(url.getBytes("UTF-8"))) {
				name.append(String.format("%02x", b));
			}
			return name.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Every platform has MD5 and UTF-8.
			throw new IllegalStateException(e);
		}
	}
}
