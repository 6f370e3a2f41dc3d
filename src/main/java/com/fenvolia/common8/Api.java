/*
 * Compares the device's SDK_INT, read once into LEVEL, against named API level constants so
 * callers can gate features by platform version.
 */
package com.fenvolia.common8;

import android.os.Build;

public class Api {
	public static final int JELLYBEAN4_2 = 17;
	public static final int JELLYBEAN4_3 = 18;
	public static final int KITKAT = 19;
	public static final int JELLYBEAN = 16;
	public static final int ICS = 14;
	public static final int FROYO = 8;
	public static final int GINGERBREAD = 9;
	public static final int GINGERBREAD_MR1 = 10;
	public static final int HONEYCOMB = 11;
	public static final int LEVEL = android.os.Build.VERSION.SDK_INT;
	
	public static boolean isMin(int level) {
		return LEVEL >= level;
	}
	
	/**
	 * isMax is inclusive and isBelow is strict: on level 17, isMax(17) is true while isBelow(17)
	 * is false.
	 */
	public static boolean isMax(int level) {
		return LEVEL <= level;
	}
	
	public static boolean isBelow(int level) {
		return LEVEL < level;
	}

}
