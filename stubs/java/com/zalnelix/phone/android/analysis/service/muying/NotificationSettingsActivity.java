// Part of the push client stand-in: the push on/off setting that GlobalUtil reads.
package com.zalnelix.phone.android.analysis.service.muying;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class NotificationSettingsActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences prefs = getSharedPreferences(ServiceManager.PREFS, MODE_PRIVATE);
		CheckBox box = new CheckBox(this);
		box.setText("接收推送通知");
		box.setChecked(prefs.getBoolean(ServiceManager.NOTIFICATION_ENABLED, true));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				prefs.edit().putBoolean(ServiceManager.NOTIFICATION_ENABLED, checked).commit();
			}
		});
		setContentView(box);
	}
}
