/*
 * Builds a two-level category screen from data fetched in the background. onCreate reads the
 * intent extras, opens a FavoriteUniversity store for favtype, picks up the shared image cache,
 * starts AsyncGetShareCateTask and wires the back button. When the task returns a non-empty result
 * it is kept in classify, and initView adds a header row for each first-level entry. Each header
 * is followed by rows of up to three second-level labels split from that entry's "--"-joined type
 * string, and tapping a label opens ShareGridView. Two further tasks either write the cached
 * images to files and add a favorite, or delete those files and the favorite, with the progress
 * dialog shown meanwhile.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.common.ActivityTracker;
import com.zalnelix.phone.android.analysis.service.muying.ServiceManager;
import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.baby.bean.Festival;
import com.zalnelix.phone.android.baby.util.AsyncImageViewLoader;
import com.zalnelix.phone.android.baby.util.FavoriteUniversity;
import com.zalnelix.phone.android.baby.util.FileHelper;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.util.GlobalUtils;
import com.zalnelix.phone.android.baby.util.MyActivityManager;
import com.zalnelix.phone.android.baby.util.MySQLiteOpenHelper;
import com.zalnelix.phone.android.baby.util.QueryUtil;
import com.zalnelix.phone.android.baby.util.UserUtils;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Clothe Share Cate Detail
 *
 */
public class ClotheShareCateDetail extends Activity {
	public static final String TAG = "ClotheShareCateDetail";
	public static final String URL_BASE = "http://phone.app-portal.example/";
	public static final String FAVOR_PRE = URL_BASE+"forum.php?mod=favorite";
	public static final String FAVOR_PRE_LOGIN = URL_BASE+"b_s";
	public static final String REPLY_PRE = URL_BASE+"b_h";
	public static final String QUOTE_PRE = URL_BASE+"b_y";
	public static final int LOGINDIALOG = 1;
	public static final int REGDIALOG = 2;
	public static final int LOGINPROGRESSDIALOG = 3;
	public static final int REGPROGRESSDIALOG = 4;

	private String atype = null;
	private String cateName;
	private String name_tmp;
	private String name2;

	private String id;
	private int start = 0;
	private int rows = 10;

	private EditText login_pass;
	private EditText login_user;
	private WebView mWebView;
	private EditText reg_email;
	private EditText reg_pass;
	private EditText reg_repeat_pass;
	private EditText reg_user;
	private String sss;
	private String ssss;
	private LinearLayout tab1;
	private LinearLayout tab2;
	private LinearLayout tab3;
	private LinearLayout tab4;
	private LinearLayout tab5;

	// 页面化数据
	ColonelInfo productClass = null;
	LinearLayout info_linearLayout_list = null;
	RelativeLayout detail_relativeLayout_list = null;
	RelativeLayout load_relativeLayout = null;
	ImageView info_imageView = null;
	ImageView detail_imageView = null;
	ImageView back_imageView = null;

	TextView title_textView = null;
	TextView type_textView = null;
	TextView fea_textView = null;
	TextView add_textView = null;
	TextView tel_textView = null;
	TextView web_textView = null;
	TextView email_textView = null;
	TextView detail_textView = null;
	private ImageView fav_top_imageView = null;

	Button fav_button = null;
	Button score_button = null;

	boolean infoshow = true;
	boolean detailshow = false;
	boolean isfavorite = false;
	/**
	 * Favorites store built for favtype; its getTable() also names the folder the file tasks use,
	 * and onDestroy closes it.
	 */
	private FavoriteUniversity ft;
	private String favtype = null;

	// 图片异步加载
	private AsyncImageViewLoader asyncImage = null;
	private HashMap<String, SoftReference<Bitmap>> images = null;
	/**
	 * Shared list taken from GlobalCache; AsyncSaveFileTask writes each entry to a file named by
	 * its index, and onDestroy frees the bitmaps through GlobalUtils.
	 */
	private ArrayList<SoftReference<Bitmap>> imageCache = null;
	// 进度条
	private ProgressDialog loadingBar = null;
	private LinearLayout share_linearLayout = null;

	private QueryUtil queryutil = null;
	private ColonelInfoAndNum classify = null;
	private ColonelInfoAndNum classify_second = null;
	private ColonelInfo postlinfo;
	
	private MyActivityManager activityManager;

	private UserUtils userutil;

