package com.zalnelix.phone.android.baby.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the default SharedPreferences, where the screens save their settings.
 */
public class PreferenceUtil {
	public static String getShared(Context context, String key, String def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
	}
}
