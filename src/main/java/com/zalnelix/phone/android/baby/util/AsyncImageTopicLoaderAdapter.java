package com.zalnelix.phone.android.baby.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * The topic grid's adapter: as AsyncListViewImageLoaderAdapter, with the pictures loaded by
 * AsyncImageTopicLoader into the cache that who names.
 */
public class AsyncImageTopicLoaderAdapter extends AsyncListViewImageLoaderAdapter {
	private AsyncImageTopicLoader imageLoader;

	public AsyncImageTopicLoaderAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, String who) {
		super(context, data, resource, from, to);
		imageLoader = new AsyncImageTopicLoader(who);
	}

	@Override
	protected void load(String url, final ImageView iv) {
		imageLoader.loadDrawable(url, new AsyncImageTopicLoader.ImageCallback() {
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				show(iv, bitmap, imageUrl);
			}
		});
	}
}
