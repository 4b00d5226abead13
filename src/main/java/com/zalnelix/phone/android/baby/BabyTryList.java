/*
 * Shows a paged list of trial products, filtered by a status spinner and a brand spinner, with a
 * keyword search that reopens this screen. onCreate wires the views, starts one background fetch
 * for brand names and another for the first page of products. Each AsyncGetColonelListTask asks
 * for `rows` items starting at `start`, appends them to `contents` (the list backing the adapter)
 * and advances `start` by the number received. Scrolling to the footer fetches the next page while
 * `loading` is false. A spinner change empties the list, resets `start` and raises `listVersion`,
 * so pages already in flight are ignored.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 试用产品 列表
 */
public class BabyTryList extends Activity {
	public static final String TAG = "BabyTryList";

	/**
	 * Offset of the next page to request; it equals the number of rows appended since the last
	 * reset to 0.
	 */
	private int start = 0;
	/**
	 * Page size sent with every product request.
	 */
	private int rows = 10;
	private QueryUtil queryutil = null;
	private AsyncListViewImageLoaderAdapter adapter = null;
	private ArrayList<HashMap<String, Object>> contents = null;
	private ArrayList<ColonelInfo> colonellist = null;
	private ListView listview = null;
	private View loadingview = null;
	/**
	 * True while a product page request runs; the scroll listener starts no new request while it
	 * is set. initCache clears it before any request is made.
	 */
	private boolean loading = true;
	/**
	 * Raised when a spinner empties the list; a page asked for before that is dropped.
	 */
	private int listVersion = 0;
	private boolean iscached = false;
	private String type = null;

	/**
	 * Parallel to rids: the map value under fields[i] is shown in the view rids[i], so "img" goes
	 * to the image view and "nowprice" to pinpai_textView.
	 */
	private final String[] fields = { "img", "tuan", "name", "nowprice" };

	private final int[] rids = { R.id.colonel_imageView, R.id.textView1,
			R.id.mingcheng_textView, R.id.pinpai_textView };

	private final String[] city_fields = { "name" };

	private final int[] city_rids = { R.id.city_spinner };

	private HashMap<String, Object> exr_contents;
	private String recognizerText = null;
	private String name2 = null;

	private Button searchbutton, more_button;
	private ImageView imageView_cancel;

	private ImageView home_imageView = null;
	private AutoCompleteTextView searchtextview;
	private String cateName;
	private String q;
	private ArrayList<SoftReference<Bitmap>> imageCache = null;
	
	private ArrayList<String> brandList = null;
	/**
	 * Starts equal to the first brandList entry, the "all brands" choice added in initCache.
	 */
	private String brand = "全部";
	/**
	 * Starts equal to the first doingList entry, the "in progress" choice.
	 */
	private String doing = "正在进行";
	private Spinner brandSpinner;
	private Spinner doingSpinner;
	private int brand_n = 0;
	private int doing_n = 0;
	private ArrayAdapter brandAdapter;
	private ArrayAdapter doingAdapter;
	
	/**
	 * _start_index and _end_index hold the visible row range; _end_index is clamped to the last
	 * index, so 5 visible rows from 5 of 9 total gives 5..8.
	 */
	private int _start_index = 0;
	private int _end_index = 0;

