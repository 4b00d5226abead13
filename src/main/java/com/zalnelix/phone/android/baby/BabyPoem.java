/*
 * Shows a list of poem categories and lets the user open one or search by keyword, handing either
 * choice to BabyStoryList through Intent extras. onCreate reads the launch Intent and prepares an
 * empty class list. It then starts InitPoemClassData, which fetches the category strings through
 * QueryUtil off the UI thread and shows a loading footer meanwhile. When the fetch completes, it
 * builds the rows with a fixed first row ahead of the fetched ones. Resume and pause are forwarded
 * to MobclickAgent and ActivityTracker, and the options menu opens settings, notification settings
 * or a quit confirmation.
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
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

public class BabyPoem extends Activity {

	public static final String TAG = "BabyPoem";
	private QueryUtil queryutil = null;
	private ListView listview = null;
	private View loadingview = null;
	private boolean loading = true;
	private boolean iscached = false;
	private ArrayList<String> poemClassList = null;
	private ImageView back_imageView;
	private ImageView imageView_cancel;
	private Button searchbutton;
	private Button more_button;
	private SimpleAdapter adapter;
	private SharedPreferences cfg;
	private String type;
	private String cateName;
	private String q;
	private AutoCompleteTextView searchtextview;
	private TextView searchStoryByAge;
	private ListView simpleListview;
	private LinearLayout includeTab;
	private UserInfo userinfo;
	
	private String recognizerText = null;
	
	int curTwoClassIndex = 0;//当前的二级分类
	String groupName = null;

	private ImageView home_imageView = null;	
	/**
	 * Rows for the list adapter, each map holding one "dest" string; filled only in
	 * InitPoemClassData.onPostExecute.
	 */
	private List<Map<String, String>> topList = null ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_story);
		MobclickAgent.onEvent(this, "baby_poem");	
		cfg = PreferenceManager.getDefaultSharedPreferences(this);
		userinfo = GlobalCache.getInstance().getUserInfo();
		getIntentInfo();
		// initCache and the QueryUtil lookup both run before initTable, because initTable starts
		// InitPoemClassData, whose background step passes poemClassList to queryutil.
		initCache();
		queryutil = QueryUtil.getInstance(this);
		initTable();
		initSearch();
		initButton();
	}


	private void initTable() {
		initListView();
		includeTab = (LinearLayout) findViewById(R.id.include_tab);
		// The tab strip is hidden, so this screen shows only the category list and search box.
		includeTab.setVisibility(View.GONE);
	}
	
	private void initCache(){
		poemClassList = new ArrayList<String>();
		loading = false;
	}

	private void initListView() {
		((TextView)findViewById(R.id.colonellist_title)).setText("诗词曲赋");
		topList = new ArrayList<Map<String, String>>() ;
		// topList must exist before the task starts, because its onPostExecute appends rows to it.
		new InitPoemClassData().execute();
	}
	
	private void initSearch() {
		searchbutton = (Button) findViewById(R.id.search_list_search_button);
		searchtextview = (AutoCompleteTextView) findViewById(R.id.search_list_search_autoCompleteTextView);
		searchtextview.setOnFocusChangeListener(new View.OnFocusChangeListener() {//焦点改变时
			public void onFocusChange(View arg0, boolean arg1) {
				// Any focus change, gained or lost, sets the search button to the same drawable.
				searchbutton.setBackgroundResource(R.drawable.ic_search);
				
			}
		});
		
		searchbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent();
					intent.setClass(BabyPoem.this, BabyStoryList.class);
					q = searchtextview.getText().toString();				
					// Only an empty string is rejected; text made of spaces is still sent as a
					// search. For input "moon", BabyStoryList gets type "poemSearch", searchtype
					// "keyword" and cateName "moon".
					if(q != null && !q.equals("")){
						intent.putExtra("type", "poemSearch");
						intent.putExtra("searchtype", "keyword");
						intent.putExtra("cateName", q);
						//友盟统计日志
						MobclickAgent.onEvent(BabyPoem.this, "post_title_search",q);
						startActivity(intent);					
					}else{//输入为空
						Toast.makeText(BabyPoem.this,
								"请输入搜索内容！",
								Toast.LENGTH_SHORT).show();
					}				 				
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}

		});
		
		
	}
	
	private void initButton() {
		back_imageView = (ImageView) findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The pressed image is set just before finish(), so it shows only briefly.
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
		});
		imageView_cancel = (ImageView) findViewById(R.id.imageView_cancel);
		imageView_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the text, drops focus and hides the soft keyboard using the field's
				// window token, so the cancel icon fully resets the search box.
				searchtextview.clearComposingText();
				searchtextview.setText("");
				searchtextview.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(searchtextview.getWindowToken(), 0);
			}
		});

	}
	
	private void getIntentInfo() {
		// A missing "name" extra just leaves cateName null; any exception is only logged so
		// onCreate goes on.
		try {
			Intent intent = getIntent();
			this.cateName = intent.getStringExtra("name");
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

		// Back is consumed here and closes only this activity; other keys keep the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.setting_menu: {
			Intent intent = new Intent(this, Setting.class);
			startActivity(intent);
			break;
		}
		case R.id.push_menu:
			ServiceManager.viewNotificationSettings(this);
			break;
		case R.id.quit_menu: {
			// Confirming closes only this activity; the negative button has no listener, so it
			// just dismisses the dialog.
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).setNegativeButton("取消", null).show();
			break;
		}
		}
		// Returns true for every item, including ids not matched above.
		return true;
	}
	
