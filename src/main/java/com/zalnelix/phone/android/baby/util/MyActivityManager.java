package com.zalnelix.phone.android.baby.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that register themselves, so that they can be finished together.
 */
public class MyActivityManager {
	private static MyActivityManager instance;
	private final List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public List<Activity> getActivityList() {
		return activityList;
	}
}
