// Stand-in for the maker's page-time analytics (outside this program): records each call in the
// log (tag ActivityTracker).
package com.zalnelix.phone.android.analysis.common;

import android.content.Context;
import android.util.Log;

public class ActivityTracker {
	private static final String TAG = "ActivityTracker";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
