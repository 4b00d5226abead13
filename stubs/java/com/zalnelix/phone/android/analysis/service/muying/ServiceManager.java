// Stand-in for the maker's push client (outside this program); the push server is not rebuilt.
// Starting the service only records it in the log (tag ServiceManager); viewNotificationSettings
// opens a small screen with the one push on/off setting.
package com.zalnelix.phone.android.analysis.service.muying;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ServiceManager {
	public static final String PREFS = "push_preferences";
	public static final String NOTIFICATION_ENABLED = "notification_enabled";
	private static final String TAG = "ServiceManager";
	private int icon;

	public ServiceManager(Context context) {
	}

	public void setNotificationIcon(int icon) {
		this.icon = icon;
	}

	public void startService() {
		Log.i(TAG, "startService icon=" + icon);
	}

	public static void viewNotificationSettings(Context context) {
		context.startActivity(new Intent(context, NotificationSettingsActivity.class));
	}
}
