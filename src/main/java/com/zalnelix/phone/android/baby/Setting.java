/*
 * Builds its preference screen from R.xml.setting; the framework saves each change to the app's
 * default shared preferences.
 */
package com.zalnelix.phone.android.baby;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 设置：自动检查新版本（setting_auto_version_check）与列表图片（setting_open_listimg），默认都打开。
 */
public class Setting extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
	}
}
