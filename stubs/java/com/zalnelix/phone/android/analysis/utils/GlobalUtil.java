// Replacement for the maker's helper (outside this program): reads the push on/off setting that
// ServiceManager.viewNotificationSettings writes (on by default).
package com.zalnelix.phone.android.analysis.utils;

import android.content.Context;

import com.zalnelix.phone.android.analysis.service.muying.ServiceManager;

public class GlobalUtil {
	private static final GlobalUtil instance = new GlobalUtil();

	public static GlobalUtil getInstance() {
		return instance;
	}

	public boolean isNotificationEnabled(Context context) {
		return context.getSharedPreferences(ServiceManager.PREFS, Context.MODE_PRIVATE)
				.getBoolean(ServiceManager.NOTIFICATION_ENABLED, true);
	}
}
