/*
 * Shows a paged home menu of thirteen icons, nine per page, each page a three-column grid inside a
 * ViewFlow with a circle indicator. Tapping an icon logs an event and opens the matching screen.
 * onCreate reads preferences and the cached user, may start an update check, turns on feedback
 * reply notifications, computes the page count, then builds the pages. The back key and the quit
 * menu item both ask for confirmation before leaving.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.analysis.common.RecommendAppList;
import com.zalnelix.phone.android.analysis.service.muying.ServiceManager;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.baby.bean.UserInfo;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.view.CircleFlowIndicator;
import com.zalnelix.phone.android.baby.view.ViewFlow;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class Home extends Activity {
	private String TAG = "home";
	
	private SharedPreferences cfg;

	private UserInfo userinfo;
	
	private final int APP_PAGE_SIZE = 9;
	
	private int TOTAL_GRIDVIEW = 0; //取模后的最后一组未必有 APP_PAGE_SIZE 个，最后一个也算一组，所以要加1
	private ImageView point_imageView1 = null;
	private ImageView point_imageView2 = null;
	private ImageView recommend_imageView = null;
	private SimpleAdapter adapter;
	private ArrayList<HashMap<String, Object>> contents = null;

	/**
	 * Keys in fields line up with view ids in rids, so "img" fills R.id.itemImage and "name" fills
	 * R.id.itemText; both the outer and the per-page adapters use this pairing.
	 */
	private final String[] fields = new String[] { "img", "name" };
	private final int[] rids = new int[] { R.id.itemImage, R.id.itemText };
	private ViewFlow viewFlow;

	/**
	 * tagImg and tagString are parallel arrays, so index j of one belongs with index j of the
	 * other. Page building bounds its loop only by tagImg.length, so both arrays must keep the
	 * same length.
	 */
	private final int[] tagImg = new int[] { R.drawable.baby_share,
			R.drawable.home_baby, R.drawable.home_topic, R.drawable.story,
			R.drawable.baby_music, R.drawable.baby_song, R.drawable.baby_poem,
			R.drawable.home_tools, R.drawable.home_production,
			R.drawable.shiyong, R.drawable.home_favorite,
			R.drawable.home_feed, R.drawable.more };
	private String[] tagString = new String[] { "分享", "宝典", "专题", "故事", "音乐",
			"儿歌", "唐诗", "工具", "用品", "试用", "收藏", "反馈", "更多" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		
		cfg = PreferenceManager.getDefaultSharedPreferences(Home.this);
		// The click handlers read userinfo.uid when sending events, so a user must already be
		// cached here before those icons are tapped.
		userinfo = GlobalCache.getInstance().getUserInfo();
		
		//友盟版本更新
		if(this.cfg.getBoolean("setting_auto_version_check", true)){
			// Passing false lets the update check run on any network, not only Wi-Fi.
			MobclickAgent.setUpdateOnlyWifi(false);
			MobclickAgent.update(this);
		}
		/** 友盟反馈 **/
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		// initPageGridView must run first, since initGridView builds one page per TOTAL_GRIDVIEW
		// and would build none while it is still 0.
		this.initPageGridView();
		this.initGridView();
		
		recommend_imageView = (ImageView) this.findViewById(R.id.recommend_imageView);
		recommend_imageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Home.this, RecommendAppList.class);
				startActivity(intent);
			}
		});
	}
	
	//取模后的最后一组未必有 APP_PAGE_SIZE 个，最后一个也算一组，所以要加1
	private void initPageGridView(){
		// Ceiling division: with 13 icons and pages of 9, size is 1 and the remainder 4 is
		// non-zero, so TOTAL_GRIDVIEW becomes 2; with exactly 9 icons it would stay 1.
		int size = tagImg.length/APP_PAGE_SIZE;
		if(tagImg.length % APP_PAGE_SIZE != 0){ //附加
			TOTAL_GRIDVIEW = size + 1;
		}else{
			TOTAL_GRIDVIEW = size ;
		}
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) { 	
		 boolean b=false; 
		 // Returning true swallows the back key, so the activity stays open until the dialog
		 // decides.
		 if (keyCode == KeyEvent.KEYCODE_BACK) { 
			 new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？")
			 	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// With notifications enabled only this activity finishes and the process
						// stays alive; otherwise the whole process is ended at once.
						if(GlobalUtil.getInstance().isNotificationEnabled(Home.this)){
							finish();
						}else{
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				})	
				.setNegativeButton("取消", null).show(); 
			 b=true; 
		 } else { 
			 b=super.onKeyDown(keyCode, event); 
		 }
		 return b; 	
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
	
    public boolean onOptionsItemSelected(MenuItem item) {
    	Intent intent;
		// Every id returns true, including ids not matched here. Quitting from the menu only
		// finishes the activity and never kills the process, unlike the back-key dialog.
		switch (item.getItemId()) {
		case R.id.setting_menu:
			intent = new Intent(this, Setting.class);
			startActivity(intent);
			break;
		case R.id.push_menu:
			ServiceManager.viewNotificationSettings(this);
			break;
		case R.id.quit_menu:
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？")
		 		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				})	
				.setNegativeButton("取消", null).show();
			break;
		}
        return true;
    }
    
	
	/**
	 * Each page's icons are stored in flipper_map under its index, and the ViewFlow adapter turns
	 * a page index back into a grid on demand.
	 */
	private void initGridView() {
		final ArrayList<HashMap<String, Object>> flipper_contents = new ArrayList<HashMap<String, Object>>();
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);

		final HashMap<String, ArrayList<HashMap<String, Object>>> flipper_map = new HashMap<String, ArrayList<HashMap<String, Object>>>();
		for (int i = 0; i < TOTAL_GRIDVIEW; i++) {
			ArrayList<HashMap<String, Object>> contents = new ArrayList<HashMap<String, Object>>();
			// Page i covers indexes i*9 up to the smaller of (i+1)*9 and the array length, so page
			// 0 holds icons 0 to 8 and page 1 holds icons 9 to 12.
			for (int j = i * APP_PAGE_SIZE; j < tagImg.length
					&& j < (i + 1) * APP_PAGE_SIZE; ++j) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("img", tagImg[j]);
				item.put("name", tagString[j]);
				contents.add(item);
			}
			// The key is the page index as a string, and getView looks it up with the same "" +
			// position form.
			flipper_map.put("" + i, contents);
			HashMap<String, Object> flipper_item = new HashMap<String, Object>();
			// An empty map per page only sets the adapter's item count; getView builds each page's
			// content from flipper_map.
			flipper_contents.add(flipper_item);
		}
		viewFlow.setAdapter(new SimpleAdapter(Home.this, flipper_contents,
				R.layout.tools_item, fields, rids) {
			// A new GridView and child adapter are built on every call and convertView is never
			// reused. The outer adapter's layout and fields only matter for the item count.
			public View getView(int position, View convertView, ViewGroup parent) {
				ArrayList<HashMap<String, Object>> contents = flipper_map
						.get("" + position);
				SimpleAdapter child_adapter = new SimpleAdapter(Home.this,
						contents, R.layout.tools_item, fields, rids);
				GridView gridView = new GridView(Home.this);
				gridView.setAdapter(child_adapter);
				// Three columns make a full page of nine a 3 by 3 grid; the last page of four
				// fills one row and one cell.
				gridView.setNumColumns(3);
				gridView.setColumnWidth(200);
				gridView.setHorizontalSpacing(10);
				gridView.setVerticalSpacing(10);
				child_adapter.notifyDataSetChanged();
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						// The clicked item is the map built for that icon, and its "name" entry
						// picks the target screen.
						HashMap<String, Object> item = (HashMap<String, Object>) parent
								.getItemAtPosition(pos);
						Intent intent = new Intent();
						String name = (String) item.get("name");
						// Only this branch puts the constant first, but name always comes from
						// tagString, so the later name.equals calls also get a non-null string.
						if ("反馈".equals(name)) {
							MobclickAgent.onEvent(Home.this, "baby_feedback");
							UMFeedbackService.openUmengFeedbackSDK(Home.this);
							// The feedback SDK opens its own screen, so clearing intent keeps
							// startActivity from running below.
							intent = null;
						} else if (name.equals("宝典")) {
							EventHook.getInstance(Home.this).sendEventMsg("母婴宝典", userinfo.uid, "");
							intent.setClass(Home.this, BabyClassify.class);
						} else if (name.equals("专题")) {
							EventHook.getInstance(Home.this).sendEventMsg("母婴专题", userinfo.uid, "");
							intent.setClass(Home.this, BabyTopic.class);
						} else if (name.equals("工具")) {
							EventHook.getInstance(Home.this).sendEventMsg("实用工具", userinfo.uid, "");
							intent.setClass(Home.this, BabyTools.class);
						} else if(name.equals("用品")){
							EventHook.getInstance(Home.this).sendEventMsg("母婴用品", userinfo.uid, "");
							intent.setClass(Home.this, BabyCommentsCate.class);
						} else if(name.equals("故事")){
							EventHook.getInstance(Home.this).sendEventMsg("故事大王", userinfo.uid, "");
							intent.setClass(Home.this, BabyStory.class);
						} else if(name.equals("音乐")){
							EventHook.getInstance(Home.this).sendEventMsg("胎教音乐", userinfo.uid, "");
							intent.setClass(Home.this, BabyMusic.class);
						} else if(name.equals("分享")){
							EventHook.getInstance(Home.this).sendEventMsg("萌妈分享", userinfo.uid, "");
							intent.setClass(Home.this, ShareGridView.class);
						} else if(name.equals("儿歌")){
							EventHook.getInstance(Home.this).sendEventMsg("儿歌精选", userinfo.uid, "");
							intent.setClass(Home.this, BabySong.class);
						} else if(name.equals("收藏")){
							EventHook.getInstance(Home.this).sendEventMsg("我的收藏", userinfo.uid, "");
							MobclickAgent.onEvent(Home.this, "baby_favorite");
							intent.setClass(Home.this, BabyFavorite.class);
						} else if(name.equals("更多")){
							MobclickAgent.onEvent(Home.this, "baby_more");
							intent.setClass(Home.this, More.class);
						} else if(name.equals("唐诗")){
							EventHook.getInstance(Home.this).sendEventMsg("诗词曲赋", userinfo.uid, "");
							intent.setClass(Home.this, BabyPoem.class);
						} else if(name.equals("试用")){
							// Only the trial list gets an extra, telling the target screen to show
							// the "tryList" type.
							EventHook.getInstance(Home.this).sendEventMsg("适用中心", userinfo.uid, "");
							intent.setClass(Home.this, BabyTryList.class);
							intent.putExtra("type", "tryList");
						} else {
							// A name that matches no branch gets a long error toast.
							Toast.makeText(Home.this, "点击错误！", Toast.LENGTH_LONG).show();
						}
						if(intent!=null)
						startActivity(intent);
					}
				});
				return gridView;
				
			}
		});
		// The indicator is attached after the adapter is set, so it can show one dot per page.
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
	}
}
