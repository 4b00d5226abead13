/*
 * Shows one baby topic passed in by intent: its HTML content is split into paragraphs and rendered
 * as asynchronously loaded images and indented text views, followed by a favorite button, while a
 * top icon also toggles the favorite and four icons share a status text. onCreate runs its steps
 * in a fixed order. The intent extras are read first because favtype picks the image cache and
 * loader and postlinfo feeds every view, and initView runs before initButton because it sets the
 * isfavorite flag the top icon starts from. Favorites go through a FavoriteUniversity store of
 * type "topic", whose database is closed on back or quit before the activity finishes.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.common.ActivityTracker;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.analysis.service.muying.ServiceManager;
import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.bean.Festival;
import com.zalnelix.phone.android.baby.util.AsyncImageTopicLoader;
import com.zalnelix.phone.android.baby.util.AsyncImageViewLoader;
import com.zalnelix.phone.android.baby.util.FavoriteUniversity;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.util.GlobalUtils;
import com.zalnelix.phone.android.baby.util.StringUtil;
import com.zalnelix.phone.android.baby.util.UpdateStatus4KaixinActivity;
import com.mobclick.android.MobclickAgent;
import com.umeng.api.sns.UMSnsService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * 母婴专题详细介绍处理类
 */

public class BabyTopicDetail extends Activity {

	public static final String TAG = "BabyTopicDetail";

	private EventHook eventHook;

	/**
	 * Extra "favtype"; the value "topicDetail" selects the topic image cache and
	 * AsyncImageTopicLoader, while any other value, including null, selects the view cache and
	 * AsyncImageViewLoader.
	 */
	private String favtype = null;

	LinearLayout info_linearLayout_list = null;

	RelativeLayout detail_relativeLayout_list = null;

	RelativeLayout load_relativeLayout = null;
	ImageView info_imageView = null;

	ImageView detail_imageView = null;

	ImageView back_imageView = null;

	TextView title_textView = null;

	TextView type_textView = null;

	TextView fea_textView = null;

	TextView add_textView = null;

	TextView tel_textView = null;

	TextView web_textView = null;

	TextView email_textView = null;

	TextView detail_textView = null;

	Button fav_button = null;

	Button score_button = null;

	boolean infoshow = true;

	boolean detailshow = false;

	/**
	 * Whether postlinfo.id is in the favorite store; both toggle handlers re-read it from
	 * ft.exists before acting instead of trusting this copy.
	 */
	boolean isfavorite = false;

	private FavoriteUniversity ft;

	private Object asyncImage = null;

	/**
	 * Topic read from the "universityClass" extra; initView, initShare and the click handlers all
	 * dereference it, so the intent must carry it.
	 */
	private ColonelInfo postlinfo;

	private String atype;

	private ArrayList<SoftReference<Bitmap>> imageCache = null;

	private ImageView picname = null;

	private String name_tmp;

	private byte[] picture = null;

	private ArrayList<Bitmap> images;

	private GlobalUtils globalUtils;

	private WebView mWebView;
	private ImageView fav_top_imageView;

	private String newStatus = ""; // 分享的信息内容

	private ImageView kaixin_imageView;  // 开心分享Imageview

	private ImageView sina_imageView;

	private ImageView renren_imageView;