/**
 * Started once from initListView: fetches category strings in the background, with a loading
 * footer shown before and hidden after.
 */
class InitPoemClassData extends AsyncTask<Void, Void, ArrayList<String>>{

		
		@Override
		protected ArrayList<String> doInBackground(Void... arg0) {
			// Runs on a worker thread and must not touch views; it reads poemClassList and
			// queryutil, both set in onCreate before the task starts.
			return queryutil.getOnePoemClass(poemClassList);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LinearLayout linearLayout1 = (LinearLayout) 
				BabyPoem.this.findViewById(R.id.linearLayout1);
			linearLayout1.setVisibility(View.VISIBLE);
			simpleListview = (ListView) findViewById(R.id.story_list_view);
				loadingview = LayoutInflater.from(BabyPoem.this).inflate(R.layout.loading,
					null);
				// 设置加载按钮可见
				loadingview.findViewById(R.id.loading_linearLayout)
					.setVisibility(View.VISIBLE);
				// The footer is added here, before onPostExecute calls setAdapter; on older
				// platform versions a footer added after setAdapter is not shown.
				simpleListview.addFooterView(loadingview);
				simpleListview.getCount();
				more_button = (Button) loadingview
					.findViewById(R.id.loading_more_button);
				// The more button stays hidden because all categories arrive in one load.
				more_button.setVisibility(View.GONE);
			// A transparent cache colour hint keeps the row background visible while scrolling.
			simpleListview.setCacheColorHint(Color.TRANSPARENT);
		}

		@Override
		protected void onPostExecute(ArrayList<String> poemClassList) {
			// 设置加载按钮不可见
			loadingview.findViewById(R.id.loading_linearLayout)
				.setVisibility(View.GONE);
			LinearLayout linearLayout1 = (LinearLayout) 
					findViewById(R.id.linearLayout1);
			linearLayout1.setVisibility(View.GONE);
			super.onPostExecute(poemClassList);
			// The fixed row is added before any fetched row, so it sits at position 0 even when
			// the fetch returns null.
			HashMap<String, String> poemDownload = new HashMap<String, String>(1);
			poemDownload.put("dest", "已下载的唐诗");
			topList.add(poemDownload);
			if(poemClassList !=null){
			for (int i = 0; i < poemClassList.size(); i++) {
				HashMap<String, String> m = new HashMap<String, String>(1);
				// Each fetched string is split at "--" into a name and a trailing part shown in
				// parentheses, so "Tang--30" becomes the row text "Tang(30)".
				String[] parts = poemClassList.get(i).split("--");
				m.put("dest", parts[0]+"("+parts[1]+")");
				topList.add(m);
			}
			}
			// Binds each row's "dest" text to dest_textView and its "isNew" value, if any, to
			// is_new_textView.
			adapter = new SimpleAdapter(
					BabyPoem.this, topList,
					R.layout.sub_colonel_list_item, new String[] { "dest", "isNew" },
					new int[] { R.id.dest_textView,R.id.is_new_textView });
			simpleListview.setAdapter(adapter);
			
			simpleListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Keeps the row text up to the first "(", so "Tang(30)" yields "Tang"; the
					// fixed first row has no parenthesis and is passed whole.
					String[] destParts = ((HashMap) parent.getItemAtPosition(position)).get("dest").toString().split("\\(");
					String cateText = destParts[0];
					try {
						// The event is sent before the Intent is built; an exception from either
						// is caught and logged, and then no screen opens.
						EventHook.getInstance(BabyPoem.this).sendEventMsg("诗词曲赋二级分类",userinfo.uid, cateText);	
						
						Intent intent = new Intent();
						intent.setClass(BabyPoem.this, BabyStoryList.class);
						intent.putExtra("type", "getPoemList");
						intent.putExtra("cateName", cateText);
						startActivity(intent);
					} catch (Exception e) {
						Log.e(TAG, "set intent storylist error");
					}
				}
			});
		}
	
	}
}
