package com.zalnelix.phone.android.baby;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
