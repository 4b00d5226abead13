/*
 * Shows one content item passed in through the Intent as a ColonelInfo. Its HTML body is split on
 * "<p>", and each piece becomes either an image view loaded in the background or an indented text
 * view, added in order to one linear layout. onCreate runs intent reading, cache lookup, view
 * building, button wiring and share setup in that order, and initButton relies on isfavorite
 * having been set by initView. Favoriting toggles through two AsyncTasks: saving writes cached
 * bitmaps to files and then records a Festival copy through FavoriteUniversity, while deleting
 * removes those files and then the record. The share icons post one prepared status string
 * containing a link.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zalnelix.phone.android.baby.util.AsyncImageViewLoader;
import com.zalnelix.phone.android.baby.util.AsyncImageViewLoader.ImageCallback;
import com.zalnelix.phone.android.baby.util.FavoriteUniversity;
import com.zalnelix.phone.android.baby.util.FileHelper;
import com.zalnelix.phone.android.baby.util.GlobalCache;
import com.zalnelix.phone.android.baby.util.GlobalUtils;
import com.zalnelix.phone.android.baby.util.MySQLiteOpenHelper;
import com.zalnelix.phone.android.baby.util.StringUtil;
import com.zalnelix.phone.android.baby.util.UpdateStatus4KaixinActivity;
import com.mobclick.android.MobclickAgent;
import com.umeng.api.sns.UMSnsService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;

public class BabyClassDetail extends Activity {

    /**
     * Log tag used by every Log call in this activity.
     */
    public static final String TAG = "BabyClassDetail";
    /**
     * Both come from the "type" and "name" extras; name_tmp is sent with the detail event in
     * onCreate.
     */
    private String atype, name_tmp;
    /**
     * The item being shown, read from the "universityClass" extra; initView, initShare and both
     * tasks dereference it, so it must be non-null once getIntentInfo returns.
     */
    private ColonelInfo postlinfo;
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
    Button fav_button = null,score_button = null;
    /**
     * isfavorite is first set in initView from the favorites store and re-read from the store on
     * every favorite click.
     */
    boolean infoshow = true, detailshow = false, isfavorite = false;
    private GlobalUtils globalUtils;
    private AsyncImageViewLoader asyncImage = null;
    /**
     * Comes from GlobalCache rather than being built here; the save task writes each entry to a
     * file, and onDestroy hands the list to freeArrayListBitmap.
     */
    private ArrayList<SoftReference<Bitmap>> imageCache = null;
    private ArrayList<Bitmap> images;
    /**
     * Favorites store opened with "baby"; its getTable() value also names the folder that saved
     * image files go under.
     */
    private FavoriteUniversity ft;
    private ImageView share, kaixin_imageView, tengxun_imageView, sina_imageView, renren_imageView, fav_top_imageView;
    /**
     * Built once in initShare and read by each share listener at click time; it stays "" if
     * building it throws.
     */
    private String newStatus = "";
    private LinearLayout share_linearLayout;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call in the init methods below.
        setContentView(R.layout.university_detail);
        
        globalUtils = GlobalUtils.getGlobalUtils();
        ft = new FavoriteUniversity(this, "baby");
        
        MobclickAgent.onEvent(this, "baby_detail_content");
        
        // Must run before the event call and initView, since both read the fields it fills.
        getIntentInfo();
        EventHook.getInstance(this).sendEventMsg("母婴专题详情", "sid", name_tmp);
        
        // initView must precede initButton, because initButton picks the top favorite icon from
        // the isfavorite value initView computes.
        initCache();
        initView();
        initButton();
        initShare();
    }
    
    private void initCache() {
        imageCache = GlobalCache.getInstance().getViewImageCache();
    }
    
    private void getIntentInfo() {
        try {
            Intent gintent = getIntent();
            atype = gintent.getStringExtra("type");
            name_tmp = gintent.getStringExtra("name");
            postlinfo = (ColonelInfo) gintent.getSerializableExtra("universityClass");
        } catch (Exception e) {
            // On failure the exception is only logged, so the fields it had not reached stay null.
            Log.e(TAG, e.getMessage(), e);
        }
    }
    
    private void initView() {
        
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.share_menu);
        LinearLayout layout1 = (LinearLayout) this.findViewById(R.id.collect_layout);
        ImageView share_btn = (ImageView) findViewById(R.id.share_btn);
        // Toggles share_menu_layout between GONE and VISIBLE; initButton sets a listener on the
        // same view again, and that later one replaces this one.
        share_btn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LinearLayout line = (LinearLayout) findViewById(R.id.share_menu_layout);
                if (line.getVisibility() == View.GONE) {
                    line.setVisibility(View.VISIBLE);
                } else {
                    line.setVisibility(View.GONE);
                }
            }
        });
        info_linearLayout_list = (LinearLayout) BabyClassDetail.this.findViewById(R.id.linearLayout2);
        title_textView = (TextView) BabyClassDetail.this.findViewById(R.id.colonellist_title);
        // The title is set before the content null check, so postlinfo itself must be non-null
        // even when content is null.
        title_textView.setText(this.postlinfo.title);
        
        if (this.postlinfo.content != null) {
            // Example: "a<p><img src=x><p>b" splits into "a", "<img src=x>" and "b", producing a
            // text view, an image view and a text view in that order.
            String[] split = postlinfo.content.split("<p>");
            String img_url;
            for (int i = 0; i < split.length; i++) {
                // A piece containing "<img" anywhere becomes only an image view; any other text in
                // that piece is not shown.
                if (split[i].contains("<img")) {
                    // 加载图片
                    img_url = StringUtil.getImgSrc(split[i]);
                    
                    // Declared final so the callback can reach it; the placeholder is added at
                    // once, so views keep document order even though bitmaps arrive later.
                    final ImageView iv = new ImageView(this);
                    
                    iv.setImageResource(R.drawable.img_loading);
                    info_linearLayout_list.addView(iv);
                    
                    // A new loader is made per image, so the field ends up holding only the last
                    // one.
                    asyncImage = new AsyncImageViewLoader();
                    asyncImage.loadDrawable(img_url, new ImageCallback() {
                        // Swaps the loading placeholder for the downloaded bitmap on this image's
                        // own view.
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                            iv.setImageBitmap(bitmap);
                        }
                    });
                } else if (!"".equals(split[i]) && split[i] != null) {
                    // 加载文字
                    String ss = globalUtils.replace_html(split[i]);
                    if (ss.length() != 0) {
                        TextView tv = new TextView(this);
                        tv.setTextColor(Color.BLACK);
                        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Margins are in pixels: 5 on the left and right, none above or below.
                        para.setMargins(5, 0, 5, 0);
                        tv.setLayoutParams(para);
                        
                        tv.setTextSize(18f);
                        // No extra spacing, with a 1.5 line-height multiplier.
                        tv.setLineSpacing(0f, 1.5f);
                        
                        info_linearLayout_list.addView(tv);
                        // The first char is widened to its int code so it can be compared with the
                        // numeric constants below.
                        int asc = ss.charAt(0);
                        Log.i(TAG, "first char: " + asc);
                        // Code point 12288 is U+3000, the full-width ideographic space, so text
                        // that already has its own indent is shown as is. Code point 160 is
                        // U+00A0, the no-break space left behind by an &nbsp; entity, which gets a
                        // short 4-space indent. Any other first character gets the full 8-space
                        // indent.
                        if (12288 == asc) {
                            // 以全角空格开头时不再缩进
                            tv.setText(ss);
                        } else if (160 == asc) {
                            tv.setText("    " + ss);
                        } else {
                            tv.setText("        " + ss);
                        }
                    }
                }
            }
            // Inside this branch content is already non-null, so this effectively checks for
            // non-empty content before adding the favorite button and a spacer.
            if (!"".equals(this.postlinfo.content) && this.postlinfo.content != null) {
                RelativeLayout rl = new RelativeLayout(this);
                rl.setGravity(Gravity.CENTER);
                fav_button = new Button(this);
                // The button stays hidden, so in practice favoriting goes through collect_btn in
                // initButton, whose listener performs the same toggle.
                fav_button.setVisibility(View.GONE);
                fav_button.setBackgroundResource(R.drawable.btn_red_selector);
                fav_button.setTextSize(15f);
                fav_button.setTextColor(getResources().getColor(R.drawable.solid_white));
                fav_button.setText("添加收藏");
                
                // Sets the initial favorite state that both this button's label and initButton's
                // top icon depend on.
                isfavorite = this.ft.exists(postlinfo.id);
                if (isfavorite) {
                    fav_button.setText("取消收藏");
                }
                fav_button.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Re-queries the store before each toggle so the action follows the stored
                        // state, not the flag computed at creation.
                        isfavorite = ft.exists(postlinfo.id);
                        if (!isfavorite) {
                            Log.i(TAG, "add_favorite");
                            new AsyncSaveFileTask().execute(postlinfo.id);
                        } else {
                            new AsyncDeleteFileTask().execute(postlinfo.id);
                        }
                    }
                });
                rl.addView(fav_button);
                info_linearLayout_list.addView(rl);
                LinearLayout ll = new LinearLayout(this);
                
                ll.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, 30));
                info_linearLayout_list.addView(ll);
            }
            title_textView = (TextView) findViewById(R.id.colonellist_title);
            detail_textView = (TextView) findViewById(R.id.textView1);
        } else {
            // With null content only this toast appears; no favorite button is added and
            // isfavorite stays false.
            Toast.makeText(this, "没有结果，请重试", Toast.LENGTH_SHORT).show();
        }
        
    }
    
    private void initButton() {
        
        back_imageView = (ImageView) findViewById(R.id.back_imageView);
        back_imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Shows the pressed image and closes the favorites database before finishing.
                back_imageView.setImageResource(R.drawable.btnback_pressed);
                ft.closeDB();
                finish();
            }
        });
        
        fav_top_imageView = (ImageView) findViewById(R.id.collect_btn);
        // Reads the value initView computed, so this is only accurate when initView ran first.
        if (isfavorite) {
            fav_top_imageView.setImageResource(R.drawable.tabwidget_add_favor_focus);
        } else {
            fav_top_imageView.setImageResource(R.drawable.tabwidget_add_favor);
        }
        fav_top_imageView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Same toggle as the hidden button; the icon is updated later in each task's
                // onPostExecute, depending on the store's result.
                isfavorite = ft.exists(postlinfo.id);
                if (!isfavorite) {
                    Log.i(TAG, "add_favorite");
                    new AsyncSaveFileTask().execute(postlinfo.id);
                } else {
                    new AsyncDeleteFileTask().execute(postlinfo.id);
                }
            }
        });
        
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.share_menu);
        LinearLayout layout1 = (LinearLayout) this.findViewById(R.id.collect_layout);
        ImageView share_btn = (ImageView) findViewById(R.id.share_btn);
        share_btn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LinearLayout line = (LinearLayout) findViewById(R.id.share_menu_layout);
                if (line.getVisibility() == View.GONE) {
                    line.setVisibility(View.VISIBLE);
                } else {
                    line.setVisibility(View.GONE);
                }
            }
        });
        
    }
    
    private void initShare() {
        try {
            // Combines the title with the baby_canon_detail_html5 resource formatted by
            // MessageFormat, which gets the URL-encoded id as its first argument and "UTF-8" as
            // its second. UTF-8 is a charset every Java platform must support, so the catch is not
            // expected to run.
            newStatus = "我在“母婴宝典”发现“" + postlinfo.title
                    + "”非常的不错，有什么好东西当然大家一起分享啦！“"
                    + MessageFormat.format(getString(R.string.baby_canon_detail_html5),
                        URLEncoder.encode(postlinfo.id, "UTF-8"), "UTF-8") + "”";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        kaixin_imageView = (ImageView) findViewById(R.id.kaixin_imageView);
        kaixin_imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BabyClassDetail.this, UpdateStatus4KaixinActivity.class);
                // The Kaixin activity receives the status text and a "picture" extra; the other
                // services are called directly with the same text.
                intent.putExtra("status", newStatus);
                
                intent.putExtra("picture", ".");
                startActivity(intent);
            }
        });
        
        sina_imageView = (ImageView) findViewById(R.id.sina_imageView);
        sina_imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts newStatus through UMSnsService, passing null as the last argument; the
                // Renren and Tencent handlers below do the same.
                UMSnsService.shareToSina(BabyClassDetail.this, newStatus,
                    null);
            }
        });
        
        renren_imageView = (ImageView) findViewById(R.id.renren_imageView);
        renren_imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UMSnsService.shareToRenr(BabyClassDetail.this, newStatus,
                    null);
            }
        });
        
        tengxun_imageView = (ImageView) findViewById(R.id.tengxun_imageView);
        tengxun_imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UMSnsService.shareToTenc(BabyClassDetail.this, newStatus,
                    null);
            }
        });
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
        
            case R.id.setting_menu:
                intent = new Intent(this, Setting.class);
                startActivity(intent);
                break;
            
            case R.id.push_menu:
                ServiceManager.viewNotificationSettings(this);
                break;
            
            case R.id.quit_menu:
                // The confirmation dialog's positive button only finishes this activity; "取消" just
                // dismisses it.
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
        }
        // Returns true for every item, including ids not handled above.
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
        // 友盟的统计分析
        MobclickAgent.onResume(this);
        ActivityTracker.onResume(this);
    }
    
    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
        // 友盟的统计分析
        MobclickAgent.onPause(this);
        ActivityTracker.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        // Frees the shared cache's bitmaps after the activity is destroyed.
        globalUtils.freeArrayListBitmap(imageCache);
    }
    
    class AsyncDeleteFileTask extends AsyncTask<String, Integer, ArrayList<String>> {
        
        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // Only the first argument is used; callers pass postlinfo.id.
            String id = params[0];
            FileHelper file_helper = new FileHelper(BabyClassDetail.this);
            // Removes the files saved under the table-name/id folder, the same path the save task
            // writes to.
            file_helper.deleteAll(ft.getTable() + "/" + id, "");
            return null;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            // The stored record is removed on the UI thread after the files are gone; the icon is
            // reset only if the store reports success.
            if (ft.delFavorite(postlinfo.id)) {
                fav_top_imageView.setImageResource(R.drawable.tabwidget_add_favor);
                Toast.makeText(BabyClassDetail.this, "取消成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BabyClassDetail.this, "取消收藏失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    class AsyncSaveFileTask extends AsyncTask<String, Integer, ArrayList<String>> {
        
        @Override
        protected ArrayList<String> doInBackground(String... params) {
            String id = params[0];
            FileHelper file_helper = new FileHelper(BabyClassDetail.this);
            // 保存图片
            for (int i = 0; i < imageCache.size(); i++) {
                try {
                    file_helper.createSDFile(ft.getTable() + "/" + id, i + "",
                        imageCache.get(i).get());
                } catch (IOException e) {
                    // An IOException for one image is only printed, and the loop goes on with the
                    // next index.
                    e.printStackTrace();
                }
            }
            return null;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            // 保存
            Festival ff = new Festival();
            ff.type = postlinfo.type;
            ff.type1 = postlinfo.type1;
            ff.title = postlinfo.title;
            ff.content = postlinfo.content;
            ff.mix = postlinfo.mix;
            ff.id = postlinfo.id;
            // On success the top icon switches to the focused state; on failure only the retry
            // toast is shown.
            if (ft.addFavorite(ff)) {
                fav_top_imageView.setImageResource(R.drawable.tabwidget_add_favor_focus);
                Toast.makeText(BabyClassDetail.this, "收藏成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(BabyClassDetail.this, "收藏失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
        
    }
    
}
