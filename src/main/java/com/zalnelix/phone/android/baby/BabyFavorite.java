/*
 * Shows one kind of favourite at a time and lets the user switch kinds with three tabs, clear the
 * shown kind, or open a row. The tabs, the clear button and onResume all call load(). load()
 * closes the previous FavoriteUniversity, opens one for the current kind, turns its rows into
 * ColonelInfo objects and rebuilds contents and shares from them. Those two collections are what
 * the row click hands to open(), which picks the detail screen from the same kind field.
 */
package com.zalnelix.phone.android.baby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalnelix.phone.android.analysis.common.ActivityTracker;
import com.zalnelix.phone.android.baby.bean.ColonelInfo;
import com.zalnelix.phone.android.baby.util.AsyncDelListViewImageLoaderAdapter;
import com.zalnelix.phone.android.baby.util.AsyncFavGridViewLoader;
import com.zalnelix.phone.android.baby.util.FavoriteUniversity;
import com.zalnelix.phone.android.baby.util.FileHelper;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的收藏：one kind of favourite at a time (宝典 articles, 专题 articles, 分享), each row with a
 * delete icon; a share row shows its saved picture. MySQLiteOpenHelper.TABLE is static, so the
 * FavoriteUniversity of the shown kind is made right before its list is read.
 */
public class BabyFavorite extends Activity {
	public static final String TAG = "BabyFavorite";
	/**
	 * Each entry is the tag of one tab view and the kind name given to FavoriteUniversity. Only
	 * "share_fav" is read as shares; the first entry is the kind shown at start.
	 */
	private static final String[] KINDS = { "baby", "topic", "share_fav" };
	private String kind = KINDS[0];
	/**
	 * Set by load(), which first runs from onResume, so clicks and onDestroy find it already made.
	 */
	private FavoriteUniversity ft = null;
	/**
	 * Holds one map per row, with keys "id", "title" and "class" (the ColonelInfo). Row positions
	 * match indices here, and the item click depends on that.
	 */
	private ArrayList<HashMap<String, Object>> contents = new ArrayList<HashMap<String, Object>>();
	// image URL -> share, for ShareDetail
	private HashMap<String, Object> shares = new HashMap<String, Object>();
	private ListView listview;
	private ImageView back_imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite);
		listview = (ListView) findViewById(R.id.favorite_list);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header or footer, so the click position indexes contents
				// directly.
				open((ColonelInfo) contents.get(position).get("class"));
			}
		});
		LinearLayout kinds = (LinearLayout) findViewById(R.id.favorite_table_relativeLayout);
		for (final String k : KINDS) {
			// The loop variable is final, so each tab's listener keeps its own kind.
			kinds.findViewWithTag(k).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					kind = k;
					load();
				}
			});
		}
		findViewById(R.id.favorite_list_clear_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empties the shown kind's store, then reloads so the list shows it empty.
				ft.clearFavorite();
				load();
			}
		});
		back_imageView = (ImageView) findViewById(R.id.back_imageView);
		back_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back_imageView.setImageResource(R.drawable.btnback_pressed);
				finish();
			}
		});
	}

	/** Reads the shown kind's favourites into the list. */
	private void load() {
		// Closes the previous store before opening the next, so switching tabs leaves only the new
		// one open.
		if (ft != null) {
			ft.closeDB();
		}
		ft = new FavoriteUniversity(this, kind);
		// Both collections are emptied so rows of the previous kind don't stay behind in the list
		// or in the map ShareDetail receives.
		contents.clear();
		shares.clear();
		ArrayList<ColonelInfo> list = new ArrayList<ColonelInfo>();
		// Shares arrive as ColonelInfo directly. Articles arrive as string maps, whose six keys
		// are copied field by field, so every row ends up the same type.
		if ("share_fav".equals(kind)) {
			ft.queryShopInfo(0, 1000, list);
		} else {
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			ft.query(0, 1000, rows);
			for (HashMap<String, String> row : rows) {
				ColonelInfo info = new ColonelInfo();
				info.id = row.get("id");
				info.type = row.get("type");
				info.type1 = row.get("type1");
				info.title = row.get("title");
				info.content = row.get("content");
				info.mix = row.get("mix");
				list.add(info);
			}
		}
		for (ColonelInfo info : list) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("id", info.id);
			item.put("title", info.title);
			item.put("class", info);
			contents.add(item);
			// The article copy loop never sets imgurl, so only share rows enter shares and show a
			// picture.
			if (info.imgurl != null) {
				shares.put(info.imgurl, info);
			}
		}
		// "title" is bound to the name text and "class" to the image view, where the binder below
		// takes over; ft goes to the adapter too.
		AsyncDelListViewImageLoaderAdapter adapter = new AsyncDelListViewImageLoaderAdapter(this, contents,
				R.layout.delete_list_item, new String[] { "title", "class" },
				new int[] { R.id.listitem_comm_name, R.id.listitem_comm_image }, ft);
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			// One helper and one loader are made per adapter and reused by every row it binds.
			final FileHelper fh = new FileHelper(BabyFavorite.this);
			final AsyncFavGridViewLoader loader = new AsyncFavGridViewLoader();

			@Override
			public boolean setViewValue(View view, Object data, String text) {
				// Returning false for the title string lets SimpleAdapter set the text itself.
				if (!(data instanceof ColonelInfo)) {
					return false;
				}
				// a share's picture was saved with it, under its id
				final ImageView iv = (ImageView) view;
				ColonelInfo info = (ColonelInfo) data;
				// Row views are recycled, so visibility is set on every bind; otherwise an article
				// row could keep a share row's picture.
				iv.setVisibility(info.imgurl != null ? View.VISIBLE : View.GONE);
				if (info.imgurl != null) {
					loader.loadDrawable(fh, info.id, info.imgurl, new AsyncFavGridViewLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							iv.setImageBitmap(bitmap);
						}
					});
				}
				return true;
			}
		});
		listview.setAdapter(adapter);
	}

	private void open(ColonelInfo info) {
		Intent intent = new Intent();
		// A share opens by its image URL, with the whole URL-to-share map, so ShareDetail can look
		// the share up among all listed shares.
		if ("share_fav".equals(kind)) {
			intent.setClass(this, ShareDetail.class);
			intent.putExtra("name", info.imgurl);
			intent.putExtra("class", new HashMap<String, Object>(shares));
		} else {
			// "baby" opens BabyClassDetail and "topic" opens BabyTopicDetail.
			intent.setClass(this, "baby".equals(kind) ? BabyClassDetail.class : BabyTopicDetail.class);
			intent.putExtra("name", info.title);
			intent.putExtra("universityClass", info);
		}
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// a favourite may have been removed on its own screen meanwhile
		load();
		MobclickAgent.onResume(this);
		ActivityTracker.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		ActivityTracker.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the store opened by the last load().
		ft.closeDB();
	}
}
