/*
 * Shows one shared item from a set passed in by the caller, lets the user swipe between the set's
 * cached images, and lets them favorite the item, open its link or post it to social networks.
 * onCreate first reads the Intent's "name" key and its serializable key→ColonelInfo map and takes
 * the entry under that key as coloneInfo, so getIntentInfo has to run before every other init
 * step. initCache fetches the global soft-reference image cache, and initFlipper then uses it to
 * build one ViewFlipper page for each map entry whose bitmap is still alive. Each touch passes
 * through dispatchTouchEvent into a GestureDetector, and onFling turns the flipper and calls
 * reBuildView, which swaps coloneInfo for the entry tagged on the new page. The text fields,
 * favorite icon, share buttons, go button and favorite tasks therefore all act on whichever page
 * is shown. The favorite tasks write or delete an image copy in the background, then update the
 * favorites table on the UI thread.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalnelix.phone.android.analysis.common.ActivityTracker;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.analysis.service.muying.ServiceManager;
import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.baby.bean.ShareBean;
import com.zalnelix.phone.android.baby.bean.UserInfo;
import com.zalnelix.phone.android.baby.util.AsyncImageListViewLoader;
import com.zalnelix.phone.android.baby.util.AsyncImageProductLoader;
import com.zalnelix.phone.android.baby.util.AsyncImageProductLoaderAdapter;
import com.zalnelix.phone.android.baby.util.CallBack;
import com.zalnelix.phone.android.baby.util.FavoriteUniversity;
import com.zalnelix.phone.android.baby.util.FileHelper;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.util.GlobalUtils;
import com.zalnelix.phone.android.baby.util.MySQLiteOpenHelper;
import com.zalnelix.phone.android.baby.util.QueryUtil;
import com.zalnelix.phone.android.baby.util.StringUtil;
import com.zalnelix.phone.android.baby.util.UpdateStatus4KaixinActivity;
import com.zalnelix.phone.android.baby.util.UserUtils;
import com.mobclick.android.MobclickAgent;
import com.umeng.api.sns.UMSnsService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Acts as its own OnGestureListener: the GestureDetector built in initFlipper reports to this
 * activity, and only onFling reacts to a gesture.
 */
public  class ShareDetail extends Activity implements OnGestureListener {

	public final static String TAG = "ShareDetail";
	/**
	 * Dialog ids; within this class only POSTMESSAGEDIALOG is passed to userutil.createDialog,
	 * from the login and registration callbacks.
	 */
	public static final int LOGINDIALOG = 1;
	public static final int REGDIALOG = 2;
	// 退出确认框
	public static final int LOGOUTDIALOG = 3;
	// 登录进度条
	public static final int LOGINPROGRESSDIALOG = 4;
	// 注册进度条
	public static final int REGPROGRESSDIALOG = 5;
	//发表评论框
	public static final int POSTMESSAGEDIALOG = 6;
	/**
	 * start is the paging offset for comment queries: initListView resets it to 0 and every
	 * received row adds one, so the next query asks for rows after those already listed; rows is
	 * the page size sent with it.
	 */
	private int start = 0;
	private int rows = 10;
	private QueryUtil queryutil = null;
	private AsyncImageProductLoaderAdapter adapter = null;
	/**
	 * Rows backing the comment list's SimpleAdapter; initCache creates it empty and the comment
	 * tasks only append to it.
	 */
	private ArrayList<HashMap<String, Object>> contents = null;
	/**
	 * Key→ColonelInfo map from the Intent's "class" extra; each flipper page carries its key as a
	 * tag, so reBuildView can look the item up again.
	 */
	private HashMap<String, Object> gridviewList = null;
	private HashMap<String, Object> exr_contents = null;
	private ArrayList<ColonelInfo> colonellist = null;
	private ListView listview = null;
	private View loadingview = null;
	/**
	 * Keeps the scroll listener from starting a second comment load while one runs: the comment
	 * tasks set it in onPreExecute and clear it in onPostExecute.
	 */
	private boolean loading = true;
	private boolean iscached = false;
	/**
	 * Read from the Intent, then overwritten with "commentList" on the background thread whenever
	 * a comment task queries.
	 */
	private String type = null;

