/*
 * Builds the "more" screen: onCreate wires each row of the layout (login, favourites, feedback,
 * recommended apps, about, version check) to a click handler and hides rows that the cached phone
 * rules turn off. Login state comes from the shared UserInfo in GlobalCache. The CallBack built in
 * initCallBack is handed to UserUtils, whose dialogs call it back to relabel the login row. The
 * version row starts AsyncGetAppTask, which looks up a newer app URL off the main thread and then
 * offers a download or shows a toast. The resume and pause hooks report to the analytics agent and
 * ActivityTracker.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.zalnelix.phone.android.analysis.common.ActivityTracker;
import com.zalnelix.phone.android.analysis.common.RecommendAppList;
import com.zalnelix.phone.android.analysis.service.muying.ServiceManager;
import com.zalnelix.phone.android.baby.bean.UserInfo;
import com.zalnelix.phone.android.baby.util.CallBack;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.util.GlobalUtils;
import com.zalnelix.phone.android.baby.util.UserUtils;
import com.mobclick.android.MobclickAgent;

import java.util.HashMap;

/**
 * 更多界面
 * 
 */
public class More extends Activity {
	public static final String TAG = "More";
	private GlobalUtils globalutils = null;
	private TextView aboutus_txt;
	private LinearLayout more_aboutus_detail;
	private RelativeLayout aboutus, myFavorite;
	private ImageView  back_imageView;
	private RelativeLayout feedback;
	/**
	 * Starts true, matching the details panel shown at start, so the first tap on the about row
	 * collapses it.
	 */
	private boolean aboutshown = true;
	@SuppressWarnings("unused")
	private boolean appshown = false;
	private RelativeLayout  more_recommendapp_layout, login;
	private TextView more_appversion, more_login_textview;
	private UserInfo userinfo;
	private CallBack callback;
	private UserUtils userutil;
	/**
	 * Rules read from GlobalCache; a value of "1" under a key hides the matching row in
	 * initRecommendApp and initAbout.
	 */
	private HashMap<String, String> phoneRule = null;
	
	/**
	 * Dialog ids for UserUtils.createDialog; this screen itself asks only for LOGINDIALOG and
	 * LOGOUTDIALOG.
	 */
	public static final int LOGINDIALOG = 1;
	public static final int REGDIALOG = 2;
	public static final int LOGOUTDIALOG = 3;
	public static final int LOGINPROGRESSDIALOG = 4;
	public static final int REGPROGRESSDIALOG = 5;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		globalutils = GlobalUtils.getGlobalUtils();
		userinfo = GlobalCache.getInstance().getUserInfo();
		// 版本号
		more_appversion = (TextView) findViewById(R.id.more_appversion);
		more_appversion.setText(globalutils.getVersion(this));
		