	private ImageView back_imageView;
	private UserInfo userinfo;
	private GlobalUtils globalutils = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_try_list);
		// The order below matters: initCache creates the lists the spinners and adapter use,
		// initListView inflates loadingview before initButton reads the footer's button, and the
		// first page request comes last because its onPreExecute hides more_button.
		queryutil = QueryUtil.getInstance(this);
		globalutils = GlobalUtils.getGlobalUtils();
		userinfo = GlobalCache.getInstance().getUserInfo();
		getIntentInfo();
		initCache();
		initDoingSpinner();
		initBrandSpinner();
		initListView();
		initSearch();
		initButton();
		new AsyncGetColonelListTask().execute();
	}

	/**
	 * The brand list is seeded with "全部" so spinner position 0 is the unfiltered choice; fetched
	 * brand names are appended after it.
	 */
	private void initCache() {
		contents = new ArrayList<HashMap<String, Object>>();
		brandList = new ArrayList<String>();
		brandList.add("全部");		
		loading = false;
	}

	private void initListView() {
		// 列表
		start = 0;
		((TextView) findViewById(R.id.colonellist_title)).setText("试用中心");
		// The adapter shares `contents`, so rows appear by adding maps to that list and calling
		// notifyDataSetChanged.
		adapter = new AsyncListViewImageLoaderAdapter(this, contents,
				R.layout.try_product_list_item, fields, rids);
		listview = (ListView) findViewById(R.id.colonellist_list);
		loadingview = LayoutInflater.from(this).inflate(R.layout.loading, null);
		// The loading footer counts toward the list's item count, so the last position is always
		// the footer, not a product.
		listview.addFooterView(loadingview);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent();
					intent.setClass(BabyTryList.this, BabyTryDetail.class);
					intent.putExtra("type", type);

					// Each row map stores the full ColonelInfo under "class"; its title and id are
					// copied into the intent for the detail screen. Any exception while building
					// the intent is logged and the tap does nothing.
					@SuppressWarnings("unchecked")
					HashMap<String, Object> item = (HashMap<String, Object>) parent
							.getItemAtPosition(position);
					EventHook.getInstance(BabyTryList.this).sendEventMsg("试用中心详细页", userinfo.uid, ((ColonelInfo)item.get("class")).title);
					intent.putExtra("name", ((ColonelInfo) item.get("class")).title);
					intent.putExtra("productClass", (ColonelInfo) item
							.get("class"));
					intent.putExtra("id", ((ColonelInfo) item.get("class")).id);
					startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling starts or stops; since getCount includes the footer,
				// the condition holds when the footer is the last visible row.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (!loading) {
						// 如果滚动到最后一行 则自动载入新项目
						new AsyncGetColonelListTask().execute();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				_start_index = firstVisibleItem; 		
	    		_end_index = firstVisibleItem + visibleItemCount;
				if(_end_index >= totalItemCount) {
					_end_index = totalItemCount -1;
				}
			}
		});
	}

	private void initSearch() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.search_layout);
		searchbutton = (Button) findViewById(R.id.search_list_search_button);
		searchtextview = (AutoCompleteTextView) findViewById(R.id.search_list_search_autoCompleteTextView);
		searchtextview
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Runs on both gaining and losing focus, so the button background is reset
						// either way.
						searchbutton.setBackgroundResource(R.drawable.ic_search);
					}
				});
		searchbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					// A search relaunches this same activity with type "tryListSearch" and the
					// keyword as "name", then finishes the current one; the new instance reads
					// "name" into cateName and sends it with every page request.
					intent.setClass(BabyTryList.this, BabyTryList.class);
					q = searchtextview.getText().toString();
					// getText().toString() never gives null, so only empty input reaches the toast
					// branch.
					if (q != null && !q.equals("")) {
						intent.putExtra("type", "tryListSearch");
						intent.putExtra("searchtype", "keyword");
						intent.putExtra("name", q);
						MobclickAgent.onEvent(BabyTryList.this, "post_title_search", q);
						startActivity(intent);
						finish();
					} else
						Toast
								.makeText(BabyTryList.this, "请输入搜索内容！",
										Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	private void initButton() {
		// The "more" button lives in the list footer, which is why initListView must have inflated
		// loadingview first.
		more_button = (Button) loadingview.findViewById(R.id.loading_more_button);

		back_imageView = (ImageView) findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
		});
		
		imageView_cancel = (ImageView) findViewById(R.id.imageView_cancel);
		imageView_cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel empties the search box, drops focus and hides the soft keyboard.
				searchtextview.clearComposingText();
				searchtextview.setText("");
				searchtextview.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchtextview
						.getWindowToken(), 0);

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back closes this screen directly; other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 更多设置页
		case R.id.setting_menu:
			Intent settingintent = new Intent(this, Setting.class);
			startActivity(settingintent);
			break;
		case R.id.push_menu:
			ServiceManager.viewNotificationSettings(this);
			break;
		case R.id.quit_menu:
			// Confirming closes only this activity.
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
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
	 * Extras that are absent leave type, cateName or name2 null; type is passed to the detail
	 * screen and to the page query.
	 */
	private void getIntentInfo() {
		try {
			Intent gintent = getIntent();
			type = gintent.getStringExtra("type");
			cateName = gintent.getStringExtra("name");
			name2 = gintent.getStringExtra("name2");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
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
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override  
	protected void onDestroy() {  
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
		// Cached list bitmaps are released on a background thread after the activity is destroyed.
		new AsyncFreeMemoryTask().execute();
	} 

	
	private void initDoingSpinner() {
		final ArrayList<String> doingList = new ArrayList<String>();
		doingList.add("正在进行");
		doingList.add("已结束");

		doingSpinner = (Spinner) findViewById(R.id.doing_spinner);
		doingSpinner.setVisibility(View.VISIBLE);
		doingAdapter = new ArrayAdapter(this, R.layout.city_spinner, doingList);
		doingAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		doingSpinner.setAdapter(doingAdapter);
		doingSpinner.setSelection(0, true);// 默认选中项
		doingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// `doing` is reset to the first entry and then replaced only if the chosen text
				// differs, so it always ends equal to the selected item; doing_n is written only
				// for positions other than one matching the first entry, so it keeps its last
				// value when position 0 is chosen.
				doing = doingList.get(0);
				if (!doingList.get(position).equals(doing)) {
					doing = doingList.get(position);
					doing_n = position;
				}
				// Clearing rows, raising listVersion and resetting start together make the new
				// request fetch page one for the new filter and make older requests' results be
				// dropped.
				contents.clear();
				listVersion++;
				start = 0;
				adapter.notifyDataSetChanged();
				new AsyncGetColonelListTask().execute();
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		}); 
	}
	
	
	private void initBrandSpinner() {
		// 品牌筛选Spinner
		new AsyncGetBrandListTask().execute();

		brandSpinner = (Spinner) findViewById(R.id.brand_spinner);
		brandAdapter = new ArrayAdapter(this, R.layout.city_spinner, brandList);
		brandAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		brandSpinner.setAdapter(brandAdapter);
		brandSpinner.setSelection(0, true);// 默认选中项
		brandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Same selection rule as the status spinner: `brand` ends equal to the chosen
				// entry and brand_n changes only for entries unlike the first.
				brand = brandList.get(0);
				if (!brandList.get(position).equals(brand)) {
					brand = brandList.get(position);
					brand_n = position;
				}
				contents.clear();
				listVersion++;
				start = 0;
				adapter.notifyDataSetChanged();
				new AsyncGetColonelListTask().execute();
				parent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	class AsyncFreeMemoryTask extends AsyncTask<String, Integer, ColonelInfoAndNum> {
		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			globalutils.freeListViewBitmap();
			return null;
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}
	
	/**
	 * 异步获取品牌列表
	 */
	class AsyncGetBrandListTask extends AsyncTask<String, Integer, ColonelInfoAndNum> {
		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			// Uses the same query call with the "getBrandList" type and zero offset and size; each
			// returned item carries a brand name in its `user` field.
			return queryutil.queryColonelList(0, 0, "getBrandList", null,null,"1",null);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			super.onPostExecute(result);
			if (result != null) {
				if (!result.empty) {
					for (int i = 0; i < result.colonellist.length; i++) {
						// Entries with an empty name are skipped so the spinner shows no blank
						// choice.
						if(!result.colonellist[i].user.equals("")) {
							brandList.add(result.colonellist[i].user);
						}
					}
				} 
				// A null result leaves the list with just "全部" and skips the refresh.
				brandAdapter.notifyDataSetChanged();
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}

	/**
	 * 异步获取更多项目
	 */
	class AsyncGetColonelListTask extends
			AsyncTask<String, Integer, ColonelInfoAndNum> {
		/**
		 * Captured when the task object is created on the main thread, so it records the list
		 * generation the request was made for.
		 */
		private final int version = listVersion;

		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			// Reads start, brand and doing on the worker thread. A spinner may change them while
			// a request runs; its answer is then dropped.
			return queryutil.queryColonelList(start, rows, type, brand,doing,cateName,null);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			super.onPostExecute(result);
			// A filter change since this task was created means this page belongs to the old list;
			// it is dropped, and `loading` stays as the newer task set it.
			if (version != listVersion) {
				return;
			}
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(
					View.GONE);
			if (result != null) {
				if (!result.empty) {
					for (int i = 0; i < result.colonellist.length; i++) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						// Maps ColonelInfo fields onto the adapter keys: type1 as the image, type
						// as the "tuan" text, title as the name and cosmetics_type as "nowprice".
						item.put("img", result.colonellist[i].type1);
						item.put("tuan", result.colonellist[i].type);
						item.put("name", result.colonellist[i].title);
						item.put("nowprice",
								result.colonellist[i].cosmetics_type);
						item.put("class", result.colonellist[i]);
						contents.add(item);
						// Counting per item means a full page of 10 from offset 0 leaves start at
						// 10, the offset for the next request.
						start++;
					}
					Log.i(TAG, "onPostExecute contents:" + contents.toString());
					adapter.notifyDataSetChanged();
					Log.i(TAG, "onPostExecute start: " + start);
				} else {
					// An empty answer and a null answer both show "no more results" and leave
					// start unchanged.
					Toast.makeText(BabyTryList.this, "没有更多结果",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(BabyTryList.this, "没有更多结果",
						Toast.LENGTH_SHORT).show();
			}
			// Allows the next scroll to the footer to request another page.
			loading = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the request starts so scroll events during it cannot start a duplicate
			// request.
			loading = true;
			more_button.setVisibility(View.GONE);
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(
					View.VISIBLE);
		}
	}
}