	/**
	 * Paired by position with rids: the list adapter puts each row's fields[k] value into the view
	 * with id rids[k].
	 */
	private final String[] fields = { "name", "comment" };
	private final int[] rids = { R.id.mingcheng_textView,
			R.id.pinpai_textView };
	private String recognizerText = null;
	private String id = null;
	private UserInfo userinfo = null;
	private UserUtils userutil = null;
	ColonelInfo productClass = null;
	Gallery g = null;
	private AsyncImageProductLoader asyncImage = null;
	private SimpleAdapter listAdapter = null;
	private SpinnerAdapter imgAdapter = null;
	private int totalImg = 0;
	private CallBack callback;
	private RatingBar ratingBar = null;
	LinearLayout comment_list_relativeLayout = null;
	LinearLayout more_table_relativeLayout = null;
	LinearLayout info_relativeLayout_list = null;
	LinearLayout detail_relativeLayout_list = null;
	LinearLayout img_relativeLayout = null;
	LinearLayout ratebar_relativeLayout = null;
	ImageView info_imageView = null;
	ImageView detail_imageView = null;
	TextView mingcheng_textView = null;
	TextView pinpai_textView = null;
	TextView jiage_textView = null;
	TextView pinglun_textView = null;
	TextView nianling_textView = null;
	Button goButton = null;
	TextView detail_textView = null;
	TextView content_textView = null;
	TextView jiesheng_textView = null;
	TextView colonellist_title = null;
	TextView yishou_textView = null;
	TextView shengxia_textView = null;
	TextView textView3 = null;
	TextView textView2 = null;
	private AutoCompleteTextView searchtextview;
	private Button searchbutton;
	private Button more_button;
	private ImageView back_imageView;
	private ImageView fav_top_imageView;
	private ImageView share;
	private ImageView kaixin_imageView;
	private ImageView sina_imageView;
	private ImageView renren_imageView;
	private ImageView tengxun_imageView;
	/**
	 * Key of the item the activity was opened on, from the Intent's "name" extra; it selects the
	 * first coloneInfo and the starting flipper page.
	 */
	private String cateName;
	private Button comment_button;

	private TabHost mTabHost;
	private TabWidget tabWidget;
	Field mBottomLeftStrip;
	Field mBottomRightStrip;
	private Animation mInAnimation = null;

	private Animation mOutAnimation = null;

	private String q;

	private EventHook eventHook;
	private GlobalUtils globalutils = null;
	/**
	 * The item the screen currently shows; reBuildView replaces it after each fling, so every
	 * reader sees the page on screen.
	 */
	private ColonelInfo coloneInfo = null;
	/**
	 * Shared cache from GlobalCache keyed by image URL; values are soft references, so a present
	 * key can still yield a null bitmap.
	 */
	private HashMap<String, SoftReference<Bitmap>> images;
	ImageView imageView1 = null;
	/**
	 * Favorites store over the "share_fav" table; onDestroy closes its database.
	 */
	private FavoriteUniversity ft = null;
	private ProgressDialog loadingBar = null;
	/**
	 * Flags from GlobalCache; a "隐藏分享" value of "1" hides the go button.
	 */
	private HashMap<String, String> phoneRule = null;
	
