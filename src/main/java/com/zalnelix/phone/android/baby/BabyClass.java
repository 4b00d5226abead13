/*
 * Shows a paged list of baby-guide entries for the category named by the launching Intent's
 * "type", "name" and "name2" extras. onCreate reads the extras, then builds the list, the search
 * box and the buttons, and starts the first AsyncGetColonelListTask. Each task fetches up to ten
 * entries through QueryUtil off the UI thread, appends them to the shared contents list and
 * advances start. Scrolling to the footer fetches the next page, and tapping a row opens
 * BabyClassDetail. A search starts a new instance of this screen with type "SearchList".
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.common.ActivityTracker;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.analysis.service.muying.ServiceManager;
import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.baby.bean.UserInfo;
import com.zalnelix.phone.android.baby.util.AsyncImageLoaderAdapter;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.util.QueryUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class BabyClass extends Activity {
	public final static String TAG = "BabyClass";
	/**
	 * Offset of the next page to request; it grows by one for each row appended, not by rows.
	 */
	private int start = 0;
	/**
	 * Page size passed to every query.
	 */
	private int rows = 10;
	private String q;
	private AutoCompleteTextView searchtextview;
	private Button searchbutton;
	private QueryUtil queryutil = null;
	private AsyncImageLoaderAdapter adapter = null;
	private ArrayList<HashMap<String, Object>> contents = null;
	private ArrayList<ColonelInfo> colonellist = null;
	private ListView listview = null;
	private View loadingview = null;
	/**
	 * Guards against overlapping fetches. It is true while a task runs, and the scroll listener
	 * starts no new task until it is false again.
	 */
	private boolean loading = true;
	private HashMap<String, Object> exr_contents;
	private Button more_button;
	private ImageView back_imageView;
	private ImageView imageView_cancel;
	private String type = null;
	private String cateName;
	private UserInfo userinfo;
	/**
	 * Paired by index with rids, so "dest" fills dest_textView and "isNew" fills is_new_textView;
	 * rows built in onPostExecute set only "dest" and "class".
	 */
	private final String[] fields = new String[] {"dest", "isNew"};
	private final int[] rids = new int[] {R.id.dest_textView, R.id.is_new_textView};
	//语音识别回传
			private String recognizerText = null;
	//子类型名称
			private String name2 = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		    setContentView(R.layout.universityclass);
			 MobclickAgent.onEvent(this, "baby_detail_list");
			 userinfo = GlobalCache.getInstance().getUserInfo();
			 getIntentInfo();
			 initCache();
			 initListView();
			 initSearch();
			 initButton();
			 // Must be assigned before the task runs, because doInBackground reads queryutil.
			 queryutil = QueryUtil.getInstance(this);

			 new AsyncGetColonelListTask().execute();
	}
	 /**
     * 初始化缓存
     */
    private void initCache() {
		// 初始化缓存
		contents = new ArrayList<HashMap<String, Object>>();
		// Opens the scroll-triggered loading, since the field starts out true.
		loading = false;
    }
	 /**
     * 初始化列表
     */
    private void initListView() {
    	//起始标记初始化
    	start=0;
    	TextView colonellist_title=(TextView)(findViewById(R.id.colonellist_title));
    	// The sub-type name takes priority over the category name for the title.
    	if(name2!=null){
    		colonellist_title.setText(name2);
    	}else{
    	    colonellist_title.setText(cateName);
    	}
    	
    	// The adapter wraps the same contents list the task appends to, so initCache must run
    	// first and notifyDataSetChanged is enough to refresh.
    	adapter = new AsyncImageLoaderAdapter(this, contents, R.layout.sub_colonel_list_item,
    			fields, rids);
		listview = (ListView) findViewById(R.id.colonellist_list);
		
		loadingview = LayoutInflater.from(this).inflate(R.layout.loading, null);
		// The footer is added before setAdapter, which older platform versions require for footer
		// views.
		listview.addFooterView(loadingview);
		
		// 解决拖动背景变黑的问题
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setAdapter(adapter);
		
		// 单栏列表监听器
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							EventHook.getInstance(BabyClass.this).sendEventMsg("母婴宝典详细页", userinfo.uid,cateName);
							Intent intent = new Intent();
		                    intent.setClass(BabyClass.this, BabyClassDetail.class);
		                    intent.putExtra("type",type);
		                    intent.putExtra("name",cateName);
		                    // The item is the HashMap built in onPostExecute, and its "class" key
		                    // holds the ColonelInfo passed on to the detail screen.
		                    intent.putExtra("universityClass",(ColonelInfo) ((HashMap<String, Object>) parent.getItemAtPosition(position)).get("class"));
		                    startActivity(intent);
						} catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
						}
					}					
				});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//当滑动到最后一条纪录时自动加载下一页
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !loading) {
					new AsyncGetColonelListTask().execute();
				}
		        
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}
    private void initSearch() {
    	searchbutton = (Button) findViewById(R.id.search_list_search_button);
    	searchtextview = (AutoCompleteTextView) findViewById(R.id.search_list_search_autoCompleteTextView);
    	searchtextview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					// Sets the same search icon whether focus is gained or lost.
					searchbutton.setBackgroundResource(R.drawable.ic_search);
			}
		});
		searchbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
    				// Starts a new instance of this activity rather than filtering the current
    				// list.
    				intent.setClass(BabyClass.this, BabyClass.class);
					q = searchtextview.getText().toString();
					// Empty input only shows a toast, and no activity is started.
					if (q == null || q.equals("")) {
						Toast.makeText(BabyClass.this, "请输入搜索内容！", Toast.LENGTH_SHORT).show();
					} else {      					
						// The new instance reads these in getIntentInfo, so the keyword arrives as
						// cateName and type becomes "SearchList" in its queries.
						intent.putExtra("type", "SearchList");
    					intent.putExtra("searchtype", "keyword");
    					intent.putExtra("name", q);
						MobclickAgent.onEvent(
								BabyClass.this, "post_title_search", q);
						startActivity(intent);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
    private void initButton(){
    	// more_button lives inside the footer, so initListView must have inflated loadingview
    	// before this runs.
    	more_button = (Button) loadingview.findViewById(R.id.loading_more_button);
    	// 回退键监听器
        back_imageView = (ImageView) findViewById(R.id.back_imageView);
        back_imageView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	back_imageView.setImageResource(R.drawable.btnback_pressed);
            	finish();
            }
        });
        // 编辑框取消按钮监听器
		imageView_cancel = (ImageView) findViewById(R.id.imageView_cancel);
		imageView_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the text, drops focus and hides the soft keyboard for the search field.
				searchtextview.clearComposingText();
				searchtextview.setText("");
				searchtextview.clearFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchtextview.getWindowToken(), 0);
			}
		});
    }

	
	 /* 创建菜单对象方法，设置菜单内容 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	 /* 菜单点击方法，切换界面 */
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
			// Confirming closes only this activity; cancel just dismisses the dialog.
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			}).setNegativeButton("取消", null).show();
			break;
		}
		// Reports every item as handled, including ids not matched above.
		return true;
	}
	private void getIntentInfo() {
		// Missing extras leave type, cateName or name2 null, and those values flow into the title
		// and every query.
		try {
			Intent gintent = getIntent();
			type = gintent.getStringExtra("type");
			cateName = gintent.getStringExtra("name");
			//子类型名称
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
	
	 class AsyncGetColonelListTask extends AsyncTask<String, Integer, ColonelInfoAndNum> {
	        @Override
	        protected ColonelInfoAndNum doInBackground(String... params) {
	        	 // Uses the current start as the offset. Because this runs off the UI thread,
	        	 // start is changed only in onPostExecute.
	        	 return queryutil.queryColonelList(start, rows, type, cateName, name2, null, null);
	        }
	
	        @Override
	        protected void onPostExecute(ColonelInfoAndNum result) {
	            super.onPostExecute(result);
	            // Hides the spinner before looking at the result, so it disappears on failure too.
	            loadingview.findViewById(R.id.loading_linearLayout).setVisibility(
	            View.GONE);
	            // Both a null result and an empty one produce the same "no more results" toast.
	            if (result != null) {
					if (!result.empty) {
						for(int i=0;i<result.colonellist.length;i++){
							 HashMap<String, Object> item = new HashMap<String, Object>();
							 if(result.colonellist[i].title!=null){
							   // Removes the "&gt;" and "&quot;" entities outright rather than
							   // turning them into characters; a null title leaves "dest" unset
							   // for that row.
							   item.put("dest", result.colonellist[i].title.replace("&gt;", "").replace("&quot;", ""));
							 }
							 item.put("class", result.colonellist[i]);
							 contents.add(item);
							 // Advances the offset by the rows actually received. A first page of
							 // 10 gives start 10, and a following page of 4 gives 14.
							 start=start+1;
						 }
						Log.i(TAG, "onPostExecute contents:" + contents.toString());
						// Refreshes the list once per page rather than once per row.
						adapter.notifyDataSetChanged();
						Log.i(TAG, "onPostExecute start: " + start);
						
					} else {
						Toast.makeText(BabyClass.this, "没有更多结果", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(BabyClass.this, "没有更多结果", Toast.LENGTH_SHORT).show();
				}
	            // Cleared on every outcome, so a failed or empty fetch still lets the next scroll
	            // retry.
	            loading = false;
	        }
	
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // Set on the UI thread before the background work starts, so a scroll event during
	            // the fetch cannot launch a second task.
	            loading = true;
	            // This class never makes the button visible again.
	            more_button.setVisibility(View.GONE);
	            loadingview.findViewById(R.id.loading_linearLayout).setVisibility(
	            View.VISIBLE);
	        }
	}
	
}
