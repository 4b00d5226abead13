/*
 * Shows a paged list of music, story, song or poem entries, picked by the "type" and "cateName"
 * extras from the launching Intent, and opens the player screen for a tapped entry. For the four
 * fixed downloaded-list category names, pages come from local storage through FavoriteUniversity;
 * otherwise they come from the network through QueryUtil. Both background tasks share the start
 * offset, the loading flag and the contents list that backs the adapter. onCreate loads the first
 * page, and scrolling the footer into view loads the next one.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.baby.bean.Download;
import com.zalnelix.phone.android.baby.bean.UserInfo;
import com.zalnelix.phone.android.baby.util.FavoriteUniversity;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.util.GlobalUtils;
import com.zalnelix.phone.android.baby.util.QueryUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class BabyStoryList extends Activity {
	public static final String TAG = "BabyStoryList";
	private ImageView back_imageView;
	private String cateName;
	/**
	 * Offset of the next page: the number of rows appended to contents so far. It goes up by one
	 * per appended row, so after a full first page it is 10.
	 */
	private int start = 0;
	/**
	 * Page size passed to both queries; each task asks for rows entries starting at start.
	 */
	private int rows = 10;
	private QueryUtil queryutil = null;
	private SimpleAdapter adapter = null;
	private ArrayList<HashMap<String, Object>> contents = null;
	private ArrayList<ColonelInfo> colonellist = null;
	private HashMap<String, Object> exr_contents;
	private Button more_button;
	private GlobalUtils globalUtils;
	private ListView listview = null;
	private View loadingview = null;
	/**
	 * True while a task runs, from onPreExecute to onPostExecute, so the scroll listener does not
	 * start a second overlapping fetch.
	 */
	private boolean loading = true;
	private boolean iscached = false;
	private String type = null;
	private Boolean isDownload = false;// 标识是不是已下载页面
	private String recognizerText=null;
	private Button searchbutton;
	private Boolean isVoice=true;
	private ImageView imageView_cancel;
	private AutoCompleteTextView searchtextview;
	private UserInfo userinfo;
	private String name2=null;
	private FavoriteUniversity ft;
	  /**
	   * Scratch list that the local query fills; it is cleared at the start of each
	   * downloaded-list fetch.
	   */
	  private ArrayList<Download> downloadinfolisttmp;
	  private String q;
	  private String cid = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.universityclass);
		globalUtils = GlobalUtils.getGlobalUtils();
		userinfo = GlobalCache.getInstance().getUserInfo();
		TextView colonellist_title = (TextView) this
				.findViewById(R.id.colonellist_title);
		downloadinfolisttmp = new ArrayList<Download>();
		
		this.getIntentInfo();
		// getIntentInfo must already have run, since type is read here; each group of type values
		// picks its own analytics event and its own local download store.
		if(type.equals("getMusicListByClassify")||type.equals("getMusicListByPTime")||type.equals("musicSearch")){
			MobclickAgent.onEvent(this, "baby_music", cateName);
			ft=new FavoriteUniversity(BabyStoryList.this,"music_download");
		} else if(type.equals("getStoryListByType")||type.equals("getStoryListByAge")||type.equals("storySearch")){
			MobclickAgent.onEvent(this, "baby_story", cateName);
			ft=new FavoriteUniversity(BabyStoryList.this,"story_download");
			
		} else if(type.equals("getSongList")||type.equals("searchSong")){
			MobclickAgent.onEvent(this, "baby_song", cateName);
			ft=new FavoriteUniversity(BabyStoryList.this,"song_download");
		} else if(type.equals("getPoemList")||type.equals("poemSearch")){
			MobclickAgent.onEvent(this, "baby_poem", cateName);
			ft=new FavoriteUniversity(BabyStoryList.this,"poem_download");
		}
		// Order matters: initCache creates the contents list the adapter binds to, and
		// initListView inflates the footer in which initButton then looks up more_button.
		this.initCache();
		this.initListView();
		this.initButton();
		colonellist_title.setText(cateName);
		queryutil = QueryUtil.getInstance(this);
		// Only these exact category names switch the screen to the local downloaded list; any
		// other name loads from the network.
		if ("已下载的故事".equals(cateName) || "已下载的儿歌".equals(cateName) || "已下载的音乐".equals(cateName) || "已下载的唐诗".equals(cateName)) {// 已下载
			isDownload = true;
			new AsyncGetDownloadStory().execute();
		} else {// 联网
			new AsyncGetStoryListTask().execute();
		}
	}
	
	// 获取上一个activity传过来的值
		private void getIntentInfo() {
			// Missing extras leave cateName and type null; an exception is only logged, and
			// onCreate carries on.
			try {
				Intent gintent = getIntent();
				cateName=gintent.getStringExtra("cateName");
				type=gintent.getStringExtra("type");
		}catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * Empty list plus loading=false, so the first scroll can start a fetch.
	 */
	private void initCache() {
			contents = new ArrayList<HashMap<String, Object>>();
			loading = false;
	}
	
	

	private void initListView() {
		start = 0;
		LinearLayout search_layout = (LinearLayout) BabyStoryList.this
				.findViewById(R.id.search_layout);
		search_layout.setVisibility(View.GONE);
		// Rows bind the "dest" key to the title view and the "isNew" key to the tag view; only
		// story rows ever get an "isNew" value.
		adapter = new SimpleAdapter(this, contents,
				R.layout.sub_colonel_list_item, new String[] { "dest", "isNew" },
				new int[] { R.id.dest_textView,R.id.is_new_textView }) {
			private TextView is_new_textView;

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				is_new_textView = (TextView) view.findViewById(R.id.is_new_textView);// 标签
			
				// The tag view is shown only for the three story types and hidden for all the
				// others, in each getView call, because recycled row views keep their old
				// visibility.
				if(type.equals("getStoryListByType")||type.equals("getStoryListByAge")||type.equals("storySearch")){
					is_new_textView.setVisibility(View.VISIBLE);	
				} else {
					is_new_textView.setVisibility(View.GONE);
				}
				return view;
			}
		};
		listview = (ListView) this.findViewById(R.id.colonellist_list);
		loadingview = LayoutInflater.from(BabyStoryList.this).inflate(R.layout.loading, null);
		// The loading footer is added before setAdapter, which older Android versions require for
		// footer views.
		listview.addFooterView(loadingview);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping the footer gives a null item; the resulting exception in s.get is caught
				// below, so nothing opens.
				HashMap<String, Object> s = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				try {
					Intent intent = new Intent();
					intent.setClass(BabyStoryList.this, BabyStoryPlay.class);// 跳转到播放页
					// In downloaded mode the "class" entry holds a Download; in network mode it
					// holds a ColonelInfo, and each type group reads different name and id fields
					// from it.
					if (isDownload) {
						intent.putExtra("name", ((Download) s.get("class")).title);
						intent.putExtra("id", ((Download) s.get("class")).id);
						intent.putExtra("album", ((Download) s.get("class")).album);
						intent.putExtra("type", type);
					} else {
						if(type.equals("getMusicListByClassify")||type.equals("getMusicListByPTime")||type.equals("musicSearch") ){
							EventHook.getInstance(BabyStoryList.this).sendEventMsg("胎教音乐详细页", userinfo.uid, ((ColonelInfo) s.get("class")).tai_name);
							intent.putExtra("module_name", "胎教音乐");
							intent.putExtra("name", ((ColonelInfo) s.get("class")).tai_name);
							intent.putExtra("id", ((ColonelInfo) s.get("class")).tai_nid);
							intent.putExtra("type", type);
						} else if(type.equals("getStoryListByType")||type.equals("getStoryListByAge")||type.equals("storySearch")){
							EventHook.getInstance(BabyStoryList.this).sendEventMsg("故事大王详细页", userinfo.uid, ((ColonelInfo) s.get("class")).story_name);
							intent.putExtra("module_name", "讲故事");
							intent.putExtra("name", ((ColonelInfo) s.get("class")).story_name);
							intent.putExtra("id", ((ColonelInfo) s.get("class")).story_nid);
							intent.putExtra("type", type);	
						} else if(type.equals("getSongList")||type.equals("searchSong")){
							EventHook.getInstance(BabyStoryList.this).sendEventMsg("儿歌精选详细页", userinfo.uid, ((ColonelInfo) s.get("class")).music_name);
							intent.putExtra("module_name", "听儿歌");
							intent.putExtra("name", ((ColonelInfo) s.get("class")).music_name);
							intent.putExtra("id", ((ColonelInfo) s.get("class")).id);
							intent.putExtra("type", type);
						} else if(type.equals("getPoemList")||type.equals("poemSearch")){
							EventHook.getInstance(BabyStoryList.this).sendEventMsg("诗词曲赋详细页", userinfo.uid, ((ColonelInfo) s.get("class")).story_tangshi_name);
							intent.putExtra("module_name", "学唐诗");
							intent.putExtra("name", ((ColonelInfo) s.get("class")).story_tangshi_name);
							// Poems are the only network type that also pass an album to the
							// player.
							intent.putExtra("id", ((ColonelInfo) s.get("class")).story_tangshi_num);
							intent.putExtra("album", ((ColonelInfo) s.get("class")).index_tangshi_album);
							intent.putExtra("type", type);
						} 
					}
					BabyStoryList.this.startActivity(intent);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			// The count includes the footer, so with 10 rows plus the footer the fetch starts when
			// the last visible position reaches 10, that is, when the footer shows and no load is
			// running.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& !loading) {
					if (isDownload) {// 已下载
						new AsyncGetDownloadStory().execute();
					} else {// 联网
						new AsyncGetStoryListTask().execute();
					}
				}
			}
		});
	}
	private void initButton() {
		// more_button sits inside the footer inflated in initListView, so it is looked up from
		// loadingview rather than from the activity layout.
		more_button = (Button) loadingview.findViewById(R.id.loading_more_button);
		back_imageView = (ImageView) this.findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					back_imageView.setImageResource(R.drawable.btnback_pressed);
					BabyStoryList.this.finish();
				}
		});
		imageView_cancel = (ImageView) this.findViewById(R.id.imageView_cancel);//清除搜索词
		// Empties the search box, drops its focus, restores the voice icon, hides the soft
		// keyboard and sets isVoice back to true.
		imageView_cancel.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {	
					searchtextview.clearComposingText();
					searchtextview.setText("");
					searchtextview.clearFocus();
					
					searchbutton.setBackgroundResource(R.drawable.icon_isr_demo);
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(searchtextview.getWindowToken(), 0);
					
					isVoice=true;
					
			}
		});
	}
	
	 public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.menu, menu);
			return true;
		}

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
				// Quit asks for confirmation first and then finishes only this activity; cancel
				// just closes the dialog.
				new AlertDialog.Builder(this)
						.setTitle("退出")
						.setMessage("确定退出？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								BabyStoryList.this.finish();
							}
						}).setNegativeButton("取消", null).show();
				break;
			}
			return true;
		}

		public void onStart() {
			Log.i(TAG, "onStart()");
			super.onStart();
		}

		public void onStop() {
			Log.i(TAG, "onStop()");
			super.onStop();
		}

		public void onResume() {
			Log.i(TAG, "onResume()");
			super.onResume();
			// Both trackers are resumed here and paused in onPause, so each visible period is
			// counted once.
			MobclickAgent.onResume(BabyStoryList.this);
			ActivityTracker.onResume(BabyStoryList.this);
		}

		public void onPause() {
			Log.i(TAG, "onPause()");
			super.onPause();
			MobclickAgent.onPause(BabyStoryList.this);
			ActivityTracker.onPause(BabyStoryList.this);
		}

		@Override
		protected void onDestroy() {
			Log.i(TAG, "onDestroy()");
			super.onDestroy();
		}

	/**
	 * Loads one page of locally downloaded entries, using the store chosen in onCreate, and
	 * appends it to the list.
	 */
	class AsyncGetDownloadStory extends AsyncTask<String, Integer, ArrayList<Download>> {
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			more_button.setVisibility(View.GONE);
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.VISIBLE);
		}

		
		/**
		 * 查询已下载的列表
		 */
		@Override
		protected ArrayList<Download> doInBackground(String... params) {
			// Clearing is needed because the query fills the same shared list on every page; rows
			// already shown keep their Download objects through contents, so they are not lost.
			downloadinfolisttmp.clear();
			int num = ft.queryDownloadInfo(start, rows, downloadinfolisttmp);
			// A count of zero maps to null, so onPostExecute shows the no-more-results toast
			// instead of appending.
			return (num != 0) ? downloadinfolisttmp:null ;
		}
		protected void onPostExecute(ArrayList<Download> result) {
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.GONE);
			if (null != result) {
					for (int i = 0; i < result.size(); i++) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put("dest", result.get(i).title);
						item.put("class", result.get(i));
						contents.add(item);
						// start moves forward by the number of rows actually appended, so a short
						// page of 4 after 10 makes the next query begin at 14.
						start++;
					}
					adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(BabyStoryList.this, "没有更多结果", Toast.LENGTH_SHORT).show();
			}
			// Reset on both branches, so a later scroll can try again even after an empty page.
			loading = false;
		}
	}

	/**
	 * Loads one page of entries over the network for the current type and category and appends it
	 * to the list.
	 */
	class AsyncGetStoryListTask extends AsyncTask<String, Integer, ColonelInfoAndNum> {
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			more_button.setVisibility(View.GONE);
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.VISIBLE);
		}

		/**
		 * 联网查询列表
		 */
		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
				// The three trailing nulls leave the query's remaining parameters unset; offset
				// and page size come from start and rows.
				return queryutil.queryColonelList(start, rows,type,cateName,null,null,null);
		}

		@SuppressWarnings("unchecked")
		protected void onPostExecute(ColonelInfoAndNum result) {
			super.onPostExecute(result);
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.GONE);
			if (null != result) {
				// A null result and a result flagged empty both end in the same toast and append
				// nothing.
				if(result.empty == false){
						for (int i = 0; i < result.colonellist.length; i++) {
							HashMap<String, Object> item = new HashMap<String, Object>();
							if(type.equals("getMusicListByClassify")||type.equals("getMusicListByPTime")||type.equals("musicSearch") ){
								// Only the "&gt;" and "&quot;" entities are removed from titles;
								// for example "A&quot;B" becomes "AB". Other entities stay as they
								// are.
								item.put("dest", result.colonellist[i].tai_name.replace("&gt;", "").replace("&quot;", ""));
							} else if(type.equals("getStoryListByType")||type.equals("getStoryListByAge")||type.equals("storySearch")){
								item.put("dest", result.colonellist[i].story_name.replace("&gt;", "").replace("&quot;", ""));
								// Only story rows carry "isNew", filled from the age field, which
								// the adapter shows in the tag view.
								item.put("isNew", result.colonellist[i].index_story_age);	
							} else if(type.equals("getSongList")||type.equals("searchSong")){
								// Song and poem titles are shown unchanged; only music and story
								// titles go through the entity removal.
								item.put("dest", result.colonellist[i].music_name);
							}else if(type.equals("getPoemList")||type.equals("poemSearch")){
								item.put("dest", result.colonellist[i].story_tangshi_name);
							}
							item.put("class", result.colonellist[i]);
							contents.add(item);
							start++;
						}
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(BabyStoryList.this, "没有更多结果", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(BabyStoryList.this, "没有更多结果", Toast.LENGTH_SHORT).show();
			}
			// Cleared last, after the rows are appended and start has moved forward, so the next
			// fetch reads the updated offset.
			loading = false;
		}
	}
}