	/**
	 * CurrentChild tracks the flipper's displayed index; totalChild holds the last valid index, so
	 * with 3 pages it is 2.
	 */
	private int CurrentChild = 0;
	private int totalChild = 0;
	private LinearLayout share_linearLayout = null;
	private GestureDetector detector;
	private ViewFlipper flipper;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_detail);
		userinfo = GlobalCache.getInstance().getUserInfo();
		globalutils = GlobalUtils.getGlobalUtils();
		userutil = new UserUtils(this, callback);
		ft = new FavoriteUniversity(this, "share_fav");
		loadingBar = new ProgressDialog(this);
		loadingBar.setMessage("请稍候");
		// Must run first: the event call below and every init step read coloneInfo, gridviewList
		// or cateName, which it sets; initCache must also come before initFlipper because the
		// pages are built from the image cache.
		getIntentInfo();
		// Reports the opened item's id to the analytics event hook.
		EventHook.getInstance(this).sendEventMsg("萌妈分享详情", "sid", coloneInfo.id);
		eventHook = EventHook.getInstance(this);
		initCache();
		initFlipper();
		initView();
		initButton();
		
		/*************** share**********/
		initShare();
	}

	/**
	 * Wires the four share icons; each click reads the shown item's text from mingcheng_textView
	 * and its bitmap through getImgByte at click time, so after a fling the newly shown item is
	 * shared.
	 */
	private void initShare(){
		kaixin_imageView = (ImageView) findViewById(R.id.kaixin_imageView);
		//分享到开心
		kaixin_imageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.i(TAG, cateName);
				
				Intent intent = new Intent();
				// Text and PNG bytes go to UpdateStatus4KaixinActivity as extras; the picture
				// extra is null when the bitmap is no longer cached.
				intent.setClass(ShareDetail.this, UpdateStatus4KaixinActivity.class);    
				// A null TextView text becomes an empty status.
				intent.putExtra("status",mingcheng_textView.getText()!=null?mingcheng_textView.getText().toString():"");
				intent.putExtra("picture", getImgByte());
				startActivity(intent);
				
			}
			
		});
		
		
		sina_imageView = (ImageView)findViewById(R.id.sina_imageView);
		//分享到新浪微博
		sina_imageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				byte[] picture = getImgByte();
				// Hands the picture bytes and the item's text to the Umeng SNS service for Sina
				// Weibo, passing null as the last argument.
				UMSnsService.shareToSina(ShareDetail.this, picture, mingcheng_textView.getText()!=null?mingcheng_textView.getText().toString():"", null);
				
			}
			
		});
		
		renren_imageView = (ImageView)findViewById(R.id.renren_imageView);
		//分享到人人
		renren_imageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				byte[] picture = getImgByte();
				// Same call for Renren, with the same text fallback and possibly null picture.
				UMSnsService.shareToRenr(ShareDetail.this, picture, mingcheng_textView.getText()!=null?mingcheng_textView.getText().toString():"", null);
				
			}
			
		});
		
		
		tengxun_imageView = (ImageView)findViewById(R.id.tengxun_imageView);
		//分享到腾讯微博
		tengxun_imageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				byte[] picture = getImgByte();
				// Same call for Tencent Weibo.
				UMSnsService.shareToTenc(ShareDetail.this, picture, mingcheng_textView.getText()!=null?mingcheng_textView.getText().toString():"", null);
				
			}
			
		});
	}
	
	/**
	 * PNG-encodes the shown item's cached bitmap for the share calls.
	 */
	private byte[] getImgByte(){

		byte[] picture = null;
		ByteArrayOutputStream stream=new ByteArrayOutputStream();
		// The shown share's image URL is its image cache key. The bitmap may be missing from the
		// cache, or collected since the cache holds soft references; in that case null is
		// returned and the share call gets no picture. For PNG the quality argument 100 is
		// ignored, because PNG is lossless.
		SoftReference<Bitmap> ref = images.get(coloneInfo.imgurl);
		Bitmap bmp = ref != null ? ref.get() : null;
		if(bmp!=null){
			bmp.compress(CompressFormat.PNG, 100, stream);
			picture = stream.toByteArray();
		}
		
		return picture;
	}
	
	/**
	 * Builds the pages, shows the one for cateName and records the last index; totalChild is read
	 * after flipperAddView, so it counts the children present once the pages are added.
	 */
	private void initFlipper() {
		// This activity serves both as the detector's context and as its listener.
		detector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.ViewFlipper01);
		flipperAddView();
		flipper.setDisplayedChild(this.CurrentChild);
		totalChild = flipper.getChildCount();
		totalChild--;
	}
	@SuppressWarnings("deprecation")
	private void flipperAddView() {
		
		// Walks the map in HashMap iteration order, which fixes the page order; entries without a
		// live, unrecycled bitmap get no page. i counts pages added so far, so when cateName's
		// entry is reached CurrentChild takes the index its page receives: if the first two
		// entries got pages and the third is cateName, CurrentChild becomes 2.
		Iterator<Entry<String, Object>> iter = gridviewList.entrySet().iterator();
		int i = 0;
		while (iter != null && iter.hasNext()) {
			Map.Entry<String, Object> entry = iter.next();
			if (entry != null) {
				String key = entry.getKey();
				if(cateName.equals(key)){
					this.CurrentChild = i;
				}
				SoftReference<Bitmap> val = images.get(key);
				if (val != null) {
					Bitmap bb = val.get();
					if (bb != null && val != null && !bb.isRecycled()) {
						ImageView iv = new ImageView(this);
						// The key is kept as the tag so reBuildView can map the page back to its
						// ColonelInfo.
						iv.setTag(key);
						// Full width and a fixed height of 400 pixels, centered.
						LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT, 400);
						para.gravity = Gravity.CENTER;
						iv.setLayoutParams(para);
						iv.setImageBitmap(bb);
						/* 增加ImageView对象到flipper中 */
						flipper.addView(iv);
						i++;
					}
				}
			}
		}
	}

	/**
	 * Uses the cached bitmap when the URL key is present; otherwise it loads the image
	 * asynchronously and falls back to GlobalCache's load-fail bitmap when the loader delivers
	 * null.
	 */
	private void initImageView(){
		imageView1 = (ImageView) findViewById(R.id.imageView1);

		if (images.containsKey(coloneInfo.imgurl)) {
			imageView1.setImageBitmap(images.get(coloneInfo.imgurl).get());
		} else {
			AsyncImageListViewLoader asyncImage = new AsyncImageListViewLoader();
			asyncImage
					.loadDrawable(
							coloneInfo.imgurl,
							new AsyncImageListViewLoader.ImageCallback() {

								@Override
								public void imageLoaded(Bitmap bitmap,
										String imageUrl) {
									if (bitmap != null) {
										imageView1.setImageBitmap(bitmap);
									} else {
										imageView1.setImageBitmap(GlobalCache
												.getInstance()
												.getLoadFailBitmap());
									}
								}
							});
		}
	}
	
	/**
	 * Fills the header and text fields from coloneInfo; reBuildView repeats the same four text
	 * assignments for later pages, so a field added here also belongs there.
	 */
	private void initView() {
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.share_menu);
		LinearLayout layout1 = (LinearLayout)findViewById(R.id.collect_layout);
		
		ImageView share_btn = (ImageView)findViewById(R.id.share_btn);
		// Toggles the share menu; any state other than GONE, INVISIBLE included, hides it.
		share_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				LinearLayout line = (LinearLayout)findViewById(R.id.share_menu_layout);
				if(line.getVisibility() == View.GONE){
					line.setVisibility(View.VISIBLE);
					
				}else{
					line.setVisibility(View.GONE);
				}
			}
			
		});
		
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		colonellist_title = (TextView) findViewById(R.id.colonellist_title);
		jiesheng_textView = (TextView) findViewById(R.id.jiesheng_textView);
		mingcheng_textView = (TextView) findViewById(R.id.mingcheng_textView);

		
		colonellist_title.setText("萌妈分享");
		textView2.setText(coloneInfo.username);
		// The item's add time is shown as a date only, formatted yyyy-MM-dd.
		textView3.setText(StringUtil.timeStamp2Date(coloneInfo.addtime,
				"yyyy-MM-dd"));
		
		// The price's string form gets the 元 suffix, so 15 is shown as "15元".
		jiesheng_textView.setText(String.valueOf(coloneInfo.price)+"元");
		mingcheng_textView.setText(coloneInfo.content);
	}
	
	/**
	 * The grade string is parsed as an int and divided by 20, so a grade of 80 gives a rating of
	 * 4.0; a non-numeric grade throws NumberFormatException.
	 */
	private void initRatingBar(){
		ratingBar = (RatingBar) findViewById(R.id.ratebar1);
		ratingBar.setStepSize(10);
		int cosmetics_grade = Integer.parseInt(productClass.cosmetics_grade);
		float ff = cosmetics_grade/20f;
		ratingBar.setRating(ff);
	}
	
	
	/**
	 * Attaches an ImageAdapter, which reads the shared image cache directly.
	 */
	private void initGallery(){
		g = (Gallery) findViewById(R.id.gallery);	
		imgAdapter = new ImageAdapter(ShareDetail.this);
		g.setAdapter(imgAdapter);
	}
	
	/**
	 * Creates the empty comment rows and fetches the shared image cache and phone rules; loading
	 * starts false so the first scroll to the end can start a load.
	 */
	private void initCache() {
		contents = new ArrayList<HashMap<String, Object>>();
		images = GlobalCache.getInstance().getListViewImageCache();
		phoneRule = GlobalCache.getInstance().getPhoneRule();
		loading = false;
	}

	/**
	 * Callbacks for the login and registration flows: after either one the post-comment dialog
	 * opens, and after posting, "0" counts as success and any other result as a repeated comment
	 * before the list reloads.
	 */
	private void initCallBack() {
		callback = new CallBack() {
			@Override
			public void afterLogin() {
				userutil.createDialog(POSTMESSAGEDIALOG).show();
			}

			@Override
			public void afterLogout() {
				Toast.makeText(ShareDetail.this, "您已成功退出。",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void afterReg() {
				userutil.createDialog(POSTMESSAGEDIALOG).show();
			}

			@Override
			public void afterPostMessage(String result) {
				if ("0".equals(result)) {
					Toast.makeText(ShareDetail.this, "评论成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ShareDetail.this, "您已评论过此商品，请不要重复评论",
							Toast.LENGTH_SHORT).show();
				}
				// Queries the next page from the current offset; rows already in contents stay and
				// new ones are appended.
				new ShareDetail.AsyncGetCommentListTask().execute();
			}
		};
	}

	private void initListView() {
		// Paging restarts from offset 0. The footer is added before setAdapter, which older
		// ListView versions require. A transparent cache color hint keeps the list background from
		// turning black while scrolling.
		start = 0;
		loadingview = LayoutInflater.from(ShareDetail.this).inflate(
				R.layout.loading, null);
		more_button = (Button) loadingview.findViewById(R.id.loading_more_button);
		listAdapter = new SimpleAdapter(ShareDetail.this, contents, R.layout.comment_list_item,
				fields, rids);
		listview = (ListView) findViewById(R.id.colonellist_list);
		listview.addFooterView(loadingview);
		listview.setCacheColorHint(Color.TRANSPARENT);
		listview.setAdapter(listAdapter);
		// Loads the next page when scrolling settles with the last position visible; getCount
		// includes the footer, so that position is the loading footer, and the loading flag blocks
		// a second task while one runs.
		listview.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int lastVisible = view.getLastVisiblePosition();
				if (lastVisible == view.getCount() - 1 && !loading) {

					new AsyncGetCommentListTask().execute();

				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Starts BabyClass as a keyword search for the typed text and logs a Umeng event with it;
	 * empty input only shows a toast.
	 */
	private void initSearch() {
		// 搜索
		searchbutton = (Button) findViewById(R.id.search_list_search_button);
		searchtextview = (AutoCompleteTextView) findViewById(R.id.search_list_search_autoCompleteTextView);
		searchtextview.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus changes in either direction reset the button background.
				searchbutton.setBackgroundResource(R.drawable.ic_search);
			}
		});
		searchbutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setClass(ShareDetail.this, BabyClass.class);
					q = searchtextview.getText().toString();
					if (q == null || q.equals("")) {
						Toast.makeText(ShareDetail.this, "请输入搜索内容！",
								Toast.LENGTH_SHORT).show();
					} else {
						intent.putExtra("type", "SearchList");
						intent.putExtra("searchtype", "keyword");
						intent.putExtra("name", q);
						MobclickAgent.onEvent(ShareDetail.this,
								"post_title_search", q);
						startActivity(intent);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	private void initButton() {
		back_imageView = (ImageView) findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pressed image is set just before the activity finishes.
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
		});
		
		fav_top_imageView = (ImageView)findViewById(R.id.collect_btn);
		// The starting icon shows whether the opening item's id is already saved.
		if (ft.exists(coloneInfo.id)) {
			fav_top_imageView.setImageResource(R.drawable.tabwidget_add_favor_focus);
		}
		fav_top_imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggle: an id already in favorites is removed, any other is saved; both tasks
				// get the id of the item shown at click time.
				if (ft.exists(coloneInfo.id)) {
					 new AsyncDeleteFileTask().execute(new String[]{coloneInfo.id});
				} else {
					new AsyncSaveFileTask().execute(new String[]{coloneInfo.id});
				}
			}
		});
		
		goButton = (Button) findViewById(R.id.go_button);
		// With this phone rule the button is hidden, but its listener is still attached below.
		if ("1".equals(phoneRule.get("隐藏分享"))) {
			goButton.setVisibility(View.GONE);
		}
		goButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShareDetail.this, ShareWebView.class);
				// linkphone is the URL the web view opens; the visit is logged with the item id.
				intent.putExtra("url", coloneInfo.linkphone);
				eventHook.sendEventMsg("去看看", "id", coloneInfo.id);
				startActivity(intent);
			}
		});
		 
		
	}

	/**
	 * doInBackground does no work and returns null; onPostExecute then asks asyncImage to load
	 * each comma-separated URL in productClass.type1 (so "a,b" starts two loads), and each
	 * finished load refreshes the gallery adapter.
	 */
	class AsyncGetImageTask extends
			AsyncTask<String, Integer, ColonelInfoAndNum> {

		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {

			return null;
		}
		
		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			super.onPostExecute(result);
			
			String[] split = productClass.type1.split(",");
			for (int i = 0; i < split.length; i++) {

				final String img_url = split[i];

				asyncImage.loadDrawable(img_url,
						new AsyncImageProductLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap,
									String imageUrl) {
								((BaseAdapter)imgAdapter).notifyDataSetChanged();
							}
						});
			}

			

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}
	}

	/**
	 * Fetches up to rows rows from offset start and appends them to contents; each received row
	 * adds one to start, so a full 10-row page moves it from 0 to 10. A null or empty result only
	 * shows a "no more results" toast, and loading is cleared in every case.
	 */
	class AsyncGetColonelListTask extends
			AsyncTask<String, Integer, ColonelInfoAndNum> {

		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {

			 // Overwrites the activity's type field before querying by cateName and id.
			 type = "commentList";
			return queryutil.queryColonelList(start, rows, type, cateName, id, null, null);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			super.onPostExecute(result);
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.GONE);
			if (result != null) {
				if (!result.empty) {
					for (int i = 0; i < result.colonellist.length; i++) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						item.put(fields[0], result.colonellist[i].user);
						// "&nbsp;" entities are removed from the comment before display.
						item.put(fields[1],result.colonellist[i].comment.replace("&nbsp;", ""));
						String shijian = StringUtil.timeStamp2Date(result.colonellist[i].buytime, "yyyy-MM-dd");
						item.put("time",shijian);
						// The raw row object is stored under "class" next to its display strings.
						item.put("class",result.colonellist[i]);
						contents.add(item);
						start++;
					}
					// notify the list view
					Log.i(TAG, "onPostExecute contents:"
							+ contents.toString());
					listAdapter.notifyDataSetChanged();
					Log.i(TAG, "onPostExecute start: " + start);
				} else {
					Toast.makeText(ShareDetail.this, "没有更多结果", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(ShareDetail.this, "没有更多结果", Toast.LENGTH_SHORT)
						.show();
			}
			loading = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = true;
			// Hides the more button and shows the footer spinner while the page loads;
			// onPostExecute hides the spinner again.
			more_button.setVisibility(View.GONE);
			loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.VISIBLE);
		}
	}
	
	
	
	/**
	 * Same paging and list handling as AsyncGetColonelListTask, but the query uses productClass's
	 * cosmetics_name and id.
	 */
	class AsyncGetCommentListTask extends
	AsyncTask<String, Integer, ColonelInfoAndNum> {

@Override
protected ColonelInfoAndNum doInBackground(String... params) {

	 type = "commentList";
	// Overwrites type and queries from the current offset.
	return queryutil.queryColonelList(start, rows, type, productClass.cosmetics_name, productClass.id, null, null);
}

@Override
protected void onPostExecute(ColonelInfoAndNum result) {
	super.onPostExecute(result);
	loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.GONE);
	if (result != null) {
		if (!result.empty) {
			for (int i = 0; i < result.colonellist.length; i++) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put(fields[0], result.colonellist[i].user);
				// Comment text has "&nbsp;" entities stripped before display. Unlike
				// AsyncGetColonelListTask, no "time" entry is added here.
				item.put(fields[1],result.colonellist[i].comment.replace("&nbsp;", ""));
				item.put("class",result.colonellist[i]);
				contents.add(item);
				start++;
			}
			// notify the list view
			Log.i(TAG, "onPostExecute contents:"
					+ contents.toString());
			listAdapter.notifyDataSetChanged();
			Log.i(TAG, "onPostExecute start: " + start);
		} else {
			Toast.makeText(ShareDetail.this, "没有更多结果", Toast.LENGTH_SHORT).show();
		}

	} else {
		Toast.makeText(ShareDetail.this, "没有更多结果", Toast.LENGTH_SHORT)
				.show();
	}
	loading = false;
}

