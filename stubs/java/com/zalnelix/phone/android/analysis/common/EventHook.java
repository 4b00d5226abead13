// Stand-in for the maker's analytics library (outside this program): records each event in the
// log (tag EventHook) on a worker thread; any value may be null.
package com.zalnelix.phone.android.analysis.common;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventHook {
	private static final String TAG = "EventHook";
	private static final EventHook instance = new EventHook();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	public static EventHook getInstance(Context context) {
		return instance;
	}

	public void sendEventMsg(final String event, final String key, final String value) {
		worker.execute(new Runnable() {
			public void run() {
				Log.i(TAG, event + " " + key + "=" + value);
			}
		});
	}
}
