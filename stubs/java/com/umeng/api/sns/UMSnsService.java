// Stand-in for the Umeng SNS sharing service (posting to Sina, Renren and Tencent), which is not
// rebuilt: it records what it was asked to post in the log (tag UMSnsService).
package com.umeng.api.sns;

import android.content.Context;
import android.util.Log;

public class UMSnsService {
	private static final String TAG = "UMSnsService";

	public enum SHARE_TO {
		SINA, RENR, TENC
	}

	private static void share(SHARE_TO to, byte[] picture, String status) {
		Log.i(TAG, "share to " + to + ": " + status + (picture != null ? " [picture " + picture.length + " bytes]" : ""));
	}

	public static void shareToSina(Context context, String status, Object listener) {
		share(SHARE_TO.SINA, null, status);
	}

	public static void shareToRenr(Context context, String status, Object listener) {
		share(SHARE_TO.RENR, null, status);
	}

	public static void shareToTenc(Context context, String status, Object listener) {
		share(SHARE_TO.TENC, null, status);
	}

	public static void shareToSina(Context context, byte[] picture, String status, Object listener) {
		share(SHARE_TO.SINA, picture, status);
	}

	public static void shareToRenr(Context context, byte[] picture, String status, Object listener) {
		share(SHARE_TO.RENR, picture, status);
	}

	public static void shareToTenc(Context context, byte[] picture, String status, Object listener) {
		share(SHARE_TO.TENC, picture, status);
	}
}
