/*
 * Shows a list of song categories loaded in the background and opens the song list screen for a
 * chosen category or a typed keyword. onCreate reads the cached user info and the intent extra,
 * then initTable starts InitSongClassData. Its onPreExecute shows the loading bar and list footer,
 * doInBackground asks QueryUtil for the categories, and onPostExecute fills topList, binds it to
 * the list and installs the item click handler. Both item clicks and searches hand a "type" and
 * "cateName" to BabyStoryList. Resume and pause are forwarded to the analytics agent and
 * ActivityTracker.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.app.AlertDialog;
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

public class BabySong extends Activity {
	
	public static final String TAG = "BabySong";
	private Button more_button;
	private QueryUtil queryutil = null;
	private SimpleAdapter adapter;
	private ListView simpleListview;
	private AutoCompleteTextView searchtextview;
	private Button searchbutton;
	private TextView searchStoryByAge;
	private LinearLayout includeTab;
	private ListView listview = null;
	private View loadingview = null;
	private boolean loading = true;
	private boolean iscached = false;
	private String cateName;
	private String type;
	private String q;
	private ArrayList<String> songClassList = null;
	private ImageView back_imageView;
	private String recognizerText = null;
	private ImageView imageView_cancel;
	private UserInfo userinfo;
	 private SharedPreferences cfg;
	int curTwoClassIndex = 0;
	String groupName = null; 
	private ImageView home_imageView = null; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.baby_story);
        
        //启用友盟统计
        MobclickAgent.onEvent(this, "baby_song");
        
        //获取userinfo缓存
        userinfo = GlobalCache.getInstance().getUserInfo();
        this.cfg = PreferenceManager.getDefaultSharedPreferences(this);
        
        getIntentInfo();
        // initCache must run before initTable, because the background task hands songClassList to
        // QueryUtil. On a fresh instance the field is still null here, so a new empty list is
        // created and loading is set to false.
        initCache();
        // queryutil is assigned before initTable starts the task, since doInBackground
        // dereferences it.
        queryutil = QueryUtil.getInstance(this);
        
        initTable();
        this.initSearch();
        initButton();

	    

	}
	/*
	 * 初始化listview
	 */
	private void initTable(){

		initListView();
		
		includeTab = (LinearLayout)findViewById(R.id.include_tab);
		// The same baby_story layout carries the type/age tab strip that BabyStory uses, so the
		// song screen hides it.
		includeTab.setVisibility(View.GONE);
		
	}
	
	private void initCache(){
		 
		// Only the null branch runs during onCreate; the else branch is reached only if the list
		// was already built.
		if(songClassList == null){
			songClassList = new ArrayList<String>();
			loading = false;
		}
		else{
			loading = true;
		}
	}
	/*
	 * 初始化列表
	 */
	private List<Map<String, String>> topList = null;
	private void initListView(){
		TextView tv  = (TextView)this.findViewById(R.id.colonellist_title);
		tv.setText("儿歌精选");
		// A fresh list is created before the task starts; onPostExecute appends to it and then
		// binds it to the adapter.
		topList = new ArrayList<Map<String, String>>();
		// execute calls onPreExecute at once on the UI thread. The query then runs on a worker
		// thread, and the list is built in onPostExecute.
		new InitSongClassData().execute();

	}
	
	private void initSearch(){
		searchbutton = (Button)findViewById(R.id.search_list_search_button);
		searchtextview = (AutoCompleteTextView)findViewById(R.id.search_list_search_autoCompleteTextView);
	
		searchtextview.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// The icon is reset on every focus change, whether focus is gained or lost.
				searchbutton.setBackgroundResource(R.drawable.ic_search);
			}
		});
		

		searchbutton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				try{
					Intent intent = new Intent();
				    intent.setClass(BabySong.this, BabyStoryList.class);
				    q=searchtextview.getText().toString();
				    // getText().toString() does not return null, so this mainly rejects an empty
				    // field with a toast. Text made only of spaces still passes and is sent as the
				    // keyword.
				    if(q!=null&&!q.equals("")){
				    	intent.putExtra("type", "searchSong");
				    	intent.putExtra("searchtype", "keyword");
					    intent.putExtra("cateName", q);
				    	MobclickAgent.onEvent(BabySong.this, "post_title_search",q);
				    	startActivity(intent);
				    }else{
				    	Toast.makeText(BabySong.this,"请输入搜索内容！", Toast.LENGTH_SHORT).show();
				    }

				}
				catch(Exception e){
					// Any failure while building or starting the search intent is only logged, and
					// the screen stays open.
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});

	}


	
	private void initButton(){

		back_imageView = (ImageView)findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View view) {
				// The pressed image is set just before finish, so it only shows while the activity
				// closes.
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				BabySong.this.finish();
			}
			
		});
		
		imageView_cancel = (ImageView)findViewById(R.id.imageView_cancel);
		imageView_cancel.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View view) {
				// Clears the text, drops focus and hides the soft keyboard through the field's
				// window token.
				searchtextview.clearComposingText();
				searchtextview.setText("");
				searchtextview.clearFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchtextview.getWindowToken(), 0);
			}
			
		});
		
		
	}
	
	
	private void getIntentInfo(){
		try {
			// cateName becomes null when the "name" extra is absent, and any exception is only
			// logged.
			this.cateName = getIntent().getStringExtra("name");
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
	    
		// The analytics resume call pairs with the pause call in onPause to time the visit.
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
		// Back finishes this screen and consumes the key; every other key falls through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
	       return true;  
		}
	    else{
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
		
		Intent intent;
	    // Returns true for every item, including ids not matched below.
	    switch (item.getItemId()) {
	    case R.id.setting_menu:
	    	intent =  new Intent(this, Setting.class);
	    	startActivity(intent);
	    	break;
	    case R.id.push_menu:
	    	ServiceManager.viewNotificationSettings(this);
	    	break;
	    case R.id.quit_menu:
	    	// Confirming finishes only this activity. The negative button has a null listener, so
	    	// it just dismisses the dialog.
	    	new AlertDialog.Builder(this)
	    	.setTitle("退出")
	    	.setMessage("确定退出？")
	    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int whichButton){
	    			finish(); 
	    		} 
	    	})
	    	.setNegativeButton("取消",null)
	    	.show();
	    	break;
	    }
	    return true;
		
	}

	
	/**
	 * Loads the category strings off the UI thread and turns them into list rows. It relies on
	 * topList being created first in initListView.
	 */
	class InitSongClassData extends AsyncTask<Void, Void, ArrayList<String>>{
		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			// Runs on a worker thread and passes the shared songClassList to the query. A null
			// result is tolerated by onPostExecute.
			return queryutil.getOneSongClass(songClassList);
		}

		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//显示前端效果bar
			LinearLayout primaryCateBar2 = (LinearLayout)findViewById(R.id.linearLayout1);
			primaryCateBar2.setVisibility(View.VISIBLE);
			
			simpleListview = (ListView)findViewById(R.id.story_list_view);

			// Inflated with no parent, then attached below as the list footer.
			loadingview  = LayoutInflater.from(BabySong.this).inflate(R.layout.loading,    
                    null); 
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.VISIBLE);

			//加载提示
			simpleListview.addFooterView(loadingview);
			 simpleListview.getCount(); 
			 more_button=(Button)loadingview.findViewById(R.id.loading_more_button);
			 // The "more" button is hidden because this list is loaded in one step, with no
			 // paging.
			 more_button.setVisibility(View.GONE);
			 simpleListview.setCacheColorHint(Color.TRANSPARENT); 		
      
		}
		@Override
		protected void onPostExecute(ArrayList<String> result) {

			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.GONE);
			LinearLayout primaryCateBar2 = (LinearLayout)findViewById(R.id.linearLayout1);
			primaryCateBar2.setVisibility(View.GONE);
			super.onPostExecute(result);
			if(true){
				// The downloaded-songs row is always added first, so it sits at position 0 above
				// every fetched category.
				HashMap<String,String> m1 = null;
				m1 = new HashMap<String,String>(1);
				m1.put("dest","已下载的儿歌");
				topList.add(m1);
			}
			
			if(result != null){
				for(int i = 0;i < result.size();i++){
					
					HashMap<String,String> m = null;
					m = new HashMap<String,String>(1);
					// Each entry must contain "--". For example "Lullaby--12" splits to
					// ["Lullaby","12"] and is shown as "Lullaby(12)"; an entry with no "--" makes
					// dest[1] throw.
					String[] dest = result.get(i).split("--");
					m.put("dest", dest[0]+"("+dest[1]+")");
					topList.add(m);
				}
			}
			
			// No row has an "isNew" key, so SimpleAdapter leaves is_new_textView blank.
			adapter = new SimpleAdapter(BabySong.this, topList, R.layout.sub_colonel_list_item,  
	                new String[] {"dest","isNew"}, new int[] {R.id.dest_textView,R.id.is_new_textView });  
			  
			simpleListview.setAdapter(adapter); 
			
		    simpleListview.setOnItemClickListener(new ListView.OnItemClickListener(){
		    	 @Override  
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {      
		    		 HashMap<String,String> item = null;
		    		 item = (HashMap<String,String>)parent.getItemAtPosition(position);
		    		 String name = item.get("dest");
		    		 // Splitting on "(" recovers the category name: "Lullaby(12)" gives "Lullaby".
		    		 // The downloaded row has no parenthesis, so its whole text is passed as
		    		 // cateName.
		    		 String[] item_string = name.split("\\(");
		    		 
		    		 try{
		    			 // If the cached userinfo is null, the NullPointerException is caught
		    			 // below and only logged, and no screen opens.
		    			 EventHook.getInstance(BabySong.this).sendEventMsg("儿歌精选二级分类", userinfo.uid, item_string[0]);
		    			 Intent intent = new Intent();
		    			 intent.setClass(BabySong.this, BabyStoryList.class);
		    			 intent.putExtra("type", "getSongList");
		    			 intent.putExtra("cateName", item_string[0]);
		    			 startActivity(intent);
		    		 }
		    		 catch(Exception e){
		    			 Log.e(TAG, "set intent storylist error");
		    		 }
		    	 }
		     });
			
			
		}
		
		
	}
	

}
