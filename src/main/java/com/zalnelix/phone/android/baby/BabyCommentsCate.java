/*
 * Shows a two-level expandable list of baby-product categories, with a keyword search box and a
 * pair of tabs that switch second-level lookups between category and brand queries. onCreate reads
 * the "name" extra, prepares the empty first-level list and QueryUtil, and then initTable starts
 * InitCommentClassData, which fetches the first-level entries off the UI thread and builds one
 * group per entry with a single placeholder child. Clicking a group starts InitCommentTwoClass for
 * that group's index, which swaps the placeholder for the fetched children. Clicking a child, or
 * searching, opens BabyCommentProductClass with extras built from the shared fields groupName,
 * type and isBrand.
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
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

public class BabyCommentsCate extends Activity {
	
	public static final String TAG = "BabyCommentsCate";
	private int start = 0;
	private int rows = 10;
	private QueryUtil queryutil = null;
	private ArrayList<HashMap<String, String>> contents = null;
	private String q;
	private Button searchbutton;
	private AutoCompleteTextView searchtextview;
	private ArrayList<ColonelInfo> colonellist = null;
	private ExpandableListView elistview;
	private ListView listview = null;
	private View loadingview = null;
	private boolean loading = true;
	private boolean iscached = false;
	private Boolean isChanged=false;
	private final String[] fields = { "dest"};
	private final int[] rids = { R.id.dest_textView};
	private ArrayList<String> exr_contents;
	private LinearLayout productClassify;
	private LinearLayout productBrand;
	/**
	 * Static, so the chosen tab outlives this activity instance and is re-applied by initTable the
	 * next time the screen opens.
	 */
	private static Boolean isBrand = false; 
	private Button more_button;
	private SimpleExpandableListAdapter adapter;
	private ArrayList<String> oneCommentClassList = null;
	private String recognizerText = null;
	/**
	 * Written by the group click listener just before InitCommentTwoClass is constructed; the task
	 * copies it into its own field at creation.
	 */
	int  curTwoClassIndex = 0;
	String groupName = null;
	
	private SharedPreferences cfg;
	private UserInfo userinfo;
	private String cateName;
	private ImageView imageView_cancel;
	private ImageView back_imageView;
	
	/**
	 * Written on the background thread of InitCommentTwoClass ("commentProductList" or
	 * "commentProductListByBrand") and read later by the child click listener.
	 */
	private String type;
	
	private ImageView home_imageView = null;
	
	/**
	 * Parallel to nestList: group i in topList owns the child list at index i in nestList, and the
	 * adapter is built over both.
	 */
	private List<Map<String, String>> topList = null;
	private List<List<Map<String, String>>> nestList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_fenlei);
		
		MobclickAgent.onEvent(this, "baby_production");
		userinfo = GlobalCache.getInstance().getUserInfo();
		cfg = PreferenceManager.getDefaultSharedPreferences(this);
		
		getIntentInfo();
		initCache();
		// Must be assigned before initTable, because initTable starts a task whose background step
		// calls queryutil.
		queryutil = QueryUtil.getInstance(this);
		
		// initCache has already run, so the first-level task finds an empty, non-null
		// oneCommentClassList.
		initTable();
		initSearch();
		initButton();
	}

	
	private void initTable() {
		initListView();
		
		productClassify = (LinearLayout) findViewById(R.id.tab_linearLayout1);
		productBrand = (LinearLayout) findViewById(R.id.tab_linearLayout2);
		// Highlights whichever tab the static flag says was last chosen, so a reopened screen
		// matches the query mode that will be used.
		if(isBrand) {
			productBrand.setBackgroundResource(R.drawable.tab_passd);
		} else {
			productClassify.setBackgroundResource(R.drawable.tab_passd);
		}
		
		productClassify.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isBrand = false;
				productBrand.setBackgroundResource(R.drawable.tab_no_pass);
				productClassify.setBackgroundResource(R.drawable.tab_passd);
				// Rebuilds the whole list; the first-level entries are queried only while
				// oneCommentClassList is empty, and the new isBrand value affects only later
				// second-level loads.
				initListView();
			}
		});
		productBrand.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isBrand = true;
				productClassify.setBackgroundResource(R.drawable.tab_no_pass);
				productBrand.setBackgroundResource(R.drawable.tab_passd);
				initListView();
			}
		});
		
	}
	
	/** 初始化缓存 */
	private void initCache() {
		oneCommentClassList = new ArrayList<String>();
		loading = false;
		
	}
	
	/** 初始化ListView */
	private void initListView() {
		TextView title = (TextView) findViewById(R.id.colonellist_title);
		title.setText("母婴用品");
		// Each call starts a new task that replaces the adapter, so expanded groups and loaded
		// children from the previous tab are discarded.
		new InitCommentClassData().execute();	
	}
	
	/**查找监听*/
    private void initSearch() {
		searchbutton = (Button) findViewById(R.id.search_list_search_button);
		searchtextview = (AutoCompleteTextView) findViewById(R.id.search_list_search_autoCompleteTextView);		
		 
		searchtextview.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			public void onFocusChange(View arg0, boolean arg1) {
				searchbutton.setBackgroundResource(R.drawable.ic_search);
			}
		});
		
		searchbutton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setClass(BabyCommentsCate.this,BabyCommentProductClass.class);
					q = searchtextview.getText().toString();
					// Blank input shows a toast instead of searching, but whitespace-only text
					// such as " " is not equal to "" and is still sent as a keyword.
					if(q != null && !q.equals("")) {
						intent.putExtra("type", "commentSearch");
						intent.putExtra("searchtype", "keyword");
						intent.putExtra("name", q);
						MobclickAgent.onEvent(BabyCommentsCate.this, "post_title_search",q);
						startActivity(intent);
					} else {
						Toast.makeText(BabyCommentsCate.this, "请输入搜索内容！", Toast.LENGTH_SHORT).show();
					}
				} catch(Exception e) {
					// Any exception while starting the search is only logged, so the user sees no
					// message.
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
	
	
	
	private void initButton() {
		
		back_imageView = (ImageView) findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
		});
		
		imageView_cancel = (ImageView) findViewById(R.id.imageView_cancel);
		imageView_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Clears the text and focus, then hides the soft keyboard using the search box's
				// window token.
				searchtextview.clearComposingText();
				searchtextview.setText("");
				searchtextview.clearFocus();
				
				//点击"取消按钮"隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
    		    imm.hideSoftInputFromWindow(searchtextview.getWindowToken(), 0);
			}
		});
	
	}
	
	
	/**取出上个activity传过来的参数*/
	private void getIntentInfo() {
		try {
			// getStringExtra returns null when the extra is absent, so cateName may be null.
			cateName = getIntent().getStringExtra("name");
		} catch(Exception e) {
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bl = false;
		// The back key finishes the activity and reports the event as consumed; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			bl = true;
		} else {
			bl = super.onKeyDown(keyCode, event);
		}
		return bl;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids not listed here.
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
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Confirming the quit dialog finishes only this activity.
					finish();
				}
			})
			.setNegativeButton("取消", null)
			.show();
			break;
		}
		return true;
	}
	
	
	
	 /**
     * 加载一级分类
     */
    class InitCommentClassData extends AsyncTask<Void, Void, ArrayList<String>>{

		protected ArrayList<String> doInBackground(Void... params) {
			// Queries the server only while the list is empty; otherwise the list that is already
			// held is returned as is.
			return oneCommentClassList.size() <= 0 ? queryutil.getOneCommentClass(oneCommentClassList) : oneCommentClassList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// linearLayout1 acts as a loading panel: shown here and hidden again in onPostExecute.
			LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout1);
			mLinearLayout.setVisibility(View.VISIBLE);
			
			elistview = (ExpandableListView) findViewById(R.id.search_list_expandableListView);
			// the footer is made once; a tab's reload shows it again
			if (loadingview == null) {
				loadingview = LayoutInflater.from(BabyCommentsCate.this).inflate(R.layout.loading, null);
				elistview.addFooterView(loadingview);
			}
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.VISIBLE);
			more_button = (Button)loadingview.findViewById(R.id.loading_more_button);
			more_button.setVisibility(View.GONE);
			// A transparent cache color hint keeps the list background visible while it scrolls.
			elistview.setCacheColorHint(Color.TRANSPARENT);
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			
			// Hides the spinner whether or not the result is null; a null result leaves the old
			// adapter, if any, in place.
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.GONE);
			
			LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.linearLayout1);
			mLinearLayout.setVisibility(View.GONE);
			super.onPostExecute(result);
			if(result != null){
				HashMap<String, String> m;
				topList = new ArrayList<Map<String, String>>();
				nestList = new ArrayList<List<Map<String, String>>>();
				for (int i = 0; i < result.size(); i++) {
					m = new HashMap<String, String>(1);// 顶层集合
					// Each entry must contain "--": "Toys--12" becomes the group label "Toys(12)",
					// and an entry without it throws ArrayIndexOutOfBoundsException.
					String[] split = result.get(i).split("--");
					m.put("type", split[0] + "(" + split[1] + ")");
					topList.add(m);

					// 创建次层的集合
					List<Map<String, String>> nest = new ArrayList<Map<String, String>>();
					// The placeholder child lets a group expand before its real children have been
					// fetched.
					HashMap<String, String> nm = new HashMap<String, String>(1);// 加载中数据
					nest.add(nm);
					nm.put("name", "加载数据中...");
					nestList.add(nest);
				}
				// 创建适配器
				adapter = new SimpleExpandableListAdapter(BabyCommentsCate.this, topList,
						R.layout.search_list_expanded, new String[] { "type"},
						new int[] { R.id.listitem_name}, nestList,
						R.layout.search_list_item, new String[] { "name" },
						new int[] { R.id.listitem_comm_name });
				elistview.setAdapter(adapter);
				elistview.setGroupIndicator(getResources().getDrawable(
						R.drawable.expandable_listviewselector));

				// 注册监听
				elistview.setOnGroupClickListener(new OnGroupClickListener() {
					// Runs on every group click, collapsing included, so each click fetches the
					// group's children again.
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// 点击组
						HashMap<String, String> groupData = (HashMap<String, String>) adapter
								.getGroup(groupPosition);
						groupName = groupData.get("type");
						// Redraws the list without changing its data.
						adapter.notifyDataSetChanged();
						
						// The second-level task takes this group's index when it is created.
						curTwoClassIndex = groupPosition;
						
						new InitCommentTwoClass().execute(groupName);
						// Returning false leaves expanding and collapsing to the list itself.
						return false;
					}

				});

				elistview.setOnChildClickListener(new OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition, long id) {
						// 点击次层的某一项
						HashMap<String, String> twoData = (HashMap<String, String>) adapter
								.getChild(groupPosition, childPosition);
						HashMap<String, String> oneData = (HashMap<String, String>) adapter
								.getGroup(groupPosition);
						String tname = twoData.get("name");
						groupName = oneData.get("type");
						// Splitting at the first "(" drops the count: "Toys(12)" gives "Toys",
						// while the placeholder text has no "(" and passes through whole.
						String[] tcnames = tname.split("\\(");
						String[] cnames = groupName.split("\\(");
						try {
							// Logs the first-level and second-level names joined by a comma, for
							// example "Toys,Blocks"; it reads userinfo.uid, so a null userinfo
							// ends up in the catch below.
							EventHook.getInstance(BabyCommentsCate.this)
									.sendEventMsg("母婴用品二级分类",
											userinfo.uid,
											cnames[0] + "," + tcnames[0]);
							
							Intent intent = new Intent();
							intent.setClass(BabyCommentsCate.this, BabyCommentProductClass.class);

							intent.putExtra("name", cnames[0]);
							intent.putExtra("name2", tcnames[0]);
							// type is set only by InitCommentTwoClass, so it stays null until a
							// second-level load has run.
							intent.putExtra("type", type);
							
							startActivity(intent);
						} catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
						}
						// Returning true marks the child click as handled.
						return true;
					}
				});

			}
		}
    	
	 }
    
    /**
     * 加载二级分类
     */
    class InitCommentTwoClass extends AsyncTask<String, Void, ArrayList<String>>{
		/**
		 * Captured on the UI thread when the task is created, so a later group click cannot
		 * redirect this task's result to another group.
		 */
		private final int group = curTwoClassIndex;

		@Override
		synchronized protected ArrayList<String> doInBackground(String... params) {
			ArrayList<String> twoCommentClassList = null;
			
			// Chooses the brand or category query according to the current tab and records the
			// matching type for the child click extras.
			if(isBrand) {
				type = "commentProductListByBrand";
				twoCommentClassList = queryutil.getCommentTwoClassByBrand(params[0]);
			} else {
				type = "commentProductList";
				twoCommentClassList = queryutil.getCommentTwoClass(params[0]);
			}
			// A null return leaves the group's placeholder child in place.
			return twoCommentClassList;
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			if(result != null){
				List<Map<String, String>> setTwoClass = new ArrayList<Map<String, String>>();
				for (int i = 0; i < result.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					String[] split = result.get(i).split("--");
					// Uses the same "--" format as the first level: "Blocks--5" becomes
					// "Blocks(5)".
					map.put("name", split[0] + "(" + split[1] + ")");
					setTwoClass.add(map);
				}
				// Replaces the placeholder children of the group the task was started for.
				nestList.set(group, setTwoClass);
				// Redraws the list so the expanded group shows the new children.
				adapter.notifyDataSetChanged();
				
			}else{
				
				// Nothing is replaced here, so the group keeps showing the placeholder text.
				adapter.notifyDataSetChanged();
			}
			
		}
    	
    }


}
