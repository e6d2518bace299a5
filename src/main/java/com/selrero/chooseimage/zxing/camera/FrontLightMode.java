package com.selrero.chooseimage.zxing.camera;

import android.content.SharedPreferences;

/**
 *
 * enum that defines the different modes available for the	front light
 */
public enum FrontLightMode {
	ON,
  AUTO, 
  OFF;

	/**
	 * A stored string that matches no constant makes valueOf throw IllegalArgumentException; a
	 * null string gives OFF.
	 */
	private static FrontLightMode parse(String modeString) {
		return modeString == null ? OFF : valueOf(modeString);
	}

	public static FrontLightMode readPref(SharedPreferences sharedPrefs) {
		return parse(sharedPrefs.getString("preferences_front_light_mode", OFF.toString()));
	}

}