	private GlobalUtils globalUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clothe_share_cate_detail);

		loadingBar = new ProgressDialog(this);
		loadingBar.setMessage("请稍候");

		queryutil = QueryUtil.getInstance(this);
		globalUtils = GlobalUtils.getGlobalUtils();

		// Must run before FavoriteUniversity is built, because it is what sets favtype; otherwise
		// the store would get null.
		getIntentInfo();

		ft = new FavoriteUniversity(this, favtype);
		initCache();
		// The task only fetches; initView runs from its onPostExecute, so the category list stays
		// empty until data arrives or a toast reports none.
		new AsyncGetShareCateTask().execute();
		initButton();
	}

	private void initCache() {
		imageCache = GlobalCache.getInstance().getViewImageCache();
	}

	/**
	 * Extras are read in order inside one try, so an exception is logged and leaves that field and
	 * every later one at its old value (null on first use), for example when "universityClass"
	 * holds an object that is not a ColonelInfo.
	 */
	private void getIntentInfo() {
		try {
			// 拿到Extra
			Intent gintent = getIntent();
			favtype = gintent.getStringExtra("favtype");
			atype = gintent.getStringExtra("type");
			name_tmp = gintent.getStringExtra("name");
			name2 = gintent.getStringExtra("name2");
			id = gintent.getStringExtra("id");
			postlinfo = (ColonelInfo) gintent.getSerializableExtra("universityClass");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Requires classify to be set with a non-null colonellist; it runs on the UI thread from
	 * onPostExecute and appends every view to linearLayout2.
	 */
	private void initView() {
		/*********** 初始化数据给textview ***********/

		int classify_num = classify.colonellist.length;
		LinearLayout linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);

		for (int i = 0; i < classify_num; i++) {
			// 一级商品目录
			final LinearLayout classify_linearLayout = new LinearLayout(this);
			LayoutParams para = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			para.setMargins(10, 0, 10, 0);
			classify_linearLayout.setGravity(Gravity.RIGHT);
			classify_linearLayout
					.setBackgroundResource(R.drawable.half_rect_round);
			classify_linearLayout.setLayoutParams(para);

			TextView classify_textView = new TextView(this);
			classify_textView.setText(classify.colonellist[i].title);
			String one_name = classify.colonellist[i].title;
			LayoutParams text_para = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			text_para.setMargins(5, 5, 10, 5);
			classify_textView.setLayoutParams(text_para);
			classify_textView.setTextSize(16);
			classify_textView.setTextColor(Color.WHITE);
			classify_linearLayout.addView(classify_textView);
			linearLayout2.addView(classify_linearLayout);

			// 二级商品目录

			String[] second_split = classify.colonellist[i].type.split("--");
			// j only advances inside the inner loop, and k caps each row at three labels. With
			// four labels, the first pass fills a row with indexes 0 to 2 and the second pass a
			// row with index 3, after which j equals len and both loops stop.
			for (int j = 0, len = second_split.length, k = 3; j < len;) {

			

				LinearLayout classify_second_linearLayout = new LinearLayout(this);
				LayoutParams classify_second_para = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
				classify_second_para.setMargins(10, 0, 10, -10);
				classify_second_linearLayout.setBackgroundResource(R.color.zhongfen);
				classify_second_linearLayout.setLayoutParams(classify_second_para);

				for (int n = 0; n < k && j + 1 <= len; n++) {
					TextView classify_second_textView = new TextView(this);
					classify_second_textView.setText(second_split[j]);
					// The tag joins the first-level title and the label with "--". The click
					// handler takes split[1], which is the label only when the title itself
					// contains no "--".
					classify_second_textView.setTag(one_name+"--"+second_split[j]);
					j++;
					// 设置样式
					classify_second_textView.setTextSize(15);
					classify_second_textView.setTextColor(getResources()
							.getColor(R.color.title_text));
					LayoutParams text_second_para = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					text_second_para.setMargins(30, 10, 0, 10);
					classify_second_textView.setLayoutParams(text_second_para);
					classify_second_linearLayout .addView(classify_second_textView);
				
					
					//给文字建立的响应
					classify_second_textView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String s_tmp = (String)v.getTag();
							if(s_tmp!=null)
							{
								String[] split = s_tmp.split("--");
								Intent intent = new Intent();
								intent.setClass(ClotheShareCateDetail.this, ShareGridView.class);
								intent.putExtra("second_classify", split[1]);
								startActivity(intent);
								// Finishing removes this screen, so going back from ShareGridView
								// skips it.
								ClotheShareCateDetail.this.finish();
							}
							
						}
					});

				}
				// 二级分类展示
				linearLayout2.addView(classify_second_linearLayout);
			}

		}

	}
	/**
	 * Adds a random offset below 0xFEFF01 to 0xFF0000FF. The low 24 bits then stay at or below
	 * 0xFEFFFF and the alpha remains 0xFF. For example, nextDouble 0.5 gives offset 0x7F7F80 and
	 * color 0xFF7F807F. Seeding with the current time means calls within the same millisecond give
	 * the same color.
	 */
	private void randomColorAndSize(TextView text) {
		Random random = new Random(System.currentTimeMillis());
		int colorMin = 0xFF0000FF;
		text.setTextColor(colorMin + (int) (0xFEFF01 * random.nextDouble()));
	}

	/**
	 * 初始化所有按钮事件
	 */
	private void initButton() {
		back_imageView = (ImageView) findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 设置图片
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
		});
	}

	/***
	 * 异步下载json
	 */
	class AsyncGetShareCateTask extends
			AsyncTask<String, Integer, ColonelInfoAndNum> {
		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			// Runs on a worker thread; the returned object is only touched in onPostExecute on the
			// UI thread.
			return queryutil.queryColonelList(0, 0, "shareClassified", cateName,  null, null, null);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			super.onPostExecute(result);
			// 判断是否为空
			if (result != null) {
				// A null result and an empty result show the same toast and leave classify
				// untouched, so initView is not called.
				if (!result.empty) {
					classify = result;
					initView();

				} else {
					Toast.makeText(ClotheShareCateDetail.this, "没有更多结果",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(ClotheShareCateDetail.this, "没有更多结果",
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids not listed, so all selections count as
		// handled here.
		switch (item.getItemId()) {
		case R.id.setting_menu:
			Intent intent = new Intent(this, Setting.class);
			startActivity(intent);
			break;
		case R.id.quit_menu:
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("确定退出？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Finishes only this activity, not the rest of the task's
									// stack.
									finish();
								}
							}).setNegativeButton("取消", null).show();
			break;
		case R.id.push_menu:
			ServiceManager.viewNotificationSettings(this);
			break;
		}
		return true;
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
		// The analytics and tracker calls are paired with the ones in onPause so each visible
		// session is opened and closed.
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
		// Releases the favorites database and the shared bitmaps after the activity is torn down.
		ft.closeDB();
		globalUtils.freeArrayListBitmap(imageCache);
	}

	/***
	 * 异步保存到本地SD
	 */
	class AsyncSaveFileTask extends AsyncTask<String, Integer, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(String... params) {
			// params[0] is the favorite id; files go under the folder ft.getTable() plus "/" plus
			// that id.
			String id = params[0];
			FileHelper file_helper = new FileHelper(ClotheShareCateDetail.this);
			for (int i = 0; i < imageCache.size(); i++) {
				// Each bitmap is written as a file named "0", "1" and so on. An IOException on one
				// file is printed and the loop carries on with the next.
				try {
					file_helper.createSDFile(ft.getTable() + "/" + id, "" + i, imageCache.get(i).get());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			if (loadingBar.isShowing()) {
				loadingBar.dismiss();
			}
			// 执行存入数据库操作
			Festival ff = new Festival();
			ff.type = postlinfo.type;
			ff.type1 = postlinfo.type1;
			ff.title = postlinfo.title;
			ff.content = postlinfo.content;
			ff.mix = postlinfo.mix;
			ff.id = postlinfo.id;
			// On success the button and top icon switch to the remove-favorite state; on failure
			// only a retry toast appears and the files already written stay.
			if (ft.addFavorite(ff)) {
				fav_button.setText("取消收藏");
				fav_top_imageView.setImageResource(R.drawable.btndelfavor_sel);
				Toast.makeText(ClotheShareCateDetail.this, "收藏成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ClotheShareCateDetail.this, "收藏失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the background work starts; onPostExecute dismisses it only if it is
			// still showing.
			loadingBar.show();
		}
	}

	/***
	 * 异步删除文件
	 */
	class AsyncDeleteFileTask extends AsyncTask<String, Integer, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(String... params) {
			String id = params[0];
			FileHelper file_helper = new FileHelper(ClotheShareCateDetail.this);
			// Removes everything stored under the folder for this favorite id before the database
			// row is deleted.
			file_helper.deleteAll(ft.getTable() + "/" + id, "");
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);
			if (loadingBar.isShowing()) {
				loadingBar.dismiss();
			}
			// 执行删除数据库操作
			if (ft.delFavorite(postlinfo.id)) {
				fav_button.setText("添加收藏");
				fav_top_imageView.setImageResource(R.drawable.btnaddfavor_norm);
				Toast.makeText(ClotheShareCateDetail.this, "取消成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ClotheShareCateDetail.this, "取消收藏失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingBar.show();
		}
	}
}
