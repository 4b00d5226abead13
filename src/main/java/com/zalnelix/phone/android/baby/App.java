package com.zalnelix.phone.android.baby;

import android.app.Activity;

/**
 * Lifecycle companion of one BaseActivity screen: it knows whether its screen is in the
 * foreground and lets go of it on shutdown.
 */
public class App {
	private Activity activity;
	private boolean resumed = false;

	public App(Activity activity) {
		this.activity = activity;
	}

	public void onResume() {
		resumed = true;
	}

	public void onPause() {
		resumed = false;
	}

	public void shutdown() {
		resumed = false;
		activity = null;
	}
}
