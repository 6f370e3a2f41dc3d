package com.fenvolia.autobluetooth.util;

import android.content.Context;

import com.fenvolia.autobluetooth.R;
import com.fenvolia.log.ActivityLogTabs;

/**
 * App-wide helpers: the combined lite check, error reporting and the "Bluetooth" log category.
 */
public class UtilAutoBluetooth {
	/**
	 * Every log this app writes, plain or system, goes to this one category.
	 */
	private static final String LOG_CATEGORY = "Bluetooth";

	/**
	 * Lite unless the AutoApps licence, the in-app purchase or the unlock package grants full.
	 */
	public static boolean isLite(Context context) {
		// The three string resources are the app's key, the unlock package and that package's key,
		// in the order the billing helper expects.
		return com.fenvolia.common.billing.Util.isLite(context, true, context.getString(R.string.public_key),
				context.getString(R.string.other_package), context.getString(R.string.other_package_public_key));
	}

	public static void notifyException(Context context, Throwable throwable) {
		com.fenvolia.common.Util.notifyException(context, throwable);
	}

	public static void insertLogBluetooth(Context context, String message) {
		ActivityLogTabs.insertLog(context, message, LOG_CATEGORY);
	}

	/**
	 * Written only while the system logs checkbox of the main screen is on.
	 */
	public static void insertLogBluetoothSystem(Context context, String message) {
		ActivityLogTabs.insertLog(context, message, true, R.string.config_system_logs, LOG_CATEGORY);
	}

	/**
	 * Called for every advertisement the scanner sees, so it is gated like the other system logs.
	 */
	public static void insertLogBluetoothScanSystem(Context context, String message) {
		// Goes through insertLogBluetoothSystem, so it shares that gate and the category.
		insertLogBluetoothSystem(context, message);
	}
}
