/*
 * Shows a paged list of topic articles fetched through QueryUtil, loading each page in an
 * AsyncTask and appending it to the contents list that backs an image-loading adapter. onCreate
 * reads the intent extras first, because the title and every query use type, name, name2 and cid;
 * it then sets up the list, the buttons and queryutil, and starts the first page load. Reaching
 * the last row while scrolling starts another load only when the loading flag is false;
 * onPreExecute sets the flag and onPostExecute clears it. Tapping a row opens BabyTopicDetail with
 * that row's ColonelInfo.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.common.ActivityTracker;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.analysis.service.muying.ServiceManager;
import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.baby.bean.UserInfo;
import com.zalnelix.phone.android.baby.util.AsyncListViewImageLoaderAdapter;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.util.GlobalUtils;
import com.zalnelix.phone.android.baby.util.QueryUtil;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class BabyTopicArticleList extends Activity {
	public static final String TAG = "BabyTopicArticleList";
	/**
	 * Offset of the next page to request. It grows by one per appended row, so after a full first
	 * page it is 10.
	 */
	private int start = 0;
	/**
	 * Page size passed to each query.
	 */
	private int rows = 10;
	private QueryUtil queryutil = null;

	private AsyncListViewImageLoaderAdapter adapter = null;
	private ArrayList<HashMap<String, Object>> contents = null;
	private ArrayList<ColonelInfo> colonellist = null;
	private ListView listview = null;
	private View loadingview = null;

	private Button more_button;
	/**
	 * Stops scroll events from starting a second fetch while one is running.
	 */
	private boolean loading = true;

	private boolean iscached = false;
	private String type = null;
	private String cateName;

	/**
	 * Paired by index with rids: the adapter shows the value under each key in the view with the
	 * id at the same position.
	 */
	private final String[] fields = new String[] { "tupian", "mingcheng",
			"summary" };
	private final int[] rids = new int[] { R.id.colonel_imageView,
			R.id.mingcheng_textView, R.id.textView1 };
	private HashMap<String, Object> exr_contents;

	private AutoCompleteTextView searchtextview;
	private Button searchbutton;
	private ImageView back_imageView;
	private ImageView imageView_cancel;
	private String recognizerText = null;
	private Boolean isVoice = true;
	private UserInfo userinfo;
	private String name2 = null;
	private String cid = null;
	private HashMap<String, SoftReference<Bitmap>> imageCache = null;
	private GlobalUtils globalUtils;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.universityclass);
		globalUtils = GlobalUtils.getGlobalUtils();
		MobclickAgent.onEvent(this,"baby_topic_list");
		userinfo = GlobalCache.getInstance().getUserInfo();
		getIntentInfo();
		initCache();
		initListView();
		initButton();
		// Must be assigned before the task runs, since doInBackground reads queryutil.
		queryutil = QueryUtil.getInstance(this);

		new AsyncGetColonelListTask().execute();
	}

	private void initCache() {
		contents = new ArrayList<HashMap<String, Object>>();

		imageCache = GlobalCache.getInstance().getListViewImageCache();
		loading = false;
	}

	private void initListView() {
		start = 0;
		LinearLayout search_layout = (LinearLayout) this
				.findViewById(R.id.search_layout);
		search_layout.setVisibility(View.GONE);
		TextView colonellist_title = (TextView) this
				.findViewById(R.id.colonellist_title);
		// name2 takes precedence over name for the title when the caller supplied it.
		if (name2 != null)
			colonellist_title.setText(name2);
		else
			colonellist_title.setText(cateName);
		adapter = new AsyncListViewImageLoaderAdapter(this, contents,
				R.layout.topic_article_list_item, fields, rids);

		listview = (ListView) this.findViewById(R.id.colonellist_list);
		loadingview = LayoutInflater.from(this).inflate(R.layout.loading, null);
		// The footer holds the loading indicator and the more button. It is added before
		// setAdapter, which older ListView versions require.
		listview.addFooterView(loadingview);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				try {
					Intent intent = new Intent();
					intent.setClass(BabyTopicArticleList.this,
							BabyTopicDetail.class);
					intent.putExtra("type", type);
					// Rows are the maps built in onPostExecute, whose "class" key holds the
					// ColonelInfo used for both the event and the extras.
					HashMap<String, Object> item = (HashMap<String, Object>) parent
							.getItemAtPosition(position);

					// Any exception here or below is only logged, so a failure skips opening the
					// detail page.
					EventHook.getInstance(BabyTopicArticleList.this)
							.sendEventMsg(
									"母婴专题详细页",
									userinfo.uid,
									((ColonelInfo) item.get("class")).cosmetics_name);

					intent.putExtra("favtype", "topicDetail");
					intent.putExtra("type", type);
					intent.putExtra("name",
							((ColonelInfo) item.get("class")).cosmetics_name);
					intent.putExtra("universityClass",
							(ColonelInfo) item.get("class"));

					startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}

			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so this holds when the footer row is visible. It
				// is checked only on scroll state changes, not on every scroll frame.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& !loading) {
					new AsyncGetColonelListTask().execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void initButton() {
		// The more button lives inside the footer, which is why it is looked up in loadingview.
		more_button = (Button) loadingview
				.findViewById(R.id.loading_more_button);
		back_imageView = (ImageView) this.findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the pressed image and then closes this activity.
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
		});
		imageView_cancel = (ImageView) this.findViewById(R.id.imageView_cancel);
		imageView_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchtextview.clearComposingText();
				searchtextview.setText("");
				searchtextview.clearFocus();
				searchbutton.setBackgroundResource(R.drawable.icon_isr_demo);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						searchtextview.getWindowToken(), 0);
				isVoice = true;
			}
		});
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Returns true for every item, including ids not handled here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.setting_menu:
			Intent setting = new Intent(this, Setting.class);
			startActivity(setting);
			break;
		case R.id.push_menu:
			ServiceManager.viewNotificationSettings(this);
			break;
		case R.id.quit_menu:
			// Quit asks for confirmation and then finishes only this activity.
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					}).setNegativeButton("取消", null).show();
			break;
		}
		return true;
	}

	/**
	 * Missing extras leave the fields null. Exceptions are logged rather than stopping onCreate.
	 */
	private void getIntentInfo() {
		try {
			Intent gintent = this.getIntent();
			type = gintent.getStringExtra("type");
			cateName = gintent.getStringExtra("name");
			name2 = gintent.getStringExtra("name2");
			cid = gintent.getStringExtra("cid");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void onStart() {
		Log.i(TAG, "onStart()");
		super.onStart();
	}

	public void onStop() {
		Log.i(TAG, "onStop()");
		super.onStop();
	}

	public void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		// The analytics resume and pause calls are kept in pairs with onPause.
		MobclickAgent.onResume(this);
		ActivityTracker.onResume(this);
	}

	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
		ActivityTracker.onPause(this);
	}

	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
	}

	class AsyncGetColonelListTask extends
			AsyncTask<String, Integer, ColonelInfoAndNum> {
		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			// Requests rows items starting at start, filtered by type, cateName and cid.
			return queryutil.queryColonelList(start, rows, type,
					cateName,cid,null,null);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			super.onPostExecute(result);
			// The loading indicator is hidden whatever the result.
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(
					View.GONE);
			
			if (result != null) {
				if (!result.empty) {
					// Each entry becomes one adapter row keyed by the names in fields, plus
					// "class" for the click handler.
					for (int i = 0; i < result.colonellist.length; i++) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("tupian",
								result.colonellist[i].cosmetics_imgurl);
						item.put("mingcheng",
								result.colonellist[i].cosmetics_name.replace(
										"&gt;", "").replace("&quot;", ""));
						item.put("summary",
								result.colonellist[i].cosmetics_brand);
						item.put("class", result.colonellist[i]);
						contents.add(item);
						// Advancing start per row keeps the next request after the rows already
						// shown. For example, a page of 7 moves start from 10 to 17.
						start++;
					}

					Log.i(TAG, "onPostExecute contents:" + contents.toString());
					adapter.notifyDataSetChanged();
					Log.i(TAG, "onPostExecute start: " + start);
				} else {
					// An empty result and a null result show the same toast. start stays
					// unchanged, so the next scroll to the end asks for the same offset again.
					Toast.makeText(BabyTopicArticleList.this, "没有更多结果",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(BabyTopicArticleList.this, "没有更多结果",
						Toast.LENGTH_SHORT).show();
			}
			// Cleared last, after the rows are added, so a new load can only begin once this page
			// is in place.
			loading = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before doInBackground runs, so scroll events during the fetch
			// cannot start another task.
			loading = true;
			more_button.setVisibility(View.GONE);
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(
					View.VISIBLE);

		}
	}
}