		//本地的隐藏配置
		phoneRule = GlobalCache.getInstance().getPhoneRule();
		// phoneRule is fetched before these calls because initRecommendApp and initAbout call get
		// on it.
		initLogin();
		initFavorite();
		initFeedback();
		initRecommendApp();
		initAbout();
		initButton();
		initCallBack();
		// callback must exist before UserUtils is built, since it is passed to the constructor;
		// the login row's listener reads userutil only on a click, so creating it last is enough.
		userutil = new UserUtils(this, callback);
	}
	
	/**
	 * Relabels the login row when UserUtils reports a result: login and registration both show the
	 * logout text with the user name, read from userinfo when the callback runs, and logout
	 * restores the login/register label.
	 */
	private void initCallBack(){
		callback = new CallBack(){
			@Override
			public void afterLogin() {
				more_login_textview.setText("退出登陆(当前用户："
						+ userinfo.uname + ")");
			}
			@Override
			public void afterLogout() {
				more_login_textview.setText("登陆/注册");
			}
			@Override
			public void afterReg() {
				more_login_textview.setText("退出登陆(当前用户："
						+ userinfo.uname + ")");
			}
			@Override
			public void afterPostMessage(String result) {
			}
		};
	}
	
	private void initLogin(){
		login = (RelativeLayout) findViewById(R.id.more_login_layout);
		more_login_textview = (TextView)findViewById(R.id.more_login_textview);
		// Only the logged-in case is relabelled here; otherwise the row keeps the text from the
		// layout.
		if (userinfo.login) {
			more_login_textview.setText("退出登陆(当前用户：" + userinfo.uname + ")");
		}
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The branch is chosen at click time from userinfo.login, so after a login through
				// the dialog the next click opens the logout dialog.
				if (userinfo.login) {
					userutil.createDialog(LOGOUTDIALOG).show();
				} else {
					userutil.createDialog(LOGINDIALOG).show();
				}
			}
		});
	}

	private void initFavorite() {
		myFavorite = (RelativeLayout) findViewById(R.id.more_favorite_layout);
		myFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(More.this, "baby_favorite");
				Intent intent = new Intent();
				intent.setClass(More.this, BabyFavorite.class);
				startActivity(intent);
			}
		});
	}

	private void initFeedback() {
		feedback = (RelativeLayout) findViewById(R.id.more_feedback_layout);
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(More.this, "baby_feedback");
				UMFeedbackService.openUmengFeedbackSDK(More.this);
			}
		});
	}
	
	private void initRecommendApp(){
		// Asks the feedback SDK to show new replies as an alert dialog; this runs on each onCreate
		// of this screen.
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
		more_recommendapp_layout = (RelativeLayout) findViewById(R.id.more_recommendapp_layout);
		// Calling equals on the literal "1" means a missing key, which gives null, leaves the row
		// visible.
		if ("1".equals(phoneRule.get("隐藏推荐"))) {
			more_recommendapp_layout.setVisibility(View.GONE);
		}
		more_recommendapp_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(More.this, RecommendAppList.class);
				startActivity(intent);
			}

		});
	}
	
	private void initAbout(){
		aboutus_txt = (TextView) findViewById(R.id.aboutus_txt);
		aboutus_txt.setText(R.string.aboutus);
		more_aboutus_detail = (LinearLayout) findViewById(R.id.more_aboutus_detail_layout);
		aboutus = (RelativeLayout) findViewById(R.id.more_aboutus_layout);
		// The arrow is the third child of the about row; the cast needs that child to be an
		// ImageView.
		final ImageView arrow = (ImageView) aboutus.getChildAt(2);
		aboutus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the panel and the arrow together and updates aboutshown, so the
				// two stay in step.
				if (aboutshown) {
					arrow.setImageResource(R.drawable.item_arrow);
					more_aboutus_detail.setVisibility(View.GONE);
					aboutshown = false;
				} else {
					arrow.setImageResource(R.drawable.item_arrow_down);
					more_aboutus_detail.setVisibility(View.VISIBLE);
					aboutshown = true;
				}
			}
		});
		// The row and its details panel are separate views, so both must be hidden.
		if ("1".equals(phoneRule.get("隐藏关于慢乐"))) {
			aboutus.setVisibility(View.GONE);
			more_aboutus_detail.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化返回按键以及监听
	 */
	private void initButton() {
		// 回退事件
		back_imageView = (ImageView) findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
		});
		// 检查新版本
		findViewById(R.id.more_aboutthis_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three params become params[0..2] in doInBackground: the current version, the
				// dialog title and the dialog message.
				new AsyncGetAppTask().execute(globalutils.getVersion(More.this), "发现新版本", "是否下载安装新版本？");
			}
		});
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		// Resume here and pause in onPause are reported to both trackers, so each visible period
		// is paired.
		MobclickAgent.onResume(this);
		ActivityTracker.onResume(this);
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
		ActivityTracker.onPause(this);
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes this activity and returns true, so the default handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, known or not, reaches the return true below, so the selection is always
		// marked handled.
		switch (item.getItemId()) {
		case R.id.setting_menu:
			Intent intent = new Intent(this, Setting.class);
			startActivity(intent);
			break;
			
		case R.id.push_menu:
			ServiceManager.viewNotificationSettings(this);
			break;
			
		case R.id.quit_menu:
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("确定退出？")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Confirming finishes only this activity; the negative button
									// with a null listener just dismisses the dialog.
									finish();
								}
							}).setNegativeButton("取消", null).show();
			break;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;

	}

	/**
	 * The inner, non-static class reaches globalutils and More.this; a new instance is made for
	 * each check because an AsyncTask can execute only once.
	 */
	class AsyncGetAppTask extends AsyncTask<String, Integer, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			// Only the URL lookup is background work; the title and message are passed through so
			// onPostExecute has them with the result.
			String[] result = {
					globalutils.getLatestAppUrl(More.this, params[0]),
					params[1], params[2] };
			return result;
		}

		@Override
		protected void onPostExecute(final String[] result) {
			super.onPostExecute(result);
			// A null URL from getLatestAppUrl means the app is already the newest version; any
			// other value is offered for download.
			if (result[0] == null) {
				// 已经是最新版本
				Toast.makeText(More.this, "已经是最新版本！", Toast.LENGTH_SHORT).show();
			} else {
				// 更新的新版本
				try {
					new AlertDialog.Builder(More.this)
							.setTitle(result[1])
							.setMessage(result[2])
							.setPositiveButton("下载安装",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// The URL is parsed only when the user accepts.
											// ACTION_VIEW hands it to whichever app handles it,
											// and if none does, the ActivityNotFoundException is
											// caught below.
											Uri uri = Uri.parse(result[0]);
											try {
												Intent intent = new Intent(
														Intent.ACTION_VIEW, uri);
												startActivity(intent);
											} catch (ActivityNotFoundException ex) {
												Log.e(TAG, "", ex);
												Toast.makeText(More.this,
														"下载出错，请重试", Toast.LENGTH_SHORT)
														.show();
											}
										}
									})
							.setNegativeButton("下次再说", null).create().show();
				} catch (Exception e) {
					// A failure while building or showing the dialog, such as the screen having
					// closed before the task returned, is only logged.
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}

	}
}
