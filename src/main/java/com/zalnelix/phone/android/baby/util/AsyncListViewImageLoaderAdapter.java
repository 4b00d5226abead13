package com.zalnelix.phone.android.baby.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * List rows whose first field (mFrom[0]) is an image URL shown in the ImageView mTo[0], loaded by
 * AsyncImageListViewLoader; the other fields are bound as SimpleAdapter binds them. Honours the
 * setting_open_listimg preference.
 */
public class AsyncListViewImageLoaderAdapter extends SimpleAdapter {
	private List<? extends Map<String, ?>> mData;
	private String[] mFrom;
	private int[] mTo;
	private SharedPreferences cfg;
	private AsyncImageListViewLoader imageLoader = new AsyncImageListViewLoader();

	public AsyncListViewImageLoaderAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.mData = data;
		this.mFrom = from;
		this.mTo = to;
		cfg = PreferenceManager.getDefaultSharedPreferences(context);
		// The image view is filled by the loader, not by SimpleAdapter's binding.
		setViewBinder(new ViewBinder() {
			public boolean setViewValue(View view, Object data, String text) {
				return view instanceof ImageView;
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ImageView iv = (ImageView) view.findViewById(mTo[0]);
		String url = (String) mData.get(position).get(mFrom[0]);
		if (!cfg.getBoolean("setting_open_listimg", true) || url == null) {
			iv.setVisibility(View.GONE);
		} else if (!url.equals(iv.getTag())) {
			// A recycled row that already shows (or loads) this URL is left as it is.
			iv.setVisibility(View.VISIBLE);
			iv.setTag(url);
			iv.setImageBitmap(GlobalCache.getInstance().getLoadBitmap());
			load(url, iv);
		}
		return view;
	}

	protected void load(String url, final ImageView iv) {
		imageLoader.loadDrawable(url, new AsyncImageListViewLoader.ImageCallback() {
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				show(iv, bitmap, imageUrl);
			}
		});
	}

	/** Sets the bitmap unless the row was rebound to another URL meanwhile. */
	protected void show(ImageView iv, Bitmap bitmap, String imageUrl) {
		if (imageUrl.equals(iv.getTag())) {
			iv.setImageBitmap(bitmap != null ? bitmap : GlobalCache.getInstance().getLoadFailBitmap());
		}
	}
}
