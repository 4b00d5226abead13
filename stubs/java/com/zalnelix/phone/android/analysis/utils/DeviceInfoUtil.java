// Replacement for the maker's device-id helper (outside this program): a stable, URL-safe id for
// this install, kept in SharedPreferences.
package com.zalnelix.phone.android.analysis.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceInfoUtil {
	private final SharedPreferences prefs;

	private DeviceInfoUtil(Context context) {
		prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
	}

	public static DeviceInfoUtil getInstance(Context context) {
		return new DeviceInfoUtil(context);
	}

	public String getDeviceUid() {
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("uid", uid).commit();
		}
		return uid;
	}
}
