/*
 * Shows a two-level category browser with a keyword search box. On creation a background task
 * fetches the first-level categories and turns them into the groups of an expandable list, each
 * group holding a single placeholder child. The first click on a group starts a second task that
 * fetches that group's second-level categories and swaps them into the shared nestList at the
 * group's index. Choosing a child, or searching with non-empty text, opens BabyClass with extras
 * that say what to show. The options menu and the resume/pause analytics calls are the same on
 * every path.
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.common.ActivityTracker;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.analysis.service.muying.ServiceManager;
import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.bean.UserInfo;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.util.QueryUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data flows from QueryUtil through oneClassList into topList and nestList, which back the
 * adapter; the tasks run on the UI thread in onPreExecute and onPostExecute.
 */
public class BabyClassify extends Activity {
	public static final String TAG = "BabyClassify";

	private SimpleExpandableListAdapter adapter;
	private ImageView back_imageView;
	private String cateName;
	private SharedPreferences cfg;
	private ExpandableListView elistview;
	private ArrayList<String> exr_contents;
	private ImageView imageView_cancel;
	private Button more_button;
	private String q;
	private Button searchbutton;
	private AutoCompleteTextView searchtextview;
	private String type;
	private UserInfo userinfo;
	
	private int start = 0;
	private int rows = 10;
	private QueryUtil queryutil = null;
	private ArrayList<HashMap<String, String>> contents = null;
	private ArrayList<ColonelInfo> colonellist = null;
	private ListView listview = null;
	private View loadingview = null;
	private boolean loading = true;
	private boolean iscached = false;
	private final String[] fields = { "dest" };
	private final int[] rids = { R.id.dest_textView };
	
	/**
	 * Cache of "name--count" strings for the first-level categories; InitClassData fills it only
	 * while it is empty.
	 */
	private ArrayList<String> oneClassList = null;
	
	private String recognizerText = null;
	/**
	 * Group index read by each new InitTwoClass when it is constructed; it must be set before the
	 * task is created.
	 */
	int curTwoClassIndex = 0;
	/**
	 * Display text of the last clicked group, including its "(count)" suffix.
	 */
	String groupName = null;

	/**
	 * One map per group with key "type"; the adapter's group data.
	 */
	private List<Map<String, String>> topList = null;