	private ImageView tengxun_imageView;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventHook = EventHook.getInstance(this);
		setContentView(R.layout.university_detail);
		globalUtils = GlobalUtils.getGlobalUtils();
		// Must run first: initCache reads favtype, and initView and initShare read postlinfo and
		// name_tmp.
		getIntentInfo();
		MobclickAgent.onEvent(this, "baby_topic_detail", name_tmp);
		EventHook.getInstance(this).sendEventMsg("母婴专题阅读详情", "title", name_tmp);
		// Created before initView, which calls ft.exists to choose the favorite button's initial
		// label.
		ft = new FavoriteUniversity(this, "topic");
		initCache();
		initView();
		initButton();
		initShare();
	}

	private void initShare() {
		try {
			// If encoding throws, newStatus keeps its empty default and every share icon sends
			// empty text; the URL-encoded id is substituted into the baby_topic_detail_html5
			// pattern.
			newStatus = "我在“母婴专题”发现“" + postlinfo.title + "”非常的不错，有什么好东西当然大家一起分享啦！“" + 
			MessageFormat.format(this.getString(R.string.baby_topic_detail_html5), 
					URLEncoder.encode(postlinfo.id, "UTF-8"), "UTF-8") + "”";	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		kaixin_imageView = (ImageView)findViewById(R.id.kaixin_imageView);
		// Each share icon reads newStatus at click time, so all four share the same text built
		// above.
		kaixin_imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BabyTopicDetail.this, UpdateStatus4KaixinActivity.class);
				intent.putExtra("status", newStatus); 
				intent.putExtra("picture", ".");
				startActivity(intent);  
			}
		});
		
		sina_imageView = (ImageView)findViewById(R.id.sina_imageView);
		sina_imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UMSnsService.shareToSina(BabyTopicDetail.this, newStatus, null);
			}
		});
	
		renren_imageView = (ImageView)findViewById(R.id.renren_imageView);
		renren_imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UMSnsService.shareToRenr(BabyTopicDetail.this, newStatus, null);
			}
		});
		tengxun_imageView = (ImageView)findViewById(R.id.tengxun_imageView);
		tengxun_imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UMSnsService.shareToTenc(BabyTopicDetail.this, newStatus, null);
			}
		});
	}

	
	/**
	 * 重新加载本地缓存，imagecache中内容会自动被垃圾回收
	 * 
	 */
	private void initCache() {
		// Picks which global soft-reference bitmap cache backs this screen, matching the loader
		// choice made in initView.
		if ("topicDetail".equals(favtype)) {
			imageCache = GlobalCache.getInstance().getTopicDetailImageCache();
		} else {
			imageCache = GlobalCache.getInstance().getViewImageCache();
		}

	}

	private void getIntentInfo() {
		try {
			Intent gintent = getIntent();
			favtype = gintent.getStringExtra("favtype");
			atype = gintent.getStringExtra("type");
			name_tmp = gintent.getStringExtra("name");
			// Any exception is only logged, which leaves the remaining fields null.
			postlinfo = (ColonelInfo) gintent.getSerializableExtra("universityClass");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

	}

	private void initView() {
		info_linearLayout_list = (LinearLayout) findViewById(R.id.linearLayout2);
		title_textView = (TextView) findViewById(R.id.colonellist_title);
		title_textView.setText(postlinfo.title);

		// Splitting on the opening tag makes each piece one paragraph, e.g. "<p>Hi</p><p><img
		// src=x>" gives "", "Hi</p>" and "<img src=x>"; the leading empty piece is skipped below.
		String[] split = postlinfo.content.split("<p>");

		for (int i = 0; i < split.length; i++) {
			if (split[i].contains("<img")) {
				final String img_url = StringUtil.getImgSrc(split[i]);
				final ImageView iv = new ImageView(this);
				// The view is added before its bitmap arrives so images keep their place among the
				// paragraphs; the callback fills it in later.
				info_linearLayout_list.addView(iv);

				if ("topicDetail".equals(favtype)) {
					final AsyncImageTopicLoader asyncImage = new AsyncImageTopicLoader(favtype);
					asyncImage.loadDrawable(img_url, new AsyncImageTopicLoader.ImageCallback() {
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							iv.setImageBitmap(bitmap);
							picname = iv;
						}
					});
				} else {
					AsyncImageViewLoader asyncImage = new AsyncImageViewLoader();
					asyncImage.loadDrawable(img_url, new AsyncImageViewLoader.ImageCallback() {
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							iv.setImageBitmap(bitmap);
							picname = iv;
						}
					});
				}
			} else {
				if (!"".equals(split[i]) && split[i] != null) {
					// Pieces that are empty once replace_html has processed them produce no text
					// view.
					String ss = globalUtils.replace_html(split[i]);
					if (ss.length() != 0) {
						TextView tv = new TextView(this);
						tv.setTextColor(Color.BLACK);
						LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						para.setMargins(5, 0, 5, 0);
						tv.setLayoutParams(para);
						tv.setTextSize(18);
						tv.setLineSpacing(0, 1.5f);
						info_linearLayout_list.addView(tv);
						// Example: text starting with "A" gets eight leading spaces, text starting
						// with code 160 gets four, and text starting with 12288 is left unchanged.
						int asc = ss.charAt(0);
						// 段首已有全角空格则不缩进，不换行空格则补半缩进
						if (12288 == asc) {
							tv.setText(ss);
						} else if (160 == asc) {
							tv.setText("    " + ss);
						} else {
							tv.setText("        " + ss);
						}
					}
				}

			}
		}

		// The favorite button row and a spacer 30 pixels high are appended only when the topic has
		// content.
		if (!"".equals(postlinfo.content) && postlinfo.content != null) {
			RelativeLayout rl = new RelativeLayout(this);
			rl.setGravity(Gravity.CENTER);
			fav_button = new Button(this);
			fav_button.setVisibility(View.GONE);
			fav_button.setBackgroundResource(R.drawable.btn_red_selector);
			fav_button.setTextSize(15);
			fav_button.setTextColor(getResources().getColor(R.drawable.solid_white));
			fav_button.setText("添加收藏");
			// Sets the shared flag that initButton later reads for the top icon; when the content
			// is empty this branch is skipped and the flag stays false.
			isfavorite = ft.exists(postlinfo.id);
			if (isfavorite) {
				fav_button.setText("取消收藏");
			}
			fav_button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-queries the store so a change made through the top icon is seen here;
					// this handler updates only this button's label, not the top icon.
					isfavorite = ft.exists(postlinfo.id);
					if (!isfavorite) {
						Log.i(TAG, "add_favorite");
						// Copies the topic into a Festival record, the type the store's
						// addFavorite takes.
						Festival ff = new Festival();
						ff.type = postlinfo.type;
						ff.type1 = postlinfo.type1;
						ff.title = postlinfo.title;
						ff.content = postlinfo.content;
						ff.mix = postlinfo.mix;
						ff.id = postlinfo.id;
						// On failure the label is left unchanged and only a retry toast is shown.
						if (ft.addFavorite(ff)) {
							eventHook.sendEventMsg("母婴专题收藏详情", "title", postlinfo.title);
							fav_button.setText("取消收藏");
							Toast.makeText(BabyTopicDetail.this, "收藏成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BabyTopicDetail.this, "收藏失败，请重试", Toast.LENGTH_SHORT).show();
						}
					} else {
						if (ft.delFavorite(postlinfo.id)) {
							fav_button.setText("添加收藏");
							Toast.makeText(BabyTopicDetail.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(BabyTopicDetail.this, "取消收藏失败，请重试", Toast.LENGTH_SHORT).show();
						}
					}

				}
			});
			rl.addView(fav_button);
			info_linearLayout_list.addView(rl);
			LinearLayout ll = new LinearLayout(this);
			ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 30));
			info_linearLayout_list.addView(ll);
		}

		TextView view = (TextView) findViewById(R.id.colonellist_title);

		detail_textView = (TextView) findViewById(R.id.textView1);

	}

	private void initButton() {

		fav_top_imageView = (ImageView) findViewById(R.id.collect_btn);

		// Relies on isfavorite having been set by initView.
		if (isfavorite) {
			fav_top_imageView.setImageResource(R.drawable.tabwidget_add_favor_focus);
		} else {
			fav_top_imageView.setImageResource(R.drawable.tabwidget_add_favor);

		}
		fav_top_imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as the content button but updates only the top icon; re-reading the
				// store keeps both controls consistent with the stored state.
				isfavorite = ft.exists(postlinfo.id);
				if (!isfavorite) {
					Log.i(TAG, "add_favorite");
					Festival ff = new Festival();
					ff.type = postlinfo.type;
					ff.type1 = postlinfo.type1;
					ff.title = postlinfo.title;
					ff.content = postlinfo.content;
					ff.mix = postlinfo.mix;
					ff.id = postlinfo.id;
					if (ft.addFavorite(ff)) {
						eventHook.sendEventMsg("母婴专题收藏详情", "title", postlinfo.title);
						fav_top_imageView.setImageResource(R.drawable.tabwidget_add_favor_focus);
						Toast.makeText(BabyTopicDetail.this, "收藏成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BabyTopicDetail.this, "收藏失败，请重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (ft.delFavorite(postlinfo.id)) {
						fav_top_imageView.setImageResource(R.drawable.tabwidget_add_favor);
						Toast.makeText(BabyTopicDetail.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(BabyTopicDetail.this, "取消收藏失败，请重试", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		back_imageView = (ImageView) findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// Shows the pressed image briefly, then closes the favorite database before
				// leaving so the store is not left open.
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				ft.closeDB();
				finish();
			}
		});
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.share_menu);
		LinearLayout layout1 = (LinearLayout)findViewById(R.id.collect_layout);
		
		ImageView share_btn = (ImageView)findViewById(R.id.share_btn);
		// Toggles the share_menu_layout row between GONE and VISIBLE on each press.
		share_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout line = (LinearLayout)findViewById(R.id.share_menu_layout);
				if(line.getVisibility() == View.GONE) {
					line.setVisibility(View.VISIBLE);
				} else {
					line.setVisibility(View.GONE);
				}
			}
		});
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		// Returning true makes the inflated menu show.
		return true;

	}

	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item, including unknown ids, is reported as handled by the final return true.
		switch (item.getItemId()) {
		case R.id.setting_menu:
			Intent intent = new Intent(BabyTopicDetail.this, Setting.class);
			startActivity(intent);
			break;
		case R.id.push_menu:
			ServiceManager.viewNotificationSettings(BabyTopicDetail.this);
			break;
		case R.id.quit_menu:
			// Quitting asks for confirmation; only the positive button closes the database and
			// finishes, while the negative one just dismisses the dialog.
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ft.closeDB();
					finish();
				}
			}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}

		return true;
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
		// Paired with the onPause calls so both analytics hooks see each visible period of this
		// screen.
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

}