@Override
protected void onPreExecute() {
	super.onPreExecute();
	loading = true;
	more_button.setVisibility(View.GONE);
	loadingview.findViewById(R.id.loading_linearLayout).setVisibility(View.VISIBLE);
}
}

	/**
	 * Gallery adapter over the shared image cache; getCount reports the cache size and stores it
	 * in totalImg, and getItem and getItemId return null and 0 for every position.
	 */
	class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;

		}

		public int getCount() {
			totalImg = images.size();
			return images.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is made on every call, with no reuse of convertView, and starts with
			// the placeholder bitmap before any cached one replaces it.
			ImageView i = new ImageView(mContext);
			i.setImageBitmap(GlobalCache.getInstance().getLoadBitmap());

			Bitmap bb = images.get(position).get();
			if (bb != null && !bb.isRecycled())
				i.setImageBitmap(bb);
			// FIT_START scales the image to fit and aligns it to the view's start.
			i.setScaleType(ImageView.ScaleType.FIT_START);
			return i;
		}
	}
	
	
	/**
	 * Returns null for a null drawable or one without a positive intrinsic width and height, which
	 * is the case for a plain ColorDrawable (it reports -1).
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) { 
            return null;
        }       
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }   
        // Opaque drawables get RGB_565 at 2 bytes per pixel; all others get ARGB_8888 at 4 bytes
        // so alpha is kept.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), 
                        drawable.getOpacity() != PixelFormat.OPAQUE ? 
                                        android.graphics.Bitmap.Config.ARGB_8888 : 
                                                Bitmap.Config.RGB_565);  
        Canvas canvas = new Canvas(bitmap);    
        // draw paints only inside the bounds, so without this a drawable with empty bounds would
        // leave the bitmap blank.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());  
        drawable.draw(canvas);   
        return bitmap; 
}
	
	/**
	 * PNG-encodes a bitmap at full quality; null in gives null out.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
        if (bm == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
 
        return baos.toByteArray();
}
	
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater inflater = getMenuInflater();
	        // Returning true below lets the inflated menu be shown.
	        inflater.inflate(R.menu.menu, menu);


	        return true;
	    }
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	       
	        // Settings and push-notification settings open their screens; quit asks for
	        // confirmation and then finishes only this activity.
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
                                    finish();
                                }
                            })
                            .setNegativeButton("取消", null)
	                        .show();
	            break;
	        default:
	            break;

	        }
	        // Returns true for every item, including ids no case handles.
	        return true;
	    }
	
	private void getIntentInfo() {
		try {
			// The unchecked cast assumes the "class" extra is a HashMap of ColonelInfo; a missing
			// map or a wrong type throws here, is logged, and leaves the later fields null.
			Intent gintent = this.getIntent();
			type = gintent.getStringExtra("type");
			cateName = gintent.getStringExtra("name");
			gridviewList = (HashMap<String, Object>) gintent
					.getSerializableExtra("class");

			// The item under the "name" key becomes the first one shown.
			coloneInfo = (ColonelInfo) gridviewList.get(cateName);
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
		// Umeng session tracking and ActivityTracker are started here and stopped in onPause,
		// always in pairs.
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
		
		// Releases the favorites database held by ft.
		if (ft != null) {
			ft.closeDB();
		}
	}


	/**
	 * Returning false here does not stop detection: the detector keeps tracking the gesture and
	 * still reports a fling.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Reads the key tag of the page at CurrentChild, so CurrentChild must already point at the
	 * page now on screen; onFling updates it before calling. The text fields and favorite icon are
	 * then refreshed for that item.
	 */
	public void reBuildView(ViewFlipper flipper){
		String tag = flipper.getChildAt(CurrentChild).getTag().toString();
		this.coloneInfo = (ColonelInfo) gridviewList.get(tag);
		
		jiesheng_textView.setText(String.valueOf(coloneInfo.price)+"元");
		mingcheng_textView.setText(coloneInfo.content);
		textView2.setText(coloneInfo.username);
		textView3.setText(StringUtil.timeStamp2Date(coloneInfo.addtime,
				"yyyy-MM-dd"));
		// Unlike initButton, both branches set the icon, so it cannot keep the previous page's
		// favorite state.
		if (ft.exists(coloneInfo.id)) {
			fav_top_imageView.setImageResource(R.drawable.tabwidget_add_favor_focus);
		} else {
			fav_top_imageView.setImageResource(R.drawable.tabwidget_add_favor);
		}
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		boolean change = false;
		// A fling counts only when the horizontal travel exceeds SWIPE_MIN_DISTANCE (120 pixels);
		// vertical distance and velocity are not checked. Both branches wrap CurrentChild so that it follows
		// ViewFlipper's own wrapping in showNext and showPrevious. For example, with 3 children
		// totalChild is 2, and a left fling from 2 goes to 0.
		if (e1.getX() - e2.getX() > Constants.SWIPE_MIN_DISTANCE) {
			this.CurrentChild = (this.CurrentChild >= totalChild) ? 0 : this.CurrentChild +1;
            // Next-page animations are loaded again on every fling; the right-slide pair below is
            // used for the previous page.
            this.flipper.setInAnimation(AnimationUtils.loadAnimation(this,  R.layout.slide_left_in)); 
            this.flipper.setOutAnimation(AnimationUtils.loadAnimation(this,  R.layout.slide_left_out)); 
            this.flipper.showNext(); 
            // Runs after showNext so the tag lookup sees the new page.
            reBuildView(this.flipper);
            change = true;
		}else if(e1.getX() - e2.getX() < -Constants.SWIPE_MIN_DISTANCE){
			 this.CurrentChild = (this.CurrentChild <= 0) ? totalChild : this.CurrentChild -1;
			 this.flipper.setInAnimation(AnimationUtils.loadAnimation(this,  R.layout.slide_right_in)); 
	         this.flipper.setOutAnimation(AnimationUtils.loadAnimation(this,  R.layout.slide_right_out)); 
	         this.flipper.showPrevious(); 
	         reBuildView(this.flipper);
	         change = true;
		}
		 		 
		
		// A true result marks the fling as consumed, which makes dispatchTouchEvent cancel the
		// event for child views.
		return change;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		
		
		return false;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Every touch goes to the gesture detector before normal dispatch, so swipes also work over
	 * child views. When the detector consumes the event, which happens only when onFling returns
	 * true, the action is rewritten to ACTION_CANCEL so children such as buttons drop their press
	 * instead of treating the swipe's release as a click.
	 */
	public boolean dispatchTouchEvent(MotionEvent event)
{
if (detector != null && detector.onTouchEvent(event))
{
  event.setAction(MotionEvent.ACTION_CANCEL);
}
	return super.dispatchTouchEvent(event);
}
    
	
	
	/**
	 * Saves the shown item's cached bitmap in a folder named by the id under the favorites table's
	 * path, then on the UI thread copies coloneInfo into a ShareBean and adds it to favorites. The
	 * file write is skipped when the URL key is not cached and an IOException is only printed, but
	 * the favorite record is added either way.
	 */
	class AsyncSaveFileTask extends AsyncTask<String, Integer, ArrayList<String>>{

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			
			String id = params[0];
			if (images.containsKey(coloneInfo.imgurl)) {
				FileHelper file_helper = new FileHelper(ShareDetail.this);
				try {
					file_helper.createSDFile(ft.getTable()+"/"+id,
							""+id, images.get(coloneInfo.imgurl).get());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);	
			if(loadingBar.isShowing())
				loadingBar.dismiss();
			
			ShareBean ff = new ShareBean();
			// ShareBean fields are reused: type holds the price, type1 the image URL, title the
			// link, mix the username and type2 the add time, so readers of the favorites need this
			// mapping.
			ff.type = coloneInfo.price;
			ff.type1 = coloneInfo.imgurl;
			ff.title = coloneInfo.linkphone;
			ff.content = coloneInfo.content;
			ff.mix = coloneInfo.username;
			ff.stitle = coloneInfo.title;
			ff.type2 = coloneInfo.addtime;
			ff.id = coloneInfo.id;
		
			// Only a successful insert logs the event and switches the icon to its selected state.
			if (ft.addFavorite(ff)) {
				eventHook.sendEventMsg("萌妈分享收藏详情", "sid", coloneInfo.id);
				fav_top_imageView.setImageResource(R.drawable.tabwidget_add_favor_focus);
			   Toast.makeText(ShareDetail.this, "收藏成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ShareDetail.this, "收藏失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
		
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown here and dismissed in onPostExecute.
			loadingBar.show();
		}
		
	}
	
	/**
	 * Deletes the saved folder for the id in the background, then removes the favorite record and
	 * resets the icon; the toast reports only the database result.
	 */
	class AsyncDeleteFileTask extends AsyncTask<String, Integer, ArrayList<String>>{

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			
			String id = params[0];
			FileHelper file_helper = new FileHelper(ShareDetail.this);
			file_helper.deleteAll(ft.getTable()+"/"+id,"");	
			
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			super.onPostExecute(result);	
			if(loadingBar.isShowing())
				loadingBar.dismiss();
			// Uses coloneInfo's current id, read on the UI thread after the file deletion.
			if (ft.delFavorite(coloneInfo.id)) {
				fav_top_imageView.setImageResource(R.drawable.tabwidget_add_favor);
				Toast.makeText(ShareDetail.this, "取消成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ShareDetail.this, "取消收藏失败，请重试",
						Toast.LENGTH_SHORT).show();
			}
			
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();		
				// The progress dialog is shown here and dismissed in onPostExecute.
				loadingBar.show();
		}
		
	}
	
	
	
}
