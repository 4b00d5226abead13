// Stand-in for the Umeng feedback service, which is not rebuilt: it records each call in the log
// (tag UMFeedbackService).
package com.feedback;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {
	private static final String TAG = "UMFeedbackService";

	public static void openUmengFeedbackSDK(Context context) {
		Log.i(TAG, "openUmengFeedbackSDK " + context.getClass().getSimpleName());
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.i(TAG, "enableNewReplyNotification " + type);
	}
}
