package com.zalnelix.phone.android.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import replacement.ContentServer;

/**
 * Drives the screens as the app joins them: starts the replacement server, starts a screen,
 * waits for its server work, follows the screen it starts.
 */
public class Screens {
	public static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
		ContentServer.start();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> screen) throws Exception {
		return start(screen, new Intent());
	}

	/** Idles the main looper until the condition holds (the worker threads talk to the server). */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting");
	}

	/** The screen that the given one started last, which must be of the given class. */
	public static Intent started(Activity from, Class<? extends Activity> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the screen that the given one started. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
		return start(screen, started(from, screen));
	}

	/** Tells the list its scrolling stopped, as it does when the user has scrolled. */
	public static void scrollToEnd(AbsListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** What a stand-in recorded under its tag. */
	public static String logged(String tag) {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	/** All text the view shows, one line per TextView. */
	public static String text(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(text(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
