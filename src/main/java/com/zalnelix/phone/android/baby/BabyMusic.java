/*
 * Shows a list of music categories that is loaded in the background and lets the user open one,
 * run a keyword search, or switch between two listing modes. The static isByPT flag holds the
 * mode: a tab click sets it, then starts a new instance and finishes this one, so the new instance
 * reads it when it highlights its tab and when it runs its query. InitMusicClassData fetches the
 * category strings off the UI thread, turns each into a row label and builds the adapter. A row
 * click parses its label back to a name and starts BabyStoryList with that name and a type
 * matching the mode. The search button also starts BabyStoryList, with a musicSearch type and the
 * typed text.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.common.ActivityTracker;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.analysis.service.muying.ServiceManager;
import com.zalnelix.phone.android.baby.bean.UserInfo;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.util.QueryUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyMusic extends Activity {

	public static final String TAG = "BabyMusic";
	
	private QueryUtil queryutil = null;

	private ListView listview = null;
	private View loadingview = null;
	private LinearLayout timeTab;
	private LinearLayout albumTab;
	/**
	 * Static so the mode survives the restart that each tab click performs; it starts true, which
	 * selects the time tab and the ByPTime type extra.
	 */
	private static Boolean isByPT = true;
	
	private boolean loading = true;
	private boolean iscached = false;
	private ArrayList<String> musicClassList = null;

	private String recognizerText = null;
	
	private Button searchbutton;
	private AutoCompleteTextView searchtextview;
	private ImageView imageView_cancel = null;
	
	private UserInfo userinfo;

	int curTwoClassIndex = 0;
	String groupName = null;

	
	private String type;
	private String searchQuery;
	private String cateName;

	private ImageView back_imageView, home_imageView = null;

	private ListView simpleListview;
	private SharedPreferences cfg;
	/**
	 * Rows for the SimpleAdapter, each keyed by "dest"; onPostExecute fills it once the background
	 * query returns.
	 */
	private List<Map<String, String>> topList = null;
	private Button more_button;
	private SimpleAdapter adapter;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_story);
		cfg = PreferenceManager.getDefaultSharedPreferences(this);

		MobclickAgent.onEvent(this, "baby_music");
		userinfo = GlobalCache.getInstance().getUserInfo();

		// Must run before initTable(), whose background task passes musicClassList to the query.
		initCache();
		
		// Assigned before initTable because the task started there reads queryutil from its
		// background thread.
		queryutil = QueryUtil.getInstance(this);
		initTable();
		initSearch();
		initButton();
	}
	
	private TextView pregnantTime;
	private TextView searchStoryByAge;
	private void initTable(){
		initListView();
		timeTab = (LinearLayout) findViewById(R.id.tab_linearLayout1);
		albumTab = (LinearLayout) findViewById(R.id.tab_linearLayout2);
		pregnantTime = (TextView)findViewById(R.id.tab_textviewA);
		searchStoryByAge = (TextView)findViewById(R.id.tab_search_age);
		searchStoryByAge.setText("按专辑分类");
		pregnantTime.setText("按怀孕时间");
		
		// The new instance's layout starts without a selected tab, so the tab matching the kept
		// mode is marked here.
		if(isByPT)
			timeTab.setBackgroundResource(R.drawable.tab_passd);
		else
			albumTab.setBackgroundResource(R.drawable.tab_passd);
		
		timeTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new instance reads the flag in initTable and in its background query; finish
				// removes this instance so the old mode is not left on the back stack.
				isByPT = true;
				albumTab.setBackgroundResource(R.drawable.tab_no_pass);
				timeTab.setBackgroundResource(R.drawable.tab_passd);
				try {
					
					Intent intent = new Intent();
					intent.setClass(BabyMusic.this,BabyMusic.class);
					
					BabyMusic.this.startActivity(intent);
					BabyMusic.this.finish();
				} catch (Exception e) {
					Log.e(TAG, "set intent storylist error");
				}
			}
		});
		
		albumTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the time tab: sets the other mode, then restarts so the list is fetched
				// again with it.
				isByPT = false;
				timeTab.setBackgroundResource(R.drawable.tab_no_pass);
				albumTab.setBackgroundResource(R.drawable.tab_passd);
				
				try {
					
					Intent intent = new Intent();
					intent.setClass(BabyMusic.this, BabyMusic.class);

					BabyMusic.this.startActivity(intent);
					BabyMusic.this.finish();
				} catch (Exception e) {
					Log.e(TAG, "set intent storylist error");
				}
			}
		});
	}
	
	private void initCache() {
		// An empty list that the background query receives as its first argument.
		musicClassList = new ArrayList<String>();
		
		loading = false;
	}

	private void initListView() {
		((TextView) findViewById(R.id.colonellist_title)).setText("胎教音乐");
		topList = new ArrayList<Map<String, String>>();		
		
		// execute runs onPreExecute at once on the UI thread, doInBackground on a worker thread
		// and onPostExecute back on the UI thread.
		new InitMusicClassData().execute();
		
	}

	class InitMusicClassData extends AsyncTask<Void, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			// Reads the static flag when the worker runs, so the mode in force at that moment
			// picks the query.
			return queryutil.getOneMusicClass(musicClassList,isByPT);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			LinearLayout loadinglayout=(LinearLayout)findViewById(R.id.linearLayout1);
			loadinglayout.setVisibility(View.VISIBLE);
			
			simpleListview = (ListView) findViewById(R.id.story_list_view);
			loadingview = LayoutInflater.from(BabyMusic.this).inflate(
					R.layout.loading, null);
			loadingview.findViewById(R.id.loading_linearLayout)
					.setVisibility(View.VISIBLE);
			// The footer is added here, before onPostExecute sets the adapter, because older
			// platform versions only accept a footer before setAdapter.
			simpleListview.addFooterView(loadingview); // 设置列表底部视图
			simpleListview.getCount();
			more_button = (Button) loadingview
					.findViewById(R.id.loading_more_button);
			// The whole list comes from one query, so the footer's more button stays hidden and
			// only its spinner shows.
			more_button.setVisibility(View.GONE);
			simpleListview.setCacheColorHint(Color.TRANSPARENT);
			
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(
					View.GONE);
			((LinearLayout) findViewById(R.id.linearLayout1))
					.setVisibility(View.GONE);
			super.onPostExecute(result);
			// This fixed entry is added first, even when result is null, so it always sits at
			// position 0.
			HashMap<String, String> tempHash1 = null;
			tempHash1 = new HashMap<String, String>(1);
			tempHash1.put("dest", "已下载的音乐");
			topList.add(tempHash1);
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					HashMap<String, String> item = new HashMap<String, String>(1);
					// Each entry is split on "--" into a name and a second part; for example
					// "abc--12" becomes the label "abc(12)".
					String[] split = result.get(i).split("--");
					item.put("dest", split[0] + "(" + split[1] + ")");
					topList.add(item);
				}
			}
			// No row map holds an "isNew" key, so is_new_textView gets no value from a row.
			adapter = new SimpleAdapter(BabyMusic.this, topList,
					R.layout.sub_colonel_list_item, new String[] { "dest",
							"isNew" }, new int[] { R.id.dest_textView,
							R.id.is_new_textView });
			simpleListview.setAdapter(adapter);
			// 列表的点击事件
			simpleListview
					.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// 整体点击回调
								String label = ((HashMap<?, ?>) parent.getItemAtPosition(
										position)).get("dest").toString();
								// Recovers the name by cutting the label at its first "(":
								// "abc(12)" gives "abc", and the fixed first row, having no "(",
								// is kept whole.
								String[] split2 = label.split("\\(");
								try {
									EventHook.getInstance(BabyMusic.this)
											.sendEventMsg("胎教音乐二级分类",
													userinfo.uid, split2[0]);
									
									Intent intent = new Intent();
									intent.setClass(BabyMusic.this, BabyStoryList.class);
									// The type extra follows the same mode flag as the query, so
									// the next screen lists music in the matching way.
									if(isByPT){
										intent.putExtra("type", "getMusicListByPTime");
									}else{
										intent.putExtra("type", "getMusicListByClassify");
									}
									
									intent.putExtra("cateName",split2[0]);
									BabyMusic.this.startActivity(intent); //启动
								} catch (Exception e) {
									Log.e(TAG, "set intent storylist error");
								}
						}
					});

		}

	}

	private void initSearch() {
		searchbutton = (Button) findViewById(R.id.search_list_search_button);
		searchtextview = (AutoCompleteTextView) findViewById(R.id.search_list_search_autoCompleteTextView);

		searchtextview.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Runs on both gaining and losing focus, and sets the same icon either way.
				searchbutton.setBackgroundResource(R.drawable.ic_search);
			}
		});
		
		searchbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// 跳转到搜索结果界面
					Intent intent = new Intent();
					intent.setClass(BabyMusic.this, BabyStoryList.class);
					searchQuery = searchtextview.getText().toString();
					// Empty input only shows a toast and stays on this screen; no activity is
					// started.
					if(searchQuery==null || searchQuery.equals("")){
						Toast.makeText(BabyMusic.this, "请输入搜索内容！", Toast.LENGTH_SHORT).show();
					}else{
						// cateName carries the raw search text here, while a row click puts a
						// category name in the same extra.
						intent.putExtra("type", "musicSearch");
						intent.putExtra("searchtype", "keyword");
						intent.putExtra("cateName", searchQuery);
						MobclickAgent.onEvent(BabyMusic.this,
								"post_title_search", searchQuery);
						BabyMusic.this.startActivity(intent); // 启动
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
		
	}
	
	private void initButton() {
		back_imageView = (ImageView) findViewById(R.id.back_imageView);

		// 返回
		back_imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the pressed image and then closes this screen.
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
		});

		imageView_cancel = (ImageView) findViewById(R.id.imageView_cancel);
		imageView_cancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Empties the box, drops focus and hides the soft keyboard, so the cancel icon
				// fully resets the search field.
				searchtextview.clearComposingText();
				searchtextview.setText("");
				searchtextview.clearFocus();
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchtextview.getWindowToken(), 0);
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
		// The MobclickAgent and ActivityTracker calls here are paired with the matching calls in
		// onPause.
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

	// 返回按钮监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen and returns true so the key is treated as handled; every other
		// key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	// Menu键监听
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true after any item, including ids that match no case.
		switch (item.getItemId()) {
		case R.id.setting_menu:
			Intent intent = new Intent(BabyMusic.this, Setting.class);
			startActivity(intent);
			break;
		case R.id.quit_menu:
			// Only the positive button finishes this activity; the negative button has no listener
			// and just dismisses the dialog.
			AlertDialog.Builder ad = new AlertDialog.Builder(BabyMusic.this);
			ad.setTitle("退出").setMessage("确定退出？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							BabyMusic.this.finish();
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.push_menu:
			ServiceManager.viewNotificationSettings(BabyMusic.this);
			break;
		}
		return true;
	}

}
