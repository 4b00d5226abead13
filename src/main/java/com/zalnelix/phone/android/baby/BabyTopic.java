/*
 * Lists the sub-topics of one category, named by the "name" intent extra, in an image grid filled
 * page by page from QueryUtil, and opens an article list for the tapped topic. onCreate reads the
 * extra, starts with an empty contents list that backs the adapter, wires the grid and buttons,
 * and then launches AsyncGetColonelListTask. That task appends each returned item to contents and
 * advances start, so start is both the count of loaded items and the offset of the next query;
 * refresh clears both and reloads. The loading flag is set before a fetch and cleared after it,
 * which stops refresh from starting an overlapping fetch. Resume and pause are reported to
 * MobclickAgent and ActivityTracker, and the options menu offers settings, push settings and a
 * quit prompt.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.zalnelix.phone.android.analysis.common.ActivityTracker;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.analysis.service.muying.ServiceManager;
import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.baby.bean.UserInfo;
import com.zalnelix.phone.android.baby.util.AsyncImageTopicLoaderAdapter;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.util.GlobalUtils;
import com.zalnelix.phone.android.baby.util.QueryUtil;
import com.mobclick.android.MobclickAgent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BabyTopic extends Activity {
	public static final String TAG = "BabyTopic";
	
	private SharedPreferences cfg;
	private UserInfo userinfo;
	
	private GlobalUtils globalUtils;
	
	/**
	 * Offset passed to the query; it grows by one for each item added and goes back to 0 only on
	 * refresh.
	 */
	private int start = 0;
	/**
	 * Page size requested on each fetch.
	 */
	private int rows = 10;
	private String q;
	private String type;
	
	private ExpandableListView elistview;
	private List<Map<String, String>> topList = null;	
	private List<List<Map<String, String>>> nestList = null;	

	private QueryUtil queryutil = null;
	/**
	 * Shared with the adapter, which reads it directly, so every change must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	private ArrayList<HashMap<String, Object>> contents = null;
	private ArrayList<ColonelInfo> colonellist = null;
	private ListView listview = null;
	private View loadingview = null;
	/**
	 * True from onPreExecute until the end of onPostExecute of a fetch.
	 */
	private boolean loading = true;
	private boolean iscached = false;
	private final String[] fields = { 
			"img", "name"
		};
		private final int[] rids = {
				R.id.itemImage, R.id.itemText
			}; 

	private ArrayList<String> exr_contents;

	private AutoCompleteTextView searchtextview;
	private ArrayList<String> oneClassList = null;
	private String recognizerText = null;
	private Button searchbutton;
	private ImageView imageView_cancel;
	private ArrayList<SoftReference<Bitmap>> imageCache = null;
	
	private LinearLayout load_linearLayout = null;
	private Button colonellist_list_refresh_button = null;
	private AsyncImageTopicLoaderAdapter adapter;
	private String cateName;
	
	private ImageView back_imageView;
	private Button more_button;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_topics);
		cfg = PreferenceManager.getDefaultSharedPreferences(this);
		userinfo = GlobalCache.getInstance().getUserInfo();
		
		// The update check runs unless the user has turned the setting off; a missing key counts
		// as on.
		if(cfg.getBoolean("setting_auto_version_check", true)) {
			MobclickAgent.setUpdateOnlyWifi(false);
			MobclickAgent.update(this);
		}
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		
		MobclickAgent.onEvent(this,"baby_topic");
		getIntentInfo();
		// Must run before initAdapter, which hands this contents list to the adapter.
		initCache();
		queryutil = QueryUtil.getInstance(this);
		globalUtils =GlobalUtils.getGlobalUtils();
		
		initAdapter();
		initGridView();
		initButton();
		
		// initCache has just made contents empty, so this always requests the first page.
		if(contents.size()<=0){
			new AsyncGetColonelListTask().execute();
		}
	}
	
	private void initAdapter() {
		adapter = new AsyncImageTopicLoaderAdapter(this, contents, R.layout.topic_item, fields, rids,"topic");
	}

	/**
	 * Replaces contents with a new empty list, so it is only called before the adapter is built.
	 */
	private void initCache() {
		contents = new ArrayList<HashMap<String, Object>>();
		imageCache = GlobalCache.getInstance().getTopicImageCache();
		loading = false;
	}
	
	private void initGridView() {
		load_linearLayout = (LinearLayout) findViewById(R.id.linearLayout4); 
		load_linearLayout.setVisibility(View.GONE);
		 
		 GridView gridview = (GridView) findViewById(R.id.GridView);		
		 gridview.setSelector(android.R.color.transparent);

		 gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Row maps hold "name", "img" and "cid" as put by onPostExecute; the String cast
				// on "cid" relies on the id stored there being a String.
				HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
				EventHook.getInstance(BabyTopic.this).sendEventMsg("母婴专题二级分类", userinfo.uid, (String)item.get("name"));
				Intent intent = new Intent();
				intent.setClass(BabyTopic.this, BabyTopicArticleList.class);
				intent.putExtra("name", (String) item.get("name"));
				intent.putExtra("type", "topicArticleList");
				intent.putExtra("cid",(String) item.get("cid"));
				BabyTopic.this.startActivity(intent);
			}
		});
	}

	private void initButton() {
		
		back_imageView = (ImageView) findViewById(R.id.back_imageView);	
		back_imageView.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	back_imageView.setImageResource(R.drawable.btnback_pressed);
	            BabyTopic.this.finish();
	        }
	    });
		
		colonellist_list_refresh_button = (Button) findViewById(R.id.colonellist_list_refresh_button);
		colonellist_list_refresh_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// a page on its way fills the list; a second fetch would add it twice
				if (loading) return;
				// Shows the reload icon as active; onPostExecute restores the normal icon whether
				// or not results came back.
				colonellist_list_refresh_button.setBackgroundResource(R.drawable.title_reload_selected);
				contents.clear();
				// reload from the first item
				start = 0;
				// Empties the grid at once instead of leaving the old page visible while the new
				// one loads.
				adapter.notifyDataSetChanged();				
				new AsyncGetColonelListTask().execute();
			}
		});
	}

	private void getIntentInfo() {
		try {
			// getStringExtra yields null when the extra is absent, so cateName may be null in the
			// query.
			cateName = getIntent().getStringExtra("name");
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Fetches one page of up to rows items for category cateName, starting at offset start. The
	 * query runs on a background thread, while onPreExecute and onPostExecute run on the UI
	 * thread, so contents and the views are touched only there.
	 */
	class AsyncGetColonelListTask extends AsyncTask<String, Integer, ColonelInfoAndNum> {
		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			return queryutil.queryColonelList(start, rows, "topic", cateName, null, null, null);	
		}
		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			super.onPostExecute(result);
			colonellist_list_refresh_button.setBackgroundResource(R.drawable.title_reload_normal);
			if(result!=null){
				if(!result.empty){
					// For example, a first page of 10 items leaves start at 10, so the next query
					// asks for items from offset 10.
					for (int i = 0; i < result.colonellist.length; i++) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("name", result.colonellist[i].title);
					    item.put("img", result.colonellist[i].img);
					    item.put("cid",result.colonellist[i].id);
						contents.add(item);
						start++;
					}
					Log.i(TAG, "onPostExecute contents:" + contents.toString());
					adapter.notifyDataSetChanged();
					Log.i(TAG, "onPostExecute start: " + start);
				}else{
					// Reached when the query returns a result marked empty; a null result gets the
					// same message below.
					Toast.makeText(BabyTopic.this, "没有更多结果", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(BabyTopic.this, "没有更多结果", Toast.LENGTH_SHORT).show();
			}
			// Reset in both branches so refresh works again after a failed or empty fetch.
			loading = false;
			load_linearLayout.setVisibility(View.GONE);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set synchronously inside execute(), before any background work starts, so a refresh
			// tap right after already sees it.
			loading = true;
			load_linearLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
	        menuInflater.inflate(R.menu.menu, menu);
	        return true;
	}
		
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Every item returns true as handled, including ids not listed here.
    	switch (item.getItemId()) {
	        	case R.id.setting_menu:
	        		Intent intent = new Intent(this, Setting.class);
	    			startActivity(intent);
	    			break;
	        	case R.id.push_menu:
	        		ServiceManager.viewNotificationSettings(this);
	        		break;
	        	case R.id.quit_menu:
	        		// The quit prompt finishes only this activity; the negative button has no
	        		// listener, so it just closes the dialog.
	        		new AlertDialog.Builder(this).setTitle("退出")
		        		.setMessage("确定退出？")
		        		.setPositiveButton("确定",
				        		new DialogInterface.OnClickListener() {
					        		public void onClick(DialogInterface dialog,
						        		int whichButton) {
										BabyTopic.this.finish();
						        	}
				        		}).setNegativeButton("取消", null).show();
	        		break;
	        }
	        return true;
    }
}