	/**
	 * Children per group, parallel to topList by index; InitTwoClass replaces entries in place, so
	 * the adapter sees them after notifyDataSetChanged.
	 */
	private List<List<Map<String, String>>> nestList = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.universityclass_fenlei);
	    MobclickAgent.onEvent(this, "baby_detail");

		userinfo = GlobalCache.getInstance().getUserInfo();
		// Must run before initListView: initCache creates the list that the background task reads.
		getIntentInfo();
		initCache();
		queryutil = QueryUtil.getInstance(this);
		initListView();
		initSearch();
		initButton();
	}

	/***
	 * 初始化一级分类列表
	 */
	private void initCache() {
		oneClassList = new ArrayList<String>();
		

	}

	/***
	 * 初始化ListView
	 */
	private void initListView() {
		new InitClassData().execute();
	}

	private void initSearch(){
		searchbutton = (Button)findViewById(R.id.search_list_search_button);
		searchtextview = (AutoCompleteTextView)findViewById(R.id.search_list_search_autoCompleteTextView);
		// Whether focus is gained or lost, the button gets the same search icon back.
		searchtextview.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				searchbutton.setBackgroundResource(R.drawable.ic_search);
				
			}
			
		});
		
		searchbutton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setClass(BabyClassify.this, BabyClass.class);
					q = searchtextview.getText().toString();
					// An empty query only shows a toast, and nothing is launched.
					if(q==null || q.equals("")){
						Toast.makeText(BabyClassify.this, "请输入搜索内容！", Toast.LENGTH_SHORT).show();
						
					}else{
						// BabyClass reads "type" to pick keyword search mode and reads "name" as
						// the query.
						intent.putExtra("type", "SearchList");
						intent.putExtra("searchtype", "keyword");
						intent.putExtra("name", q);
						MobclickAgent.onEvent(BabyClassify.this, "post_title_search",q);

						startActivity(intent);
					}
					
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}	
				
			}
			
		});
		
	}

	private void initButton() {
		back_imageView = (ImageView)findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
			
		});
		
		

		imageView_cancel = (ImageView)findViewById(R.id.imageView_cancel);
		imageView_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchtextview.clearComposingText();
				searchtextview.setText("");
				searchtextview.clearFocus();

				// Clearing focus alone does not close the soft keyboard, so it is hidden through
				// the window token.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(searchtextview.getWindowToken(),0);
				
			}
		});
	
	}

	

	
	//获取从intent传进来的参数
	private void getIntentInfo(){
		try {
			cateName = this.getIntent().getStringExtra("name");
		}catch(Exception e) {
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

	/**
	 * onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes this screen and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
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
		case R.id.setting_menu:
			Intent intent = new Intent(this, Setting.class);
			startActivity(intent);
			break;
		case R.id.push_menu:
			ServiceManager.viewNotificationSettings(this);
			break;
		case R.id.quit_menu:
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？").setPositiveButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Quitting kills the whole process rather than finishing only this activity.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).setNegativeButton("取消", null).show();
			break;
			
		default:
			break;
		}
		
		// Every item is reported as handled, including unknown ids.
		return true;
	}
	
	class InitClassData extends AsyncTask<Void, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			// Fetches only when the cache is empty, so a rerun reuses the earlier list; null
			// entries from the query are skipped.
			if (oneClassList.size() == 0) {
				ArrayList<String> tmp_list = queryutil.getOneClass();
				if (tmp_list != null) {
					for (int i = 0; i < tmp_list.size(); i++) {
						String tmp_str = tmp_list.get(i);
						if (tmp_str != null)
							oneClassList.add(tmp_str);

					}
				}
			}
			return oneClassList;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
			linearLayout1.setVisibility(View.VISIBLE);

			elistview = (ExpandableListView) findViewById(R.id.search_list_expandableListView);

			// The loading footer shows a spinner while the fetch runs; its "more" button is hidden
			// because this list does not page.
			loadingview = LayoutInflater.from(BabyClassify.this).inflate(R.layout.loading, null);
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.VISIBLE);
			elistview.addFooterView(loadingview);
			more_button = (Button)loadingview.findViewById(R.id.loading_more_button);
			more_button.setVisibility(View.GONE);

			
			// A transparent cache color hint keeps the list background visible while it scrolls.
			elistview.setCacheColorHint(Color.TRANSPARENT);
			
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			// Hides both loading indicators whether or not a result arrived.
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.GONE);

			LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
			linearLayout1.setVisibility(View.GONE);

			super.onPostExecute(result);
			if (result != null) {
				// An empty list still builds an empty adapter after the toast; a null result
				// leaves the list without an adapter.
				if (result.isEmpty()) {
					Toast.makeText(BabyClassify.this, "没有结果，请检查网络", Toast.LENGTH_SHORT).show();
				}

				topList = new ArrayList<Map<String, String>>();
				nestList = new ArrayList<List<Map<String, String>>>();
				for (int i = 0; i < result.size(); i++) {
					HashMap<String, String> m = new HashMap<String, String>(
							1);
					// Each entry must hold "--" with text after it, because split[1] is read; for
					// example "Feeding--12" becomes the group label "Feeding(12)".
					String[] split = result.get(i).split("--");
					m.put("type", split[0]+"("+split[1]+")");
					topList.add(m);

					// 子项先放占位内容，展开分组时再加载二级分类
					ArrayList<Map<String, String>> children = new ArrayList<Map<String, String>>();
					HashMap<String, String> child = new HashMap<String, String>(
							1);
					children.add(child);
					// This exact text is the marker that the group click listener checks to decide
					// whether the group still needs loading.
					child.put("name", "加载数据中...");
					
					nestList.add(children);
					
				}
				adapter = new SimpleExpandableListAdapter(
						BabyClassify.this,
						topList,
						R.layout.search_list_expanded,
						new String[] { "type" },
						new int[] { R.id.listitem_name },
						nestList,
						R.layout.search_list_item,
						new String[] { "name", }, new int[] {
								R.id.listitem_comm_name });
				elistview.setAdapter(adapter);
				
				elistview.setGroupIndicator(BabyClassify.this.getResources().getDrawable(R.drawable.expandable_listviewselector));
				elistview.setOnGroupClickListener(new OnGroupClickListener(){

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						HashMap<String, String> data = (HashMap<String, String>) adapter.getGroup(groupPosition);
						List<Map<String, String>> temp_list = nestList.get(groupPosition);
						groupName = data.get("type");
						
						// A single placeholder child means the group has never loaded, or its last
						// query returned null; while the query is still running, another click
						// starts another one.
						if(temp_list.size() == 1 && temp_list.get(0).get("name").equals("加载数据中...")){
							adapter.notifyDataSetChanged();
							// The query takes this group's index when it is created.
							curTwoClassIndex = groupPosition;
							// The full label, such as "Feeding(12)", is passed as the query key.
							new InitTwoClass().execute(new String[]{groupName});
							
						}
					
						// Returning false lets the list still expand or collapse the group in its
						// default way.
						return false;
					}
					
				});
				elistview.setOnChildClickListener(new OnChildClickListener(){

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						HashMap<String, String> data = (HashMap<String, String>) adapter.getChild(groupPosition, childPosition);
						HashMap<String, String> groupData = (HashMap<String, String>) adapter.getGroup(groupPosition);
						groupName = groupData.get("type");
						// Both labels are cut at the first "(" to drop the count; for example
						// "Bottles(3)" under "Feeding(12)" sends name "Feeding" and name2
						// "Bottles".
						String[] split2 = data.get("name").split("\\(");
						String[] split = groupName.split("\\(");
						try {
							// The event records the chosen second-level name and the user's uid.
							EventHook.getInstance(BabyClassify.this).sendEventMsg("母婴宝典二级分类", userinfo.uid, split2[0]);
							Intent intent = new Intent();
							intent.setClass(BabyClassify.this, BabyClass.class);
							intent.putExtra("name", split[0]);
							intent.putExtra("name2", split2[0]);
							// "select" tells BabyClass to list by category instead of by keyword.
							intent.putExtra("type", "select");
							startActivity(intent);
						} catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
						}
						// The click is always consumed, even when launching fails and is only
						// logged.
						return true;
					}			
				});
			}		
		}
	}
		
	
	
	/**
	 * Fetches the second-level classes for the group named in params[0] and puts them under the
	 * group it was started for.
	 */
	class InitTwoClass extends AsyncTask<String, Void, ArrayList<String>> {
		/**
		 * Captured at construction, so a later click on another group cannot redirect this task's
		 * result.
		 */
		private final int group = curTwoClassIndex;
		
		@Override
		protected synchronized ArrayList<String> doInBackground(String... params) {

			return queryutil.getTwoClass(params[0]);

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			
			if (result != null) {
				List<Map<String, String>> setTwoClass = new ArrayList<Map<String, String>>();
				for (int i = 0; i < result.size(); i++) {
					HashMap<String, String> m = new HashMap<String, String>();
					// Same "name--count" format as the first level, shown as "name(count)".
					String[] split = result.get(i).split("--");
					m.put("name", split[0]+"("+split[1]+")");
					setTwoClass.add(m);
				}
				// A null result leaves the placeholder, so the next click on the group retries; an
				// empty result leaves an empty child list, so later clicks do not query again.
				nestList.set(group, setTwoClass);
				
				// Refreshes the adapter so the expanded group shows its new children.
				adapter.notifyDataSetChanged();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	}
