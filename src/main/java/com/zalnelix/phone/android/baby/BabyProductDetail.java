/*
 * Shows one product passed in the intent, its star rating, and a list of comments that grows a
 * page at a time. onCreate builds the callback before UserUtils, then fills the header and sets up
 * the list, and starts the first AsyncGetCommentListTask. Each task asks QueryUtil for up to rows
 * comments from offset start, appends what comes back, and advances start by that count. Scrolling
 * to the footer starts the next task unless one is running. A posted comment reaches
 * afterPostMessage, which runs one more task from the current start.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.common.ActivityTracker;
import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.baby.bean.UserInfo;
import com.zalnelix.phone.android.baby.util.AsyncImageProductLoader;
import com.zalnelix.phone.android.baby.util.CallBack;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.util.QueryUtil;
import com.zalnelix.phone.android.baby.util.StringUtil;
import com.zalnelix.phone.android.baby.util.UserUtils;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品详情：the product it was given (extra "productClass") and its comments, paged at the footer.
 * The comment button asks for a login first when nobody is logged in.
 */
public class BabyProductDetail extends Activity {
	public final static String TAG = "BabyProductDetail";
	/**
	 * Offset of the next page, raised by one per comment appended. After two full pages of 10 it
	 * is 20.
	 */
	private int start = 0;
	private int rows = 10;
	/**
	 * True from onPreExecute until onPostExecute ends, so the scroll listener doesn't start a
	 * second fetch meanwhile.
	 */
	private boolean loading = false;
	private QueryUtil queryutil = null;
	private ColonelInfo productClass = null;
	private UserInfo userinfo = null;
	private UserUtils userutil = null;
	private CallBack callback;
	private ArrayList<HashMap<String, Object>> contents = new ArrayList<HashMap<String, Object>>();
	private final String[] fields = { "name", "comment", "time" };
	private final int[] rids = { R.id.mingcheng_textView, R.id.pinpai_textView, R.id.post_time_textView };
	private SimpleAdapter listAdapter = null;
	private View loadingview = null;
	private ImageView back_imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_product_detail);
		// The cached user object is shared; the comment button writes the product id into it.
		userinfo = GlobalCache.getInstance().getUserInfo();
		queryutil = QueryUtil.getInstance(this);
		productClass = (ColonelInfo) getIntent().getSerializableExtra("productClass");
		// The callback must exist before UserUtils keeps it.
		initCallBack();
		userutil = new UserUtils(this, callback);
		initView();
		initRatingBar();
		initListView();
		initButton();
		new AsyncGetCommentListTask().execute();
	}

	private void initView() {
		((TextView) findViewById(R.id.colonellist_title)).setText(productClass.name);
		((TextView) findViewById(R.id.name_textView)).setText(productClass.name);
		((TextView) findViewById(R.id.pinpai_textView)).setText(productClass.brand);
		((TextView) findViewById(R.id.jiage_textView)).setText(productClass.price);
		((TextView) findViewById(R.id.nianling_textView)).setText(productClass.age);
		((TextView) findViewById(R.id.detail_textView)).setText(productClass.content);
		final ImageView picture = (ImageView) findViewById(R.id.imageView1);
		new AsyncImageProductLoader().loadDrawable(productClass.picurl, new AsyncImageProductLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				picture.setImageBitmap(bitmap);
			}
		});
	}

	private void initRatingBar() {
		// The grade is a score out of 100; every 20 make one star, so 70 gives 3.5.
		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratebar1);
		ratingBar.setRating(Integer.parseInt(productClass.cosmetics_grade) / 20f);
	}

	private void initCallBack() {
		callback = new CallBack() {
			@Override
			public void afterLogin() {
				// After a login started from the comment button, the comment dialog opens straight
				// away.
				userutil.createDialog(UserUtils.POSTMESSAGEDIALOG).show();
			}

			@Override
			public void afterLogout() {
			}

			@Override
			public void afterReg() {
				// A new registration likewise goes straight on to the comment dialog.
				userutil.createDialog(UserUtils.POSTMESSAGEDIALOG).show();
			}

			@Override
			public void afterPostMessage(String result) {
				// "0" means the comment was stored; the list then fetches on from its end.
				if ("0".equals(result)) {
					Toast.makeText(BabyProductDetail.this, "评论成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(BabyProductDetail.this, "您已评论过此商品，请不要重复评论", Toast.LENGTH_SHORT).show();
				}
				new AsyncGetCommentListTask().execute();
			}
		};
	}

	private void initListView() {
		// The footer shows a loading indicator; its "more" button is hidden because paging is
		// driven by scrolling.
		loadingview = LayoutInflater.from(this).inflate(R.layout.loading, null);
		((Button) loadingview.findViewById(R.id.loading_more_button)).setVisibility(View.GONE);
		listAdapter = new SimpleAdapter(this, contents, R.layout.comment_list_item, fields, rids);
		ListView listview = (ListView) findViewById(R.id.colonellist_list);
		// The footer is added before setAdapter, which older Android releases require.
		listview.addFooterView(loadingview);
		// A transparent cache colour hint keeps the list background from flashing a solid colour
		// while scrolling.
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setAdapter(listAdapter);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so reaching the footer is the trigger. With 10
				// comments the count is 11, and last visible position 10 starts a fetch when the
				// scroll state changes.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !loading) {
					new AsyncGetCommentListTask().execute();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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
		findViewById(R.id.comment_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 评论的商品；未登录时先登录，登录后再打开评论框
				userinfo.pid = productClass.id;
				if (userinfo.login) {
					userutil.createDialog(UserUtils.POSTMESSAGEDIALOG).show();
				} else {
					userutil.createDialog(UserUtils.LOGINDIALOG).show();
				}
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

	class AsyncGetCommentListTask extends AsyncTask<String, Integer, ColonelInfoAndNum> {
		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			// The next page of the "commentList" query, from start, for this product's
			// cosmetics_name and id.
			return queryutil.queryColonelList(start, rows, "commentList", productClass.cosmetics_name, productClass.id,
					null, null);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			super.onPostExecute(result);
			// The loading indicator is hidden whether or not anything came back.
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.GONE);
			// On a null result start stays the same, so the next scroll asks for the same offset
			// again.
			if (result != null) {
				for (int i = 0; i < result.colonellist.length; i++) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put(fields[0], result.colonellist[i].user);
					// Comment text arrives with "&nbsp;" entities, which are stripped before
					// display.
					item.put(fields[1], result.colonellist[i].comment.replace("&nbsp;", ""));
					// buytime holds the comment's timestamp, shown as a date.
					item.put(fields[2], StringUtil.timeStamp2Date(result.colonellist[i].buytime, "yyyy-MM-dd"));
					// The full comment object is kept under "class", though only the three fields
					// are displayed.
					item.put("class", result.colonellist[i]);
					contents.add(item);
					start++;
				}
				Log.i(TAG, "onPostExecute start: " + start);
				listAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(BabyProductDetail.this, "没有更多结果", Toast.LENGTH_SHORT).show();
			}
			// Cleared only after the rows are added, so a scroll during the update starts no
			// second fetch.
			loading = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the task's background work begins, on the UI thread, closing the window
			// for a duplicate start.
			loading = true;
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.VISIBLE);
		}
	}
}
