/*
 * Shows a paged list of baby products fetched through QueryUtil and filtered by the type, name and
 * name2 extras of the launching intent. onCreate reads those extras, builds the list with a
 * loading footer, wires up the search box and buttons, then starts the first
 * AsyncGetColonelListTask. Later pages load when scrolling stops on the last row and no load is
 * running. The scroll listener and the task share the start offset and the loading flag. Tapping a
 * row opens BabyProductDetail, and a search reopens this activity in keyword mode.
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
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

public class BabyCommentProductClass extends Activity {

	public static final String TAG = "BabyCommentProductClass";
	/**
	 * Offset of the next page passed to queryColonelList. It rises by one for each row appended,
	 * so after two full pages of 10 it is 20.
	 */
	private int start = 0;
	private int rows = 10;
	
	private HashMap<String, Object> exr_contents;

	private QueryUtil queryutil = null;

	private AsyncListViewImageLoaderAdapter adapter = null;
	private ArrayList<HashMap<String, Object>> contents = null;
	private ArrayList<ColonelInfo> colonellist = null;
	private ListView listview = null;
	private View loadingview = null;
	private Button more_button;
	/**
	 * True while a fetch is in flight, which stops the scroll listener from starting a second
	 * task. initCache sets it to false before the first task runs.
	 */
	private boolean loading = true;
	private boolean iscached = false;
	private String type = null;
	private String cateName;

	/**
	 * Adapter keys paired by index with the view ids in rids, so "tupian" fills colonel_imageView
	 * and "pinpai" fills pinpai_textView. The two arrays must keep the same order.
	 */
	private final String[] fields = new String[]{ "tupian", "pinpai", "mingcheng", "jiage", "isNew" };
	private final int[] rids = new int[]{ R.id.colonel_imageView, R.id.pinpai_textView, R.id.mingcheng_textView, R.id.jiage_textView, R.id.is_new_textView };

	private String recognizerText = null;
	private String name2 = null;
	private GlobalUtils globalutils = null;
	private HashMap<String, SoftReference<Bitmap>> imageCache = null;
	private String q;
	private Button searchbutton ;
	private AutoCompleteTextView searchtextview ;
	private UserInfo userinfo; 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.universityclass);
		
		// The uid of this user is sent with the detail-page event when a row is tapped.
		userinfo=GlobalCache.getInstance().getUserInfo();
		// Must run before the analytics event and initListView, because both of them read cateName
		// and name2.
		getIntentInfo();
		
		MobclickAgent.onEvent(this, "baby_production_list", cateName+"--"+name2);
		
		// Order matters here. initCache creates contents before initListView hands it to the
		// adapter, and initListView inflates loadingview before initButton looks up more_button
		// inside it.
		initCache();
		initListView();
		initSearch();
		initButton();
		globalutils = GlobalUtils.getGlobalUtils();
		queryutil = QueryUtil.getInstance(this);
		// Queries the first page with start = 0 and rows = 10.
		new AsyncGetColonelListTask().execute();

	}
	
	private void initCache() {
		contents = new ArrayList<HashMap<String, Object>>();
		
		imageCache = GlobalCache.getInstance().getListViewImageCache();
		
		loading = false;
	}
	
	private ImageView back_imageView;
	private void initListView() {
		start = 0;

		TextView colonellist_title = (TextView) findViewById(R.id.colonellist_title);
		// The title prefers name2 and falls back to cateName when name2 is absent.
		if ( name2 != null ) {
			colonellist_title.setText(name2);
		} else {
			colonellist_title.setText(cateName);
		}

		adapter = new AsyncListViewImageLoaderAdapter(this, contents, R.layout.comment_product_list_item, fields, rids);

		listview = (ListView)findViewById(R.id.colonellist_list);

		loadingview = LayoutInflater.from(this).inflate(R.layout.loading, null);
		
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to show.
		listview.addFooterView(loadingview);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				try {
					Intent intent = new Intent();
					intent.setClass(BabyCommentProductClass.this, BabyProductDetail.class);
					intent.putExtra("type", type);
					// The item is the map built in onPostExecute, and its "class" entry holds the
					// ColonelInfo for the row. Any failure here, such as a null item, is caught,
					// logged, and the tap is ignored.
					HashMap<String, Object> item = (HashMap<String, Object>)adapterView.getItemAtPosition(position);
					
					EventHook.getInstance(BabyCommentProductClass.this).sendEventMsg("母婴用品详细页", userinfo.uid, ((ColonelInfo)item.get("class")).name);
					
					intent.putExtra("name", ((ColonelInfo)item.get("class")).name);
					intent.putExtra("productClass", (ColonelInfo)item.get("class"));
					intent.putExtra("id", ((ColonelInfo)item.get("class")).id);
					startActivity(intent);
				} catch ( Exception exp ) {
					Log.e(TAG, exp.getMessage(), exp);
				}
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so with 10 rows the count is 11. A load starts
				// when the footer, at position 10, is the last visible view as the scroll state
				// changes and no load is running.
				if( view.getLastVisiblePosition() == view.getCount()-1 && ! loading ) {
					new AsyncGetColonelListTask().execute();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
	}
	private void initSearch(){
		searchbutton=(Button)findViewById(R.id.search_list_search_button);
		searchtextview=(AutoCompleteTextView)findViewById(R.id.search_list_search_autoCompleteTextView);
		searchtextview.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				searchbutton.setBackgroundResource(R.drawable.ic_search);	
			}
		});
		
		searchbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					Intent intent = new Intent();
					// A search relaunches this same activity with type "commentSearch". The new
					// instance reads the query back through getIntentInfo as cateName.
					intent.setClass(BabyCommentProductClass.this, BabyCommentProductClass.class);
					q =searchtextview.getText().toString();
					// Empty input only shows a toast and keeps the current list.
					if (q== null || q.equals("")){
						Toast.makeText(BabyCommentProductClass.this, "请输入搜索内容！", Toast.LENGTH_SHORT).show();	
					}else{
						intent.putExtra("type", "commentSearch");
						intent.putExtra("searchtype", "keyword");
						intent.putExtra("name", q);
						
						MobclickAgent.onEvent(BabyCommentProductClass.this, "post_title_search", q);
						
						startActivity(intent);
						// Finishing the current list leaves only the new result list on the back
						// stack.
						BabyCommentProductClass.this.finish();
					}
				} catch ( Exception exp ) {
					Log.e(TAG, exp.getMessage(), exp);
				}
			}
		});
	}
	private ImageView imageView_cancel;
	private void initButton() {
		// more_button lives inside the footer view, so it is looked up on loadingview and not on
		// the activity layout.
		more_button = (Button)loadingview.findViewById(R.id.loading_more_button);

		back_imageView=(ImageView)findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
		});
		imageView_cancel=(ImageView)findViewById(R.id.imageView_cancel);
		imageView_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clears the text and any pending input, drops focus, and hides the soft keyboard
				// for the search box.
				searchtextview.clearComposingText();
				searchtextview.setText("");
				searchtextview.clearFocus();
				InputMethodManager imm =(InputMethodManager)BabyCommentProductClass.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(searchtextview.getWindowToken(), 0);  
		         
			}
		});
		
	}

	class AsyncGetColonelListTask extends AsyncTask<String, Integer, ColonelInfoAndNum> {
		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			// Runs on a background thread and uses start as it stands when the task runs, so each
			// page continues after the rows already shown.
			return queryutil.queryColonelList(start, rows, type, cateName, name2, null, null);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			super.onPostExecute(result);

			// The spinner is hidden whatever the result is.
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.GONE);

			if ( result != null ) {
				// A null result and an empty result both show the "no more results" toast. loading
				// is still reset at the end, so a later scroll can try again.
				if ( !result.empty ) {
					for ( int i = 0; i < result.colonellist.length; ++ i ) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						if ( result.colonellist[i].picurl != null ) {
							item.put("tupian", result.colonellist[i].picurl);
						}
						if ( result.colonellist[i].brand != null ) {
							// Removes the "&gt;" and "&quot;" entity text and prefixes a label.
							// Fields that are null are left out of the map.
							item.put("pinpai", "品牌：" + result.colonellist[i].brand.replace("&gt;", "").replace("&quot;", ""));
						}
						if ( result.colonellist[i].name != null ) {
							item.put("mingcheng", "名称：" + result.colonellist[i].name.replace("&gt;", "").replace("&quot;", ""));
						}
						if ( result.colonellist[i].price != null ) {
							item.put("jiage", "价格：" + result.colonellist[i].price.replace("&gt;", "").replace("&quot;", ""));
						}
						// Keeps the whole ColonelInfo so the click handler can pass its name and
						// id to the detail page.
						item.put("class", result.colonellist[i]);
						contents.add(item);
						// Counts rows actually added, so a short last page still moves the offset
						// forward correctly.
						++ start;
					}

					// Redraws the list with the appended rows. contents is the same list the
					// adapter was built with.
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(BabyCommentProductClass.this, "没有更多结果", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(BabyCommentProductClass.this, "没有更多结果", Toast.LENGTH_SHORT).show();
			}

			loading = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground, so the flag is set before
			// any further scroll events can start another task.
			loading = true;
			more_button.setVisibility(View.GONE);
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuinflater = getMenuInflater();
		menuinflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.quit_menu:
			// Quitting asks for confirmation first, and the confirm button finishes only this
			// activity.
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.setting_menu:
			Intent intent = new Intent(this, Setting.class);
			startActivity(intent);
			break;
		case R.id.push_menu:
			ServiceManager.viewNotificationSettings(this);
			break;
		}
		// Returns true for every item, including ids that match no case.
		return true;
	}

	private void getIntentInfo() {
		try {
			Intent gintent = getIntent();
			// Missing extras leave these fields null, and the query receives them as null.
			type = gintent.getStringExtra("type");
			cateName = gintent.getStringExtra("name");
			name2 = gintent.getStringExtra("name2");
		} catch ( Exception exp ) {
			Log.e(TAG, exp.getMessage(), exp);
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
		// Analytics and tracking sessions are opened here and closed in onPause, so the two hooks
		// stay paired.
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

	//捕获手机回退按键  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes this activity directly and consumes the event, and other keys go
		// to the default handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
