/*
 * Abstract base screen that builds a shared frame: a title bar, a notification bar and the content
 * view each subclass supplies through createContentView. Lifecycle calls are forwarded to the
 * analytics agent, ActivityTracker and a per-activity App helper, which is shut down in onDestroy.
 * The notification bar can show a message with an optional icon and progress spinner and hides
 * itself after a delay through updateHandler.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.common.ActivityTracker;
import com.mobclick.android.MobclickAgent;

public abstract class BaseActivity extends Activity {
	protected RelativeLayout titleWrapper;
	protected LinearLayout notificationView;
	protected App mApp;

	private boolean isShowNotify = false;
	protected Animation notifyShowAnim;
	protected Animation notifyHideAnim;

	/**
	 * The Handler is created here, tied to the looper of the thread that builds the activity, so
	 * hideNotificationTask runs on that thread.
	 */
	public BaseActivity() {
		super();
		titleWrapper = null;
		notificationView = null;
		notifyShowAnim = null;
		notifyHideAnim = null;
		updateHandler = new Handler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// A new App helper is made for each onCreate and is shut down in onDestroy.
		mApp = new App(this);

		if (isDebug()) {
			Log.d(getClass().getSimpleName(), getClass().getCanonicalName()
					+ " created.");
		}

		// The base layout holds the title, the screen's own content and the notification bar.
		setContentView(R.layout.share_base);
		titleWrapper = (RelativeLayout) findViewById(R.id.base_title);
		notificationView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.share_base_notification, null);
		((ViewGroup) findViewById(R.id.base_notification)).addView(notificationView);
		((ViewGroup) findViewById(R.id.base_content)).addView(createContentView());
		notificationView.setFocusable(true);
		notificationView.setFocusableInTouchMode(true);
		notificationView.setClickable(true);

		notifyShowAnim = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		notifyHideAnim = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
	}

	/**
	 * rid above 0 shows that icon, otherwise the icon is hidden; delayMillis of -1 keeps the bar
	 * shown, and any other value cancels a pending auto-hide and schedules a new one, so the
	 * latest call's delay wins.
	 */
	public void showNotification(CharSequence msg, int rid,
			boolean showProgress, int delayMillis) {
		isShowNotify = true;
		ProgressBar pb = (ProgressBar) notificationView
				.findViewById(R.id.base_notify_progressbar);
		ImageView icon = (ImageView) notificationView
				.findViewById(R.id.base_notify_icon);
		if (rid > 0) {
			icon.setImageResource(rid);
			icon.setVisibility(View.VISIBLE);
		} else {
			icon.setVisibility(View.GONE);
		}

		TextView message = (TextView) notificationView
				.findViewById(R.id.base_notify_message);
		message.setText(msg);

		if (showProgress) {
			pb.setVisibility(View.VISIBLE);
		} else {
			pb.setVisibility(View.GONE);
		}

		// The fade-in runs only when the bar was hidden, so repeated calls change the text without
		// fading again.
		if (notificationView.getVisibility() != View.VISIBLE) {
			notificationView.setVisibility(View.VISIBLE);
			if (notifyShowAnim != null) {
				notificationView.startAnimation(notifyShowAnim);
			}
		}

		if (delayMillis != -1) {
			updateHandler.removeCallbacks(hideNotificationTask);
			updateHandler.postDelayed(hideNotificationTask, delayMillis);
		}
	}

	/**
	 * Passes -1 so no new auto-hide is scheduled; a hide scheduled by an earlier call is not
	 * cancelled and can still fire.
	 */
	public void showProgressNotification(CharSequence msg) {
		showNotification(msg, 0, true, -1);
	}

	/**
	 * Visibility is set to GONE before the fade-out animation is started.
	 */
	public void hideNotification() {
		if (notificationView.getVisibility() != View.GONE) {
			notificationView.setVisibility(View.GONE);
			if (notifyHideAnim != null) {
				notificationView.startAnimation(notifyHideAnim);
			}
		}
		isShowNotify = false;
	}

	public void hideTitle() {
		if (titleWrapper != null) {
			titleWrapper.setVisibility(View.GONE);
		}
	}

	public void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onResume(this);
		mApp.onResume();

		if (isDebug()) {
			Log.d(getClass().getSimpleName(), getClass().getCanonicalName()
					+ " resumed.");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		ActivityTracker.onPause(this);
		mApp.onPause();

		if (isDebug()) {
			Log.d(getClass().getSimpleName(), getClass().getCanonicalName()
					+ " paused.");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApp.shutdown();
	}

	protected boolean isDebug() {
		return BuildConfig.DEBUG;
	}

	/**
	 * T is inferred at the call site without a check, so asking for the wrong view type fails with
	 * ClassCastException where the result is used.
	 */
	public <T extends View> T getViewByTag(View view, Object tag) {
		return view.findViewWithTag(tag);
	}

	public <T extends View> T getViewById(int resid) {
		return findViewById(resid);
	}

	public <T extends View> T getViewById(View view, int resid) {
		return view.findViewById(resid);
	}

	public abstract View createContentView();

	/**
	 * The same Runnable instance is both posted and removed, which is what lets removeCallbacks
	 * cancel an earlier scheduled hide.
	 */
	private Runnable hideNotificationTask = new Runnable() {
		@Override
		public void run() {
			hideNotification();
		}
	};
	protected Handler updateHandler;
}
