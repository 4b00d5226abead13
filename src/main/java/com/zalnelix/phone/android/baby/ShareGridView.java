/*
 * Lays out share pictures in three columns inside a ScrollView and pages through them.
 * getIntentInfo turns the extras into a query type plus an optional second_classify argument. Each
 * AsyncGetShareListTask fetches rows shares from offset start and appends each to contents and
 * shares. It then builds its view at once through addShare and advances start. A finger lift at
 * the bottom of the scroll starts the next task unless one is running. Tapping a picture opens
 * ShareDetail with the query type, the picture URL and a copy of the URL-to-share map.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.common.ActivityTracker;
import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.baby.util.AsyncGridviewImageLoaderAdapter;
import com.zalnelix.phone.android.baby.util.QueryUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 萌妈分享：分享图片的三列瀑布流，滑到底部时加载下一页。The query follows the extras: none gives
 * all shares, "second_classify" a category's shares, and "second_classify" = "search" with
 * "sign" the shares matching that keyword.
 */
public class ShareGridView extends Activity {
	public static final String TAG = "ShareGridView";
	/**
	 * Offset of the next page, raised by one per share added. After three full pages of 10 it is
	 * 30.
	 */
	private int start = 0;
	private int rows = 10;
	/**
	 * True between onPreExecute and onPostExecute, so the touch listener starts no overlapping
	 * fetch.
	 */
	private boolean loading = false;
	private String type = null;
	private String second_classify = null;
	private String sign = null;
	private QueryUtil queryutil = null;
	private AsyncGridviewImageLoaderAdapter adapter = null;
	private ArrayList<HashMap<String, Object>> contents = new ArrayList<HashMap<String, Object>>();
	// image URL -> share, for ShareDetail
	private HashMap<String, Object> shares = new HashMap<String, Object>();
	/**
	 * The column container whose height is compared with the scroll position to detect the bottom.
	 */
	private LinearLayout llCcasecade;
	private LinearLayout load_linearLayout;
	private ImageView back_imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_gridview);
		queryutil = QueryUtil.getInstance(this);
		getIntentInfo();
		initCasecade();
		initButton();
		new AsyncGetShareListTask().execute();
	}

	private void getIntentInfo() {
		sign = getIntent().getStringExtra("sign");
		second_classify = getIntent().getStringExtra("second_classify");
		TextView title = (TextView) findViewById(R.id.colonellist_title);
		// No extra lists all shares, "search" uses the keyword in sign, and any other value names
		// a category.
		if (second_classify == null) {
			type = "shareView";
			title.setText("萌妈分享");
		} else if ("search".equals(second_classify)) {
			// get_share_search carries the keyword in the second_classify argument
			type = "get_share_search";
			second_classify = sign;
			// A search shows its keyword as the title.
			title.setText(sign);
		} else {
			type = "shareSecond";
			title.setText(second_classify);
		}
	}

	private void initCasecade() {
		llCcasecade = (LinearLayout) findViewById(R.id.llCcasecade);
		load_linearLayout = (LinearLayout) findViewById(R.id.load_linearLayout);
		// Each column is a third of the screen width; a 720 px wide screen gives 240 px columns.
		int casecadeWidth = getResources().getDisplayMetrics().widthPixels / 3;
		adapter = new AsyncGridviewImageLoaderAdapter(this, contents, R.layout.share_gridview_item,
				new String[] { "imgurl" }, new int[] { R.id.itemImage }, llCcasecade,
				(LinearLayout) findViewById(R.id.casecade1), (LinearLayout) findViewById(R.id.casecade2),
				(LinearLayout) findViewById(R.id.casecade3), casecadeWidth);
		// The column container's direct parent must be the ScrollView, or this cast fails.
		final ScrollView scrollView = (ScrollView) llCcasecade.getParent();
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 滑到底部时加载下一页
				if (event.getAction() == MotionEvent.ACTION_UP && !loading
						&& scrollView.getScrollY() + scrollView.getHeight() >= llCcasecade.getHeight()) {
					new AsyncGetShareListTask().execute();
				}
				// Returning false leaves the touch to the ScrollView, so it still scrolls. The
				// bottom test reads, for example, 1200 scrolled plus 800 visible against 2000 of
				// content.
				return false;
			}
		});
	}

	private void initButton() {
		back_imageView = (ImageView) findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
		});
		((Button) findViewById(R.id.fenlei_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ShareGridView.this, ClotheShareCateDetail.class));
			}
		});
		((Button) findViewById(R.id.sousuo_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareGridView.this, SearchAcitivty.class);
				intent.putExtra("keyword", sign);
				startActivity(intent);
			}
		});
	}

	/**
	 * Places the share at this position in the next of the three columns and opens ShareDetail
	 * when its picture is tapped.
	 */
	private void addShare(int position) {
		View view = adapter.getView(position, null, llCcasecade);
		// The URL is captured per share so each picture opens its own entry in ShareDetail.
		final String url = (String) contents.get(position).get("imgurl");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShareGridView.this, ShareDetail.class);
				intent.putExtra("type", type);
				intent.putExtra("name", url);
				// A fresh HashMap is built at tap time, so the extra holds the shares listed so
				// far.
				intent.putExtra("class", new HashMap<String, Object>(shares));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		ActivityTracker.onPause(this);
	}

	class AsyncGetShareListTask extends AsyncTask<String, Integer, ColonelInfoAndNum> {
		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			// second_classify is null for all shares, a category name, or the search keyword.
			return queryutil.queryColonelList(start, rows, type, null, null, null, second_classify);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			super.onPostExecute(result);
			load_linearLayout.setVisibility(View.GONE);
			if (result != null) {
				for (int i = 0; i < result.colonellist.length; i++) {
					ColonelInfo share = result.colonellist[i];
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("imgurl", share.imgurl);
					item.put("class", share);
					contents.add(item);
					// Shares are keyed by image URL; a repeated URL replaces the earlier entry
					// here, while contents keeps both.
					shares.put(share.imgurl, share);
					// Passing the last index adds the share's view as soon as its row exists.
					addShare(contents.size() - 1);
					// Counted per share received, so a short page advances start by fewer than
					// rows.
					start++;
				}
				Log.i(TAG, "onPostExecute start: " + start);
			} else {
				// On a null result start is unchanged, so the next bottom swipe retries the same
				// offset.
				Toast.makeText(ShareGridView.this, "没有更多结果", Toast.LENGTH_SHORT).show();
			}
			loading = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the background query starts, on the UI thread.
			loading = true;
			load_linearLayout.setVisibility(View.VISIBLE);
		}
	}
}
